package c.c.a.b.d1;

/**
 * Stand-in for the video player library: media crypto (no source here is encrypted).
 */
public interface o {
}
