/*
 * Launches the app on a 360×640 dp xhdpi screen against a VideoApiServer serving four media names,
 * waits for the first video to play, prints what the screen holds and saves the drawn window as a
 * PNG. start polls for playback and the splash hiding, then for the cover image hiding, before
 * reading any state. tab and shown turn views into the words printed.
 */
package com.prirara.video;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import app.share.VideoListFragment;

import com.prirara.video.model.DataManager;
import com.twittok.video.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import videoapi.VideoApiServer;

/**
 * Starts the app as a device would (README: mvn -q test -Dtest=StartApp): the API stand-in serves
 * a small media folder, PlayListActivity launches, and once the first video plays, what the
 * screen shows is printed and drawn into target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        VideoApiServer server = AppRun.serve("sunrise", "harbour", "meadow", "skyline");
        ActivityController<PlayListActivity> controller = AppRun.launch();
        PlayListActivity activity = controller.get();
        // The null checks come first so the poll can run before the adapter creates the fragment
        // or its player; the result is kept rather than asserted, so the report prints even if
        // nothing plays.
        boolean playing = AppRun.idleUntil(() -> activity.adapter.randomFragment != null
                && activity.adapter.randomFragment.player != null && activity.adapter.randomFragment.player.A()
                && activity.splashView.getVisibility() == View.GONE);
        // Waits for the cover to stop showing; the result is ignored.
        AppRun.idleUntil(() -> false == activity.adapter.randomFragment.coverImage.isShown());

        VideoListFragment random = activity.adapter.randomFragment;
        VideoListFragment latest = activity.adapter.latestFragment;
        System.out.println("== " + activity.getString(R.string.app_name) + " ==");
        System.out.println("tabs: " + tab(activity.randomTab) + "  " + tab(activity.latestTab));
        System.out.println("splash: " + shown(activity.splashView));
        System.out.println("videos: Random " + DataManager.getInstance().mRandomDatas.size()
                + ", Latest " + DataManager.getInstance().mLatestDatas.size());
        if (playing) {
            View item = random.layoutManager.findViewByPosition(random.currentIndex);
            System.out.println("playing: " + random.adapter.items.get(random.currentIndex).videoId
                    + " (item " + random.currentIndex + "), favourites "
                    + ((TextView) item.findViewById(R.id.tv_favorite)).getText());
            System.out.println("overlays: spinner " + shown(item.findViewById(R.id.pb_loading))
                    + ", load failed " + shown(item.findViewById(R.id.ll_load_failed))
                    + ", list spinner " + shown(random.listProgressBar)
                    + ", network off " + shown(random.networkOffLayout)
                    + ", guide " + shown(random.rootView.findViewById(R.id.ll_guide)));
        } else {
            System.out.println("playing: nothing yet");
        }

        View decor = activity.getWindow().getDecorView();
        // At xhdpi (2×) the 360×640 dp screen is 720×1280 px; the bitmap takes the decor view's
        // laid-out size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png);
        // The activity is torn down before the server stops.
        controller.pause().stop().destroy();
        server.stop();
    }

    private static String tab(TextView tab) {
        // Full opacity marks the selected tab; any other alpha is printed without the mark.
        return tab.getText() + (tab.getAlpha() == 1f ? " [selected]" : "");
    }

    private static String shown(View view) {
        // isShown also needs every ancestor visible, so a visible view inside a hidden parent
        // prints as hidden.
        return view.isShown() ? "shown" : "hidden";
    }
}
