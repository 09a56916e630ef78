/*
 * Checks what one launch of the game activity leaves in place: the layout with the GL view and the
 * spinner, the kernel instance, the banner, full and video ad lists built from the game's keys,
 * and a UUID saved to shared preferences. A second launch must read the same UUID back.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.torralin.DeathShooter.Main;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: Robolectric launches the game's launcher activity. */
public class StartTest extends GameTest {
    @Test
    public void launchBuildsTheLayoutTheAdsAndKeepsTheUuid() {
        // The game layout is the only root under the content view, and the GL view and spinner
        // hang from it.
        assertSame(main.mLayout, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(main.mLayout, main.mGLView.getParent());
        assertSame(main.mLayout, spinner().getParent());
        assertSame(main, WDKernel.GetWDKernel());
        // the providers made from the game's keys; ChartBoost is both a full and a video ad
        AdMgr admgr = main.admgr;
        assertEquals(2, admgr.bannerAds.size());
        assertTrue(admgr.bannerAds.get(0) instanceof AdmobBanner && admgr.bannerAds.get(1) instanceof ApplovinBanner);
        assertEquals("ChartBoost Playheaven Wedo1", names(admgr.fullAds));
        assertEquals("ChartBoost VungleVideo", names(admgr.videoAds));

        String uuid = main.GetUUID();
        // 36 characters is the hyphenated string form of a UUID.
        assertEquals(36, uuid.length());
        assertEquals(uuid, main.getSharedPreferences("system_device_id", 0).getString("dervice_id", ""));
        // Closes the first activity and launches a new one, whose UUID must come from the saved
        // preference rather than a fresh one.
        close();
        controller = Robolectric.buildActivity(Main.class).setup();
        assertEquals(uuid, controller.get().GetUUID());
    }

    static String names(java.util.List<?> ads) {
        // Joins simple class names with single spaces, in list order, such as "ChartBoost
        // VungleVideo".
        StringBuilder text = new StringBuilder();
        for (Object ad : ads)
            text.append(text.length() > 0 ? " " : "").append(ad.getClass().getSimpleName());
        return text.toString();
    }
}
