package c.c.a.b;

/**
 * Stand-in for the video player library: audio focus. Focus is always granted (command 1).
 */
public class r {
    public Object c_4;

    public int e(boolean playWhenReady, int playbackState) {
        return 1;
    }

    // Gives up audio focus: a stand-in holds none.
    public void a() {
    }
}
