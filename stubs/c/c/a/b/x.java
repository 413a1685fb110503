package c.c.a.b;

/**
 * Stand-in for the video player library: the load control (sources are read through at once).
 */
public class x {
}
