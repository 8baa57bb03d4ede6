package com.dorvobex.iptv.player.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class UtilMethods {

    public static void LogMethod(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The installed app's label, else the given value itself (e.g. the default player's name). */
    public static String getAppNameFromPackageName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationLabel(pm.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return packageName;
        }
    }

    public static boolean appInstalledOrNot(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** A server or playlist URL: http(s) with a host. */
    public static boolean isHttpUrl(String url) {
        return url.matches("(?i)https?://[^\\s/]+\\S*");
    }

    /** Formats epoch milliseconds with the pattern; "" when the pattern cannot be used. */
    public static String getTimeFromMilli(long millis, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
        } catch (Exception e) {
            return "";
        }
    }
}
