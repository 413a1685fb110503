package c.c.a.b;

/**
 * Stand-in for the video player library: a wake or wifi lock holder; a is whether it is held.
 */
public class y0 {
    public boolean a;
}
