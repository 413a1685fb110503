package c.c.a.b.m1;

import android.content.Context;
import android.os.Build;

/**
 * Stand-in for the video player library: its utilities; e_3 describes the device.
 */
public final class c0 {
    public static final String e_3 = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    // The user agent that the data source sends.
    public static String F(Context context, String applicationName) {
        return applicationName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }
}
