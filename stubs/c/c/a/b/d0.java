package c.c.a.b;

import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import c.c.a.b.h1.u;
import c.c.a.b.m1.b0;

import java.io.InputStream;

/**
 * Stand-in for the video player library: the internal player on its playback thread i. Message 0
 * (obj: the media source) opens the source's URI and reads it through, then reports ready, or an
 * error, to c0 on the player's looper. Message 7 releases it: x turns true, the monitor is
 * notified and the thread ends.
 */
public class d0 implements Handler.Callback {
    public final HandlerThread i = new HandlerThread("PlayerStandIn:Playback");
    public final b0 h;
    public boolean x;
    public final c0 player;
    // Prepares handled so far; c0 drops a report that an earlier prepare sends.
    public int prepared;

    public d0(c0 player) {
        this.player = player;
        i.start();
        h = new b0(new Handler(i.getLooper(), this));
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            prepared++;
            Uri uri = ((u) msg.obj).uri();
            try (InputStream in = ((u) msg.obj).factory().open(uri)) {
                byte[] buffer = new byte[8192];
                while (in.read(buffer) != -1) {
                    // reads the whole source, as playing it through would
                }
                player.report(prepared, null);
            } catch (Exception e) {
                player.report(prepared, new a0(e));
            }
        } else if (msg.what == 7) {
            synchronized (this) {
                x = true;
                notifyAll();
            }
            Looper.myLooper().quit();
        }
        return true;
    }
}
