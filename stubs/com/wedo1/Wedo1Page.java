/* Stand-in for the engine maker's SDK: its native page ad (not the real SDK). The picture is the
   placeholder PNG; the url is the online parameter page_url. */
package com.wedo1;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class Wedo1Page {
    private static final Wedo1Page instance = new Wedo1Page();

    public static Wedo1Page Share() {
        return instance;
    }

    static byte[] Placeholder() {
        try (InputStream in = Wedo1Page.class.getResourceAsStream("placeholder.png")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (Exception e) {
            Log.e("wedo1", "placeholder.png: " + e);
            return null;
        }
    }

    static void OpenUrl(android.content.Context ctx, String url) {
        if (ctx == null || url == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }

    public boolean IsReady() {
        return Wedo1SDK.Share().IsInit();
    }

    public byte[] GetNavitePicH() {
        return Placeholder();
    }

    public byte[] GetNavitePicV() {
        return Placeholder();
    }

    public String GetNavitePicFormat() {
        return "png";
    }

    public String GetUrl() {
        String url = Wedo1SDK.Cfg("page_url");
        return url == null ? "" : url;
    }

    public void OpenAdUrl(String url) {
        OpenUrl(Ad.activity, url);
    }
}
