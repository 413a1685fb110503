package c.c.a.b.h1;

import android.net.Uri;

import c.c.a.b.l1.q;

/**
 * Stand-in for the video player library: a looping source around another one (a stand-in reads
 * its source once).
 */
public class s extends m {
    public final u source;

    public s(u source) {
        this.source = source;
    }

    @Override
    public Uri uri() {
        return source.uri();
    }

    @Override
    public q factory() {
        return source.factory();
    }
}
