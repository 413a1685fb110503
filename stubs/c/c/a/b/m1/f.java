package c.c.a.b.m1;

/**
 * Stand-in for the video player library: the clock; a is the system clock.
 */
public class f {
    public static final f a = new f();
}
