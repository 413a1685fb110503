package c.c.a.b.j1;

import android.content.Context;

/**
 * Stand-in for the video player library: the track selector and its parameters c_3 (a source has
 * one track here).
 */
public class c_2 {
    public c_2(Context context, a_2.d trackSelectionFactory) {
    }

    public static class c_3 {
        public static c_3 a(Context context) {
            return new c_3();
        }
    }
}
