package c.c.a.b;

/**
 * Stand-in for the video player library: a playback error, carrying its cause.
 */
public class a0 extends Exception {
    public a0(Throwable cause) {
        super(cause);
    }
}
