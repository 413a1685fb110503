/*
 * Converts dp to whole pixels, reading the display density once and caching it in a static field.
 */
package app.share.analytics;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class DisplayUtils {
    public static float density;

    public static int dpToPx(Context context, float f) {
        if (density == 0.0f) {
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                density = displayMetrics.density;
            } catch (Exception e) {
                e.printStackTrace();
                // If the metrics cannot be read, density falls back to 1, so 1 dp maps to 1 px.
                density = 1.0f;
            }
        }
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.
        return (int) ((f * density) + 0.5f);
    }
}
