package c.c.a.b.l1;

/**
 * Stand-in for the video player library: the load error policy (a failed read is not retried).
 */
public class t {
}
