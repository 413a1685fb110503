package c.c.a.b.h1;

import android.net.Uri;

import c.c.a.b.l1.q;

/**
 * Stand-in for the video player library: a media source; the playback thread reads uri() through
 * factory().
 */
public interface u {
    void f(c.c.a.b.a1.a_2 listener);

    Uri uri();

    q factory();
}
