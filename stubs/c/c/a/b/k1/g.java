package c.c.a.b.k1;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import c.c.a.b.w0;

/**
 * Stand-in for the video player library: the player view. It renders nothing, so it shows black
 * where the video would be.
 */
public class g extends FrameLayout {
    public w0 player;
    public boolean useController = true;
    public int resizeMode;

    public g(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
    }

    public void setPlayer(w0 player) {
        this.player = player;
    }
}
