/*
 * Static helpers over Android services: a connectivity check, reads and writes to one private
 * preferences file, a runtime permission check, and a guard that throws on a false condition. Each
 * preference helper opens the same named file, so a value written by one is read by the others.
 */
package c.c.a.b.m1;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.ContextCompat;

import c.b.a.f;

/**
 * The app's own utilities: network state, the preferences file, permissions, state checks, and
 * the one cache proxy that every PreloadManager shares.
 */
public final class AppUtils {
    public static final String PREFERENCES = "blue_light_filter_pref";

    /**
     * Public and mutable, so any caller can replace or clear the shared proxy.
     */
    public static f proxyServer;

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as disconnected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    // commit writes at once; otherwise the write is applied in the background.
    public static void putString(Context context, String key, String value, boolean commit) {
        SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString(key, value);
        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // Always written with apply, unlike putString with commit true; a read right after still
        // sees the value in memory.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public static boolean hasPermission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * No message is given, so only the stack trace shows which check failed.
     */
    public static void checkState(boolean state) {
        if (!state) {
            throw new IllegalStateException();
        }
    }
}
