package c.c.a.b;

import android.content.BroadcastReceiver;
import android.content.Context;

/**
 * Stand-in for the video player library: the "audio becoming noisy" receiver; c is whether b is
 * registered with a. A stand-in never registers it.
 */
public class q {
    public final Context a;
    public BroadcastReceiver b;
    public boolean c;

    public q(Context context) {
        this.a = context;
    }
}
