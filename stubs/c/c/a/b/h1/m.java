package c.c.a.b.h1;

import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the video player library: the base of the media sources, holding their event
 * listeners.
 */
public abstract class m implements u {
    public final CopyOnWriteArrayList<c.c.a.b.a1.a_2> listeners = new CopyOnWriteArrayList<>();

    public void e(Handler handler, c.c.a.b.a1.a_2 listener) {
        listeners.add(listener);
    }

    @Override
    public void f(c.c.a.b.a1.a_2 listener) {
        listeners.remove(listener);
    }
}
