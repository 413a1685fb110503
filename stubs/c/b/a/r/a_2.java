package c.b.a.r;

import android.content.Context;

/**
 * Stand-in for the video cache proxy library: storage for what is known of each source (the
 * files on disk are all this stand-in needs).
 */
public class a_2 {
    public a_2(Context context) {
    }
}
