package c.c.a.b.a1;

import c.c.a.b.m1.f;

/**
 * Stand-in for the video player library: the analytics collector (it collects nothing).
 */
public class a_2 {
    public a_2(f clock) {
    }

    // Resets what was collected for the previous source.
    public void V() {
    }
}
