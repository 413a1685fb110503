package c.b.a.q;

/**
 * Stand-in for the video cache proxy library: the request header injector (it adds none).
 */
public class a_2 {
}
