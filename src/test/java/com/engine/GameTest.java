/*
 * Base for the Robolectric tests: each test gets a fresh Main started with an empty parameter
 * file, and it is torn down afterwards. Helpers write the parameters, run or advance the paused
 * main looper, read log lines by tag and find dialogs, so tests can act as the engine and check
 * what it was told.
 */
package com.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.ProgressBar;

import com.torralin.DeathShooter.Main;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared setup: the maker's online parameters in a local file, then Robolectric launches Main as
 * the program starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    static final File CFG = new File("target/wedo1-test.cfg");
    protected ActivityController<Main> controller;
    protected Main main;

    @Before
    public void launch() throws IOException {
        // The property is set before Main is built, so the launch sees the file path.
        System.setProperty("wedo1.cfg", CFG.getAbsolutePath());
        // With no lines the file is truncated, so each test starts without parameters left over
        // from another.
        cfg();
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        idle();
    }

    @After
    public void close() {
        // relaunch calls this too, before it starts a new Main.
        controller.pause().stop().destroy();
    }

    /** Writes the maker's online parameters, one key=value a line. */
    static void cfg(String... lines) throws IOException {
        try (FileWriter out = new FileWriter(CFG)) {
            for (String line : lines)
                out.write(line + "\n");
        }
    }

    /** The loading spinner that Init adds to the layout. */
    ProgressBar spinner() {
        for (int i = 0; i < main.mLayout.getChildCount(); i++) {
            if (main.mLayout.getChildAt(i) instanceof ProgressBar)
                return (ProgressBar) main.mLayout.getChildAt(i);
        }
        return null;
    }

    static void idle() {
        // Runs only the tasks due now. Delayed posts wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(int seconds) {
        // Advances the looper clock and runs any delayed posts that fall due, such as ad reloads.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static List<String> log(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    /** What the engine stand-in logged. */
    static List<String> engine() {
        return log("engine");
    }

    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Registers the package so that getPackageInfo finds it.
        shadowOf(main.getPackageManager()).installPackage(info);
    }

    static AlertDialog dialog() {
        // Null when no dialog has been shown.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle();
    }
}
