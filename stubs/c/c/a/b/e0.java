package c.c.a.b;

/**
 * Stand-in for the video player library: its library information.
 */
public final class e0 {
    public static String b() {
        return "player-stand-in";
    }
}
