package app.ratio;

import android.content.Context;
import android.view.ViewParent;

import c.c.a.b.k1.g;

/**
 * Frame whose measured size is derived from the incoming specs: scaled or shrunk by a fixed factor
 * of 1.2.
 */
public class RatioLayout extends g {
    public boolean scaled;

    public RatioLayout(Context context) {
        super(context);
    }

    public void setScale(boolean scale) {
        // Returns early when the state is unchanged, so repeated calls cause no extra layout
        // requests.
        if (scaled == scale) return;

        scaled = scale;

        // Lay out right away if a layout pass is already pending, otherwise on the next loop.
        boolean requestLayout;
        if (isInLayout()) {
            requestLayout = isLayoutRequested();
        } else {
            ViewParent parent = getParent();
            requestLayout = false;
            // Walks up the parent chain; if any ancestor already waits for layout, requesting now
            // joins that pass.
            while (parent != null) {
                if (parent.isLayoutRequested()) {
                    requestLayout = true;
                    break;
                }
                parent = parent.getParent();
            }
        }

        if (requestLayout) {
            requestLayout();
        } else {
            // Posting defers the request to the next loop, avoiding a request in the middle of a
            // parent's layout pass.
            post(this::requestLayout);
        }
    }

    // Scaled: both sides grow by 1.2. Not scaled: the width stays and the height shrinks by 1.2.
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = !scaled ? MeasureSpec.getSize(widthMeasureSpec) : (int) (1.2F * MeasureSpec.getSize(widthMeasureSpec));
        // Example: a 600 px height becomes 500 when not scaled and 720 when scaled; the cast
        // truncates fractions.
        int height = (int) (!scaled ? MeasureSpec.getSize(heightMeasureSpec) / 1.2F : MeasureSpec.getSize(heightMeasureSpec) * 1.2F);

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.getMode(widthMeasureSpec)),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.getMode(heightMeasureSpec))
        );
    }
}
