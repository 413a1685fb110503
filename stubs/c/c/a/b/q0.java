package c.c.a.b;

/**
 * Stand-in for the video player library (not served by any registry): the player's listener type.
 */
public interface q0 {
    interface a_2 {
        // The playWhenReady flag or the playback state changed (1 idle, 2 buffering, 3 ready).
        default void f(boolean playWhenReady, int playbackState) {
        }

        default void k(int playbackState) {
        }

        // The source could not be read.
        default void z(a0 error) {
        }
    }
}
