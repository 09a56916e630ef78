/*
 * Calls the kernel's public methods as the engine would and checks the resulting dialogs, toasts,
 * started intents and engine log lines. Store links are checked before and after the store app is
 * installed. The update and permission tests answer dialogs and permission requests by hand to see
 * which path each answer takes.
 */
package com.engine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.torralin.DeathShooter.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;

/** The kernel's dialogs, links and the maker's services, called as the engine does. */
public class KernelDialogsTest extends GameTest {
    static final String STORE = "com.android.vending";
    static final int OK = AlertDialog.BUTTON_POSITIVE, NO = AlertDialog.BUTTON_NEGATIVE;

    /** What the call started, as "data package". */
    String started(Runnable call) {
        call.run();
        idle();
        Intent i = shadowOf(main).getNextStartedActivity();
        // The package reads null when the intent is not aimed at one app. The whole result is null
        // when nothing started.
        return i == null ? null : i.getDataString() + " " + i.getPackage();
    }

    static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    @Test
    public void messageBoxAndTipsShowTheirText() {
        main.ShowMessageBox("Title", "Hello");
        idle();
        assertEquals("Title", shadowOf(dialog()).getTitle());
        assertEquals("Hello", message());
        click(dialog(), OK);
        main.ShowTips("Saved", 0);
        main.ShowTips("Long", 1);
        idle();
        assertTrue(ShadowToast.showedToast("Saved"));
        assertEquals("Long", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // After finish a tip shows nothing, so the count stays at the two shown before.
        main.finish();
        main.ShowTips("Late", 0);
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    static View button(EditText edit, int i) {
        // The dialog's second child group holds the buttons. Index 0 acts as OK and index 1 as
        // cancel in the test below.
        return ((ViewGroup) ((ViewGroup) edit.getParent()).getChildAt(1)).getChildAt(i);
    }

    @Test
    public void inputDialogSendsTextOnOkOnlyAndHidesPasswords() {
        main.ShowInputDlg("abc", false);
        idle();
        EditText edit = dialog().findViewById(0x8A7);
        assertEquals(InputType.TYPE_CLASS_TEXT, edit.getInputType());
        assertEquals("abc", edit.getText().toString());
        edit.setText("hello");
        button(edit, 0).performClick();
        assertFalse(dialog().isShowing());
        // The engine gets the typed text, not the initial one.
        assertTrue(engine().contains("JavaCallJni OnTextInput hello (0 bytes)"));

        main.ShowInputDlg("secret", true);
        idle();
        edit = dialog().findViewById(0x8A7);
        assertNotEquals(0, edit.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD);
        button(edit, 1).performClick();
        assertFalse(dialog().isShowing());
        // Cancel sent nothing, so the engine still has only one OnTextInput.
        assertEquals(1, engine().stream().filter(m -> m.contains("OnTextInput")).count());
    }

    Runnable rate(String url, int which) {
        return () -> {
            main.ShowRateDlg("Rate", "Like it?", url);
            idle();
            click(dialog(), which);
        };
    }

    @Test
    public void linksUseTheStoreAppOnlyForTheStoresUrls() {
        String market = "market://details?id=a", play = "https://play.google.com/a";
        // Without the store app, the market link opens with no package. Once the store app is
        // installed, the link is aimed at it.
        assertEquals(market + " null", started(() -> main.ShowLink(market)));
        install(STORE);
        assertEquals(market + " " + STORE, started(() -> main.ShowLink(market)));
        // Other links never go to the store app.
        assertEquals("https://x.example null", started(() -> main.ShowLink("https://x.example")));
        assertEquals(play + " " + STORE, started(rate(play, OK)));
        assertEquals("https://x.example null", started(rate("https://x.example", OK)));
        // The neutral button starts nothing and closes the dialog.
        assertNull(started(rate(play, AlertDialog.BUTTON_NEUTRAL)));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void snsOpensTheAppElseThePageAndMailIsSent() {
        String plus = "https://plus.google.com/100000000000000000000/ ";
        String[] apps = {"com.twitter.android", "com.facebook.katana", "com.google.android.apps.plus"};
        // Two entries per id: first the web page when the app is missing, then the app's own link.
        // The third id opens the same page both times, the second time aimed at its app.
        String[] opened = {"https://twitter.com/#!/examplestudio null", "twitter://user?screen_name=examplestudio null",
                "https://facebook.com/examplestudio null", "fb://page/100000000000000 null", plus + "null", plus + apps[2]};
        for (int id = 0; id < 3; id++) {
            int n = id;
            assertEquals(opened[2 * n], started(() -> main.OpenSNSUrl(n)));
            install(apps[n]);
            assertEquals(opened[2 * n + 1], started(() -> main.OpenSNSUrl(n)));
        }
        // An unknown id starts nothing.
        assertNull(started(() -> main.OpenSNSUrl(3)));

        main.MailSendTo("a@b.example", "Hi", "Body");
        idle();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO + " mailto:a@b.example Hi Body", mail.getAction() + " " + mail.getDataString()
                + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT) + " " + mail.getStringExtra(Intent.EXTRA_TEXT));
        // From here startActivity fails when no activity takes the intent, so the mail falls back
        // to a toast.
        shadowOf(main.getApplication()).checkActivities(true);
        main.MailSendTo("a@b.example", "Hi", "Body");
        idle();
        assertEquals("Failed to send", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void makerServicesAnswerTheKernelAndTheEngine() throws Exception {
        main.ShowUserAgreement("u", "p");
        click(dialog(), OK);
        assertTrue(log("Wedo1").contains("OnAgreementAccepted"));
        main.ShowDefaultUserAgreement(false);
        // The flag chooses which site's agreement the dialog quotes.
        assertTrue(message().contains("https://www.gamestudio.example/dc/useragreement.html"));
        main.ShowDefaultUserAgreement(true);
        assertTrue(message().contains("https://www.gamestudio-cn.example/dc/privacy.html"));

        main.ShowSerialNumUI();
        idle();
        click(dialog(), OK);
        // The redemption result starts with the package name and 0.
        String sent = "JavaCallJni OnRedemptionResult " + main.getPackageName() + ";0;";
        assertTrue(engine().stream().anyMatch(m -> m.startsWith(sent)));
        // GetCfgValue sees the rewritten file without a relaunch.
        cfg("k=v");
        assertEquals("v", main.GetCfgValue("k"));

        main.ShowMoreGames();
        idle();
        assertTrue(dialog().isShowing());
        main.ShowQuitAd(true);
        idle();
        // Declining the quit ad keeps the game running, and accepting it finishes the activity.
        click(dialog(), NO);
        assertFalse(main.isFinishing());
        main.ShowQuitAd(false);
        idle();
        click(dialog(), OK);
        assertTrue(main.isFinishing());
    }

    @Test
    public void updateOnlyForANewerVersionYesOpensTheStore() throws Exception {
        String url = "market://details?id=g";
        // No dialog appears for: no version, version 231 (which is not newer), 232 without a url,
        // or a version that is not a number.
        for (String[] c : new String[][] {{"update_url=" + url}, {"update_version=231", "update_url=" + url}, {"update_version=232"}, {"update_version=x", "update_url=" + url}}) {
            cfg(c);
            main.CheckUpdate();
            idle();
            assertNull(dialog());
        }
        install(STORE);
        cfg("update_version=232", "update_url=" + url);
        // With the store installed and 232 newer, OK opens the update url in the store.
        assertEquals(url + " " + STORE, started(() -> {
            main.CheckUpdate();
            idle();
            click(dialog(), OK);
        }));
    }

    @Test
    public void apkUpdateAsksStorageThenDownloadsIfGranted() throws Exception {
        String apk = "https://example.com/game.apk";
        // A url to an apk file is downloaded rather than opened in the store, and that first needs
        // storage permission.
        cfg("update_version=300", "update_url=" + apk);
        main.CheckUpdate();
        idle();
        click(dialog(), OK);
        PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        // The storage request uses its own request code, not REQUEST_PERMISSIONS.
        assertEquals(WDKernel.WRITE_APK_PERMISSION, ask.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, ask.requestedPermissions[0]);

        DownloadManager dm = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        // -1 is a denial and queues nothing. 0 grants the permission and queues the download,
        // whose id is kept in shared preferences.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {-1});
        assertEquals(0, shadowOf(dm).getRequestCount());
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {0});
        long id = main.getSharedPreferences("downloadplato", 0).getLong("plato", -1);
        // The queued request fetches the update url.
        assertEquals(apk, shadowOf(shadowOf(dm).getRequest(id)).getUri().toString());
    }

    /** Records the hooks (empty in the kernel). */
    public static class Hooked extends Main {
        String calls = "";

        @Override
        protected void OnPermissionRequestFinished() {
            calls += "finished";
        }

        @Override
        protected void LoadUpdate() {
            calls += " load";
        }
    }

    @Test
    public void permissionAnswerReachesTheHookNotTheUpdate() {
        // Hooked launches like Main but records which hooks ran.
        ActivityController<Hooked> c = Robolectric.buildActivity(Hooked.class).setup();
        Hooked h = c.get();
        String[] perms = {Manifest.permission.CAMERA};
        h.RequestPermission(perms);
        PermissionsRequest ask = shadowOf(h).getLastRequestedPermission();
        assertEquals(WDKernel.REQUEST_PERMISSIONS, ask.requestCode);
        assertArrayEquals(perms, ask.requestedPermissions);
        h.onRequestPermissionsResult(ask.requestCode, perms, new int[] {-1});
        // A denied general request runs only OnPermissionRequestFinished, and LoadUpdate is never
        // called.
        assertEquals("finished", h.calls);
        c.pause().stop().destroy();
    }
}
