/* Stand-in for androidx.appcompat's AlertDialog (not the real library): the platform AlertDialog with a
   Builder holding only cancelable and icon. */
package androidx.appcompat.app;

import android.content.Context;

/**
 * Unlike the androidx class, which extends AppCompatDialog, this stub extends the platform
 * AlertDialog.
 */
public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private boolean cancelable = true;
        private int iconId = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setIcon(int iconId) {
            this.iconId = iconId;
            return this;
        }

        public AlertDialog create() {
            AlertDialog dialog = new AlertDialog(context);
            dialog.setCancelable(cancelable);
            if (iconId != 0) {
                dialog.setIcon(iconId);
            }
            return dialog;
        }
    }
}
