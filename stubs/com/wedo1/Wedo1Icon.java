/* Stand-in for the engine maker's SDK: its icon ads (not the real SDK). An icon becomes ready on the
   main looper after Load; its picture is the placeholder PNG, its url the online parameter icon_url_<id>. */
package com.wedo1;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Wedo1Icon {
    private static final Wedo1Icon instance = new Wedo1Icon();
    private final Set<Integer> loading = new HashSet<>();
    private final Set<Integer> ready = new HashSet<>();
    private Activity activity;

    public static Wedo1Icon Share() {
        return instance;
    }

    public void Load(Activity act, int id) {
        activity = act;
        loading.add(id);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loading.remove(id)) {
                ready.add(id);
            }
        });
    }

    public boolean IsReady(int id) {
        return ready.contains(id);
    }

    public byte[] GetDrawableRaw(int id) {
        return Wedo1Page.Placeholder();
    }

    public String GetUrl(int id) {
        String url = Wedo1SDK.Cfg("icon_url_" + id);
        return url == null ? "" : url;
    }

    public void OpenAdUrl(int id, String url) {
        Wedo1Page.OpenUrl(activity != null ? activity : Ad.activity, url);
    }
}
