package c.c.a.b.h1;

import android.net.Uri;

import c.c.a.b.d1.m;
import c.c.a.b.e1.f;
import c.c.a.b.l1.q;
import c.c.a.b.l1.t;

/**
 * Stand-in for the video player library: a progressive media source, one URI read through a data
 * source factory.
 */
public class x extends c.c.a.b.h1.m {
    public final Uri uri;
    public final q dataSourceFactory;

    public x(Uri uri, q dataSourceFactory, f extractorsFactory, m<?> drmSessionManager, t loadErrorPolicy,
             String customCacheKey, int continueLoadingCheckIntervalBytes, Object tag) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    @Override
    public Uri uri() {
        return uri;
    }

    @Override
    public q factory() {
        return dataSourceFactory;
    }
}
