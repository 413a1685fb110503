package c.c.a.b.d1;

/**
 * Stand-in for the video player library: the DRM session manager; a is the one for clear media.
 */
public interface m<T extends o> {
    m<o> a = new m<o>() {
    };
}
