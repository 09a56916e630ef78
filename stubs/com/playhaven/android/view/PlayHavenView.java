/* Stand-in for the PlayHaven SDK's PlayHavenView (not the real SDK): a plain View in one solid placeholder colour. */
package com.playhaven.android.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class PlayHavenView extends View {
    /** How the view was closed. */
    public enum DismissType {
        CloseButton,
        BackButton
    }

    public PlayHavenView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }
}
