package c.c.a.b.e1;

/**
 * Stand-in for the video player library: the extractors factory (nothing is decoded).
 */
public class f {
}
