package c.c.a.b;

/**
 * Stand-in for the video player library: a playback state (1 idle, 2 buffering, 3 ready).
 */
public class m0 {
    public final int e;

    public m0(int playbackState) {
        this.e = playbackState;
    }
}
