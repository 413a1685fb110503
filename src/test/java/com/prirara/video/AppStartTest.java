/*
 * Robolectric tests of app start-up: the splash timing with and without cached random videos, the
 * two tab labels and their alpha, tab taps turning the pager, the pager ignoring touches, and
 * which videos are saved when the activity is destroyed. Each test starts a local server with four
 * media ids through AppRun.serve, which also resets app statics, and stops it afterwards.
 */
package com.prirara.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import c.c.a.b.m1.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prirara.video.entity.VideoEntity;
import com.prirara.video.model.DataManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import videoapi.VideoApiServer;

/** Jobs 1 (start), 2 (tabs) and 10 (cache on exit). */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Created before and stopped after each test.
     */
    private VideoApiServer server;

    @Before
    public void serve() throws Exception {
        // Serving also installs the https redirect and clears app statics, so each test starts
        // from an empty DataManager.
        server = AppRun.serve("a1", "a2", "a3", "a4");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void startShowsTabsAndHidesSplashAfterTwoSecondsWithoutCache() {
        assertTrue(AppRun.logged("home_view"));
        // The fetch waits, so no video is known when the activity resumes.
        List<Runnable> fetches = new ArrayList<>();
        ((App) RuntimeEnvironment.getApplication()).executor = fetches::add;
        // The collected fetches are never run here, so the splash waits for its longest timeout.
        PlayListActivity activity = AppRun.launch().get();
        assertEquals("Random", activity.randomTab.getText().toString());
        // The shown tab is fully opaque and the other is dimmed to 0.6.
        assertEquals(1f, activity.randomTab.getAlpha(), 0f);
        assertEquals(0.6f, activity.latestTab.getAlpha(), 0f);
        assertEquals(0, activity.viewPager.getCurrentItem());
        // Idling 1900 ms and then 200 ms more brackets a two-second hide: still visible just
        // before, gone just after.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.VISIBLE, activity.splashView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, activity.splashView.getVisibility());
    }

    @Test
    public void splashHidesAfterHalfASecondWithCachedRandomVideos() {
        // Three unplayed entities are saved with commit, so they are on disk before the launch
        // reads them.
        List<VideoEntity> cached = entities(3, false);
        AppUtils.putString(RuntimeEnvironment.getApplication(), "key_data_random", new Gson().toJson(cached), true);
        PlayListActivity activity = AppRun.launch().get();
        // Idling 400 ms and then 200 ms brackets a half-second hide, which the cached list allows
        // in place of the two-second wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(View.VISIBLE, activity.splashView.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, activity.splashView.getVisibility());
    }

    @Test
    public void tappingATabTurnsThePagerAndTheShownTabDoesNothing() {
        PlayListActivity activity = AppRun.launch().get();
        // Clicking the other tab moves the pager to page 1 and swaps the two alpha values.
        activity.latestTab.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(1f, activity.latestTab.getAlpha(), 0f);
        assertEquals(0.6f, activity.randomTab.getAlpha(), 0f);

        activity.viewPager.setCurrentItem(0, false);
        activity.latestTab.performClick();
        assertEquals(0, activity.viewPager.getCurrentItem());

        // A down event at (300, 200) is sent straight to the pager; both calls return false, so
        // touches do not drive it.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0);
        assertFalse(activity.viewPager.onInterceptTouchEvent(down));
        assertFalse(activity.viewPager.onTouchEvent(down));
    }

    @Test
    public void exitKeepsAtMost32UnplayedVideosPerTab() {
        // A video must play before the lists are replaced, so the exit runs on a feed that has
        // started.
        ActivityController<PlayListActivity> controller = AppRun.launch();
        AppRun.playing(controller.get());
        DataManager data = DataManager.getInstance();
        // Random gets unplayed v0..v39 followed by played p0 and p1; latest gets played p0..p2
        // followed by unplayed v0..v4.
        data.mRandomDatas.clear();
        data.mRandomDatas.addAll(entities(40, false));
        data.mRandomDatas.addAll(entities(2, true));
        data.mLatestDatas.clear();
        data.mLatestDatas.addAll(entities(3, true));
        data.mLatestDatas.addAll(entities(5, false));
        // Pause, stop and destroy, in that order, run the exit path that writes both lists to
        // preferences.
        controller.pause().stop().destroy();

        List<VideoEntity> random = stored("key_data_random");
        // Of 40 unplayed random entries only 32 are stored, starting at v0, and no played entry is
        // stored; latest keeps all 5 of its unplayed entries.
        assertEquals(32, random.size());
        assertEquals("v0", random.get(0).videoId);
        assertFalse(random.stream().anyMatch(video -> video.isPlayed));
        assertEquals(5, stored("key_data_latest").size());
        // The in-memory random list ends with 40 of the 42 entries added, while the stored copy is
        // capped at 32.
        assertEquals(40, data.mRandomDatas.size());

        // Clearing the singleton makes getInstance build a new DataManager, which loads the 32
        // stored random videos.
        DataManager.sDataManager = null;
        assertEquals(32, DataManager.getInstance().mRandomDatas.size());
    }

    /**
     * Reads one preference and parses it as a VideoEntity list; the TypeToken keeps the element
     * type for Gson.
     */
    private static List<VideoEntity> stored(String key) {
        return new Gson().fromJson(AppUtils.getString(RuntimeEnvironment.getApplication(), key, ""),
                new TypeToken<List<VideoEntity>>() { }.getType());
    }

    /**
     * Builds count entities, ids v0.. when unplayed and p0.. when played, with URLs on the
     * redirected hosts and 1000 favourites each; entities(2, true) gives p0 and p1.
     */
    static List<VideoEntity> entities(int count, boolean played) {
        List<VideoEntity> videos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            VideoEntity video = new VideoEntity();
            video.videoId = (played ? "p" : "v") + i;
            video.videoUrl = "https://v.tiktok.fail/" + video.videoId + ".mp4";
            video.coverUrl = "https://tiktok.fail/thumbs/jpg/" + video.videoId + ".jpg";
            video.favoriteCount = 1000;
            video.isPlayed = played;
            videos.add(video);
        }
        return videos;
    }
}
