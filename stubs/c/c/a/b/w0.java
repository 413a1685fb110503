package c.c.a.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import c.c.a.b.h1.u;
import c.c.a.b.j1.c_2;
import c.c.a.b.l1.o;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the video player library (not served by any registry): the player that
 * VideoListFragment builds, prepares and releases. It renders nothing: a prepared source is read
 * through on the playback thread and then reported ready (see c0 and d0).
 */
public class w0 {
    public final c0 c_4;
    public final Handler d;
    public final q n_2;
    public final r o = new r();
    public final y0 p = new y0();
    public final y0 q = new y0();
    public final o l;
    public final c.c.a.b.a1.a_2 m_2;
    public u D;
    public Surface t;
    public boolean u_2;
    public boolean J;
    public List<Object> E = Collections.emptyList();

    public w0(Context context, z renderersFactory, c_2 trackSelector, x loadControl, o bandwidthMeter,
              c.c.a.b.a1.a_2 analyticsCollector, c.c.a.b.m1.f clock, Looper looper) {
        c_4 = new c0(looper);
        d = new Handler(looper);
        n_2 = new q(context);
        l = bandwidthMeter;
        m_2 = analyticsCollector;
    }

    public void e(boolean playWhenReady) {
        c_4.setPlayWhenReady(playWhenReady);
    }

    // Plays when ready unless the audio focus command (-1) forbids it.
    public void R(boolean playWhenReady, int playerCommand) {
        c_4.setPlayWhenReady(playWhenReady && playerCommand != -1);
    }

    public boolean q() {
        return c_4.playWhenReady;
    }

    public boolean A() {
        return c_4.t.e == 3 && c_4.playWhenReady;
    }

    public void i(q0.a_2 listener) {
        c_4.listeners.addIfAbsent(listener);
    }

    public void z(q0.a_2 listener) {
        c_4.listeners.remove(listener);
    }

    // Stops playback; the source stays.
    public void Q(boolean reset) {
        c_4.t = new m0(1);
    }

    // The application-thread check: every caller here is on the player's looper.
    public void S() {
    }

    // Drops the surface callbacks: a stand-in has none.
    public void K() {
    }
}
