/*
 * Stand-in for the PlayHaven SDK's Windowed dialog (not the real SDK): a plain Dialog standing for the placement's
 * content, holding a PlayHavenView; when it closes it reports viewDismissed (BackButton if cancelled, else
 * CloseButton).
 */
package com.playhaven.android.view;

import android.app.Dialog;
import android.content.Context;

import com.playhaven.android.Placement;

public class Windowed extends Dialog {
    private final PlayHavenView view;
    private PlayHavenListener listener;
    private PlayHavenView.DismissType type = PlayHavenView.DismissType.CloseButton;

    public Windowed(Context context, Placement placement) {
        super(context);
        view = new PlayHavenView(context);
        setContentView(view);
        setTitle("Stands for PlayHaven content");
        setOnCancelListener(d -> type = PlayHavenView.DismissType.BackButton);
        setOnDismissListener(d -> {
            if (listener != null) listener.viewDismissed(view, type, null);
        });
    }

    public void setPlayHavenListener(PlayHavenListener l) { listener = l; }
}
