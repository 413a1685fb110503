package c.c.a.b.j1;

/**
 * Stand-in for the video player library: track selection; d is its factory.
 */
public class a_2 {
    public static class d {
    }
}
