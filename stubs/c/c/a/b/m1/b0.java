package c.c.a.b.m1;

import android.os.Handler;

/**
 * Stand-in for the video player library: the internal player's handler a; c(what) sends it an
 * empty message.
 */
public class b0 {
    public final Handler a;

    public b0(Handler handler) {
        this.a = handler;
    }

    public boolean c(int what) {
        return a.sendEmptyMessage(what);
    }
}
