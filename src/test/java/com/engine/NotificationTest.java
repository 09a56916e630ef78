/*
 * Tests the reminder slots of `TimeAlarm` and the Home-key broadcast that resets the full-screen
 * ads. `TimeAlarm` writes its slots under /data/data/<package> on the host filesystem. Before each
 * test that folder is created, and after it only what was created is removed. `fire` takes the
 * next alarm from Robolectric's alarm shadow and sends its `PendingIntent`, then idles so the
 * broadcast is handled. `posted` looks the notification up by `TimeAlarm.NotifyID`.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.wedo1.Ad;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;

/** Reminder notifications (TimeAlarm) and the Home key. */
public class NotificationTest extends GameTest {
    // TimeAlarm keeps its slots under /data/data/<package>/alarm/, a folder of this machine here.
    static final File DATA = new File("/data/data/com.torralin.DeathShooter");
    /**
     * Topmost folder created by the setup; null when `DATA` already existed.
     */
    File made;

    @Before
    public void makeDataFolder() {
        // Walks up until an existing ancestor is found, so `made` ends as the highest missing
        // folder. If only /data exists, that is /data/data. If `DATA` exists, the loop never runs.
        for (File f = DATA; !f.exists(); f = f.getParentFile())
            made = f;
        DATA.mkdirs();
    }

    @After
    public void removeDataFolder() {
        // Removes only what the setup created, or just the alarm folder when the data folder was
        // already there.
        delete(made != null ? made : new File(DATA, "alarm"));
    }

    static void delete(File f) {
        // Children are deleted first because `File.delete` fails on a non-empty folder.
        // `listFiles` gives null for a plain file, which ends the recursion.
        File[] children = f.listFiles();
        if (children != null)
            for (File child : children)
                delete(child);
        f.delete();
    }

    ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
    }

    /** The armed alarm is taken off and goes off: its broadcast reaches TimeAlarm. */
    void fire() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertNotNull(alarm);
        alarm.operation.send();
        idle();
    }

    Notification posted() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(TimeAlarm.NotifyID);
    }

    @Test
    public void dueReminderIsPostedAndTheAlarmArmedAgain() throws Exception {
        main.SetNotification(0, "title", "info", 60);
        long armed = alarms().peekNextScheduledAlarm().triggerAtTime;
        // The check is armed 30 seconds ahead even though the slot is due in 60. The 2-second
        // tolerance covers the test's own run time.
        assertEquals(System.currentTimeMillis() + 30000, armed, 2000);
        fire();
        assertNull(posted());   // slot 0 is not due for a minute

        main.SetNotification(1, "title", "info", 1);
        // Real time must pass, because the due time is compared with the wall clock.
        Thread.sleep(1100);
        fire();
        Notification notification = posted();
        // The title comes from the `wedo1_callback_msg1` resource, not from the "title" argument.
        assertEquals(main.getString(com.torralin.DeathShooter.R.string.wedo1_callback_msg1), shadowOf(notification).getContentTitle());
        assertNotNull(alarms().peekNextScheduledAlarm());
        // the slot repeats wedo1_callback_interval hours on
        long next = TimeAlarm.ReadLocalCfg(main)[1];
        assertEquals(System.currentTimeMillis() + 24 * 3600000L, next, 5000);

        TimeAlarm.ClearTimeAlarm(main);
        assertNull(posted());
        assertNull(alarms().peekNextScheduledAlarm());
    }

    @Test
    public void clearedSlotPostsNothing() throws Exception {
        main.SetNotification(2, "title", "info", 1);
        main.SetNotification(2, "title", "info", 0);
        // A time of 0 stores 0 for the slot, so it never comes due.
        assertEquals(0L, (long) TimeAlarm.ReadLocalCfg(main)[2]);
        Thread.sleep(1100);
        fire();
        assertNull(posted());
    }

    @Test
    public void slotsAreSavedAndReadWithNoFileLeftOpen() {
        // Counts this JVM's open descriptors through /proc (Linux only). Twenty saves may not add
        // 10 or more, which leaves slack for descriptors opened by other threads.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++)
            main.SetNotification(2, "title", "info", 0);
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void homeKeyReachesTheFullAds() {
        main.ShowSelfAd();
        idle();
        assertTrue(main.admgr.selfAd.IsShow());

        // A "recentapps" reason leaves the ad showing; only "homekey" resets it.
        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
        idle();
        assertTrue(main.admgr.selfAd.IsShow());

        main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle();
        // Wedo1 resets its ad: the one showing is closed and a new one loaded
        assertFalse(main.admgr.selfAd.IsShow());
        assertTrue(Ad.IsAdReady());
    }
}
