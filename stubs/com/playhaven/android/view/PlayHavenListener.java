/* Stand-in for the PlayHaven SDK's PlayHavenListener (not the real SDK): events of a shown PlayHavenView. */
package com.playhaven.android.view;

import android.os.Bundle;

import com.playhaven.android.PlayHavenException;

public interface PlayHavenListener {
    void viewFailed(PlayHavenView view, PlayHavenException exception);
    void viewDismissed(PlayHavenView view, PlayHavenView.DismissType dismissType, Bundle data);
}
