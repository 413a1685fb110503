package c.c.a.b;

/**
 * Stand-in for the video player library: a playback error; b is its type (0: the source).
 */
public class a0 extends Exception {
    public final int b;

    public a0(int type, Throwable cause) {
        super(cause);
        this.b = type;
    }
}
