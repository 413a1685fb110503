package c.b.a;

import c.b.a.p.f;
import c.b.a.p.g;

import java.io.File;

/**
 * Stand-in for the video cache proxy library (not served by any registry): the proxy's settings,
 * a the cache root, b the file-name generator, c the size limit.
 */
public class c_2 {
    public final File a;
    public final f b;
    public final g c;
    public final c.b.a.r.a_2 d;
    public final c.b.a.q.a_2 e;

    public c_2(File cacheRoot, f fileNameGenerator, g diskUsage, c.b.a.r.a_2 sourceInfoStorage, c.b.a.q.a_2 headerInjector) {
        this.a = cacheRoot;
        this.b = fileNameGenerator;
        this.c = diskUsage;
        this.d = sourceInfoStorage;
        this.e = headerInjector;
    }
}
