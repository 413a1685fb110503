package c.c.a.b;

import android.content.Context;

/**
 * Stand-in for the video player library: the renderers factory (a stand-in renders nothing).
 */
public class z {
    public z(Context context) {
    }
}
