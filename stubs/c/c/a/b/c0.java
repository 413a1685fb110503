package c.c.a.b;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video player library: the player's state t, its listeners and its event
 * handler e_3 on the player's looper; f is the internal player that reads the sources.
 */
public class c0 {
    public final Handler e_3;
    public final d0 f;
    public final CopyOnWriteArrayList<q0.a_2> listeners = new CopyOnWriteArrayList<>();
    public m0 t = new m0(1);
    public boolean playWhenReady;
    public boolean p;
    // Prepares asked for; a report counts only while it answers the latest one.
    public int o;

    public c0(Looper looper) {
        e_3 = new Handler(looper);
        f = new d0(this);
    }

    public m0 b(boolean resetPosition, boolean resetState, boolean resetError, int playbackState) {
        return new m0(playbackState);
    }

    public void W(m0 playbackInfo, boolean positionDiscontinuity, int discontinuityReason, int timelineChangeReason, boolean seekProcessed) {
        boolean changed = t.e != playbackInfo.e;
        t = playbackInfo;
        if (changed) {
            notifyState();
        }
    }

    // Duration in milliseconds: a stand-in renders nothing, so it is unknown.
    public long s() {
        return 0;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            for (q0.a_2 listener : listeners) {
                listener.f(playWhenReady, t.e);
            }
        }
    }

    // Called on the playback thread when prepare number `prepared` has read its source.
    void report(int prepared, a0 error) {
        e_3.post(() -> {
            if (prepared != o) {
                return;
            }
            if (error == null) {
                W(new m0(3), false, 0, 0, false);
            } else {
                t = new m0(1);
                for (q0.a_2 listener : listeners) {
                    listener.z(error);
                }
            }
        });
    }

    private void notifyState() {
        for (q0.a_2 listener : listeners) {
            listener.f(playWhenReady, t.e);
            listener.k(t.e);
        }
    }
}
