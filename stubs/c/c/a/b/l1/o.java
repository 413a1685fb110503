package c.c.a.b.l1;

import android.content.Context;

import c.c.a.b.a1.a_2;
import c.c.a.b.m1.f;

import java.util.Collections;
import java.util.Map;

/**
 * Stand-in for the video player library: the bandwidth meter (it measures nothing) and its
 * builder a_2.
 */
public class o {
    private static o instance;

    public o(Context context, Map<Integer, Long> initialEstimates, int maxWeight, f clock, boolean resetOnNetworkChange) {
    }

    public static synchronized o j(Context context) {
        if (instance == null) {
            a_2 builder = new a_2(context);
            instance = new o(builder.a, builder.b, builder.c_4, builder.d, builder.e);
        }
        return instance;
    }

    // Removes an event listener: a stand-in keeps none.
    public void c(c.c.a.b.a1.a_2 listener) {
    }

    public static class a_2 {
        public final Context a;
        public final Map<Integer, Long> b = Collections.emptyMap();
        public final int c_4 = 2000;
        public final f d = f.a;
        public final boolean e = true;

        public a_2(Context context) {
            this.a = context == null ? null : context.getApplicationContext();
        }
    }
}
