/* Stand-in for the engine maker's SDK: its services (not the real SDK). Online parameters come from the
   key=value file the system property "wedo1.cfg" names, read on each call; dialogs stand for its pages. */
package com.wedo1;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.widget.EditText;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class Wedo1SDK {
    private static final Wedo1SDK instance = new Wedo1SDK();
    static boolean init = false;

    public static Wedo1SDK Share() {
        return instance;
    }

    static String Cfg(String key) {
        String path = System.getProperty("wedo1.cfg");
        if (path == null || key == null) {
            return null;
        }
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(path)) {
            p.load(in);
        } catch (Exception e) {
            return null;
        }
        return p.getProperty(key);
    }

    static int CfgInt(String key) {
        try {
            return Integer.parseInt(Cfg(key).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean IsInit() {
        return init;
    }

    public String GetCfg(String key) {
        return Cfg(key);
    }

    public void ShowMoreGames() {
        if (Ad.activity == null) {
            Log.w("wedo1", "ShowMoreGames: SDK not started");
            return;
        }
        new AlertDialog.Builder(Ad.activity)
                .setTitle("More games")
                .setMessage("Stands for the maker's list of games (stand-in).")
                .setPositiveButton("Close", (d, which) -> d.dismiss())
                .create().show();
    }

    public void ShowUserAgreement(Activity act, String urlUser, String urlPrivacy, Wedo1AgreementListener l) {
        new AlertDialog.Builder(act)
                .setTitle("User agreement")
                .setMessage("User agreement: " + urlUser + "\nPrivacy policy: " + urlPrivacy)
                .setCancelable(false)
                .setPositiveButton("Agree", (d, which) -> l.OnResult(true))
                .setNegativeButton("Disagree", (d, which) -> l.OnResult(false))
                .create().show();
    }

    public void ShowRedemptionCodeDlg(RedemptionCodeListener l, String packageName) {
        if (Ad.activity == null) {
            Log.w("wedo1", "ShowRedemptionCodeDlg: SDK not started");
            return;
        }
        final EditText code = new EditText(Ad.activity);
        new AlertDialog.Builder(Ad.activity)
                .setTitle("Redemption code")
                .setView(code)
                .setPositiveButton("OK", (d, which) -> {
                    String c = code.getText().toString().trim();
                    l.OnResult(packageName, 0, c.isEmpty() ? "no code entered"
                            : "code " + c + " cannot be verified: no redemption server");
                })
                .create().show();
    }

    public void Quit(Activity act, boolean showQuitAd) {
        String msg = "Quit the game?";
        if (showQuitAd && Ad.IsAdReady()) {
            msg += "\n(The quit ad stands here.)";
        }
        new AlertDialog.Builder(act)
                .setTitle("Quit")
                .setMessage(msg)
                .setPositiveButton("Yes", (d, which) -> act.finish())
                .setNegativeButton("No", (d, which) -> d.dismiss())
                .create().show();
    }
}
