/*
 * Shares a title and url as plain text, either to one named app or through the system chooser, and
 * checks whether an app is installed.
 */
package com.engine;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Sharing a title and url as text, to one app or through the system chooser.
 */
public class ShareUtil {
    public static boolean hasApp(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that becomes false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void fixtoolshare(String packageName, Context context, String url, String title) {
        Intent intent = shareIntent(title, url);
        // setPackage limits the intent to that app. startActivity throws ActivityNotFoundException
        // if no activity in it takes the intent, so hasApp can be checked first.
        intent.setPackage(packageName);
        context.startActivity(intent);
    }

    public static void shareDirect(Context context, String title, String url) {
        Intent chooser = Intent.createChooser(shareIntent(title, url), title);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    private static Intent shareIntent(String title, String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, title + " " + url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
