/*
 * Robolectric tests of the random feed's playback, first-run guide and preloading, each run
 * against a VideoApiServer that serve starts and stop shuts down. Each test launches
 * PlayListActivity through AppRun, takes the random VideoListFragment and drives it through views,
 * touch events or direct calls on its layout manager and cache manager. Asynchronous outcomes are
 * polled with AppRun.idleUntil and its boolean asserted, while direct view calls are checked at
 * once.
 */
package com.prirara.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.preload.PreloadManager;
import app.preload.PreloadTask;
import app.share.VideoListFragment;

import c.c.a.b.h1.u;
import c.c.a.b.m1.AppUtils;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.prirara.video.entity.VideoEntity;
import com.twittok.video.R;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import videoapi.VideoApiServer;

/** Jobs 4 (paging and playback), 5 (first-run guide) and 6 (preloading). */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private VideoApiServer server;

    @Before
    public void serve() throws Exception {
        // Five media names give a feed of items 0 to 4; the preload test relies on all four items
        // after the first.
        server = AppRun.serve("p1", "p2", "p3", "p4", "p5");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void firstVideoPlaysInItsPageAndTheNextSwipePlaysTheNextFromTheCache() {
        VideoListFragment random = AppRun.playing(AppRun.launch().get());
        View item = random.layoutManager.findViewByPosition(0);
        // The player view has one parent at a time, so finding it in item 0's container shows
        // playback is attached to the first page.
        assertSame(item.findViewById(R.id.rl_container), random.playerView.getParent());
        assertEquals(View.GONE, item.findViewById(R.id.pb_loading).getVisibility());
        assertTrue(random.playerView.scaled);
        assertTrue(AppRun.logged("video_view"));
        assertTrue(AppRun.logged("video_play_start"));
        assertTrue(AppRun.logged("video_play_success"));

        String next = random.adapter.items.get(1).videoUrl;
        // The swipe waits until a file exists where proxyServer.a puts item 1's URL, which is what
        // lets the file scheme be expected after it.
        assertTrue(AppRun.idleUntil(() -> AppUtils.proxyServer.a(next).exists()));
        swipeUp(random.recyclerView);
        // The page change and playback start only after the touch events are handled, so both are
        // polled rather than checked at once.
        assertTrue(AppRun.idleUntil(() -> random.currentIndex == 1 && random.player.A()));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, random.recyclerView.getScrollState());
        assertSame(random.layoutManager.findViewByPosition(1).findViewById(R.id.rl_container), random.playerView.getParent());
        assertEquals("file", ((u) random.player.D).uri().getScheme());
        assertTrue(AppRun.logged("video_swipe_up"));
    }

    /** A finger moving up the list and lifting quickly, as a device reports it. */
    static void swipeUp(View list) {
        // Five events 10 ms apart share one down time: i = 0 is DOWN at y 400, i = 1 to 3 MOVE to
        // 350, 300 and 250, and i = 4 is UP at 250 because min(i, 3) stays 3, so the finger
        // travels 150 px up in 40 ms.
        long start = SystemClock.uptimeMillis();
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 4 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, action, 100, 400 - Math.min(i, 3) * 50, 0));
        }
    }

    @Test
    public void playerViewGrowsByAFifthOnceScaled() {
        VideoListFragment random = AppRun.playing(AppRun.launch().get());
        int exactly = View.MeasureSpec.EXACTLY;
        random.playerView.measure(View.MeasureSpec.makeMeasureSpec(700, exactly), View.MeasureSpec.makeMeasureSpec(700, exactly));
        // 840 is 700 grown by a fifth (700 × 1.2) in both directions, even though both specs are
        // EXACTLY 700.
        assertEquals(840, random.playerView.getMeasuredWidth());
        assertEquals(840, random.playerView.getMeasuredHeight());
        random.playerView.setScale(false);
        shadowOf(Looper.getMainLooper()).idle();
        random.playerView.measure(View.MeasureSpec.makeMeasureSpec(700, exactly), View.MeasureSpec.makeMeasureSpec(700, exactly));
        assertEquals(700, random.playerView.getMeasuredWidth());
        assertEquals(583, random.playerView.getMeasuredHeight());
    }

    @Test
    public void aTapPausesWithThePlayIconAndAnotherResumes() {
        VideoListFragment random = AppRun.playing(AppRun.launch().get());
        ViewGroup container = random.layoutManager.findViewByPosition(0).findViewById(R.id.rl_container);
        // Clicks go through the container, and the pause and play icon are checked right after
        // each performClick with no looper idling.
        container.performClick();
        assertFalse(random.player.A());
        assertEquals(View.VISIBLE, container.findViewById(R.id.iv_play).getVisibility());
        container.performClick();
        assertTrue(random.player.A());
        assertEquals(View.GONE, container.findViewById(R.id.iv_play).getVisibility());
    }

    @Test
    public void aVideoTheServerLacksShowsLoadFailedAndATapRetries() throws Exception {
        List<VideoEntity> cached = AppStartTest.entities(1, false);
        // Seeds the stored random list before launch with one entity whose media, v0.mp4 as the
        // copy below shows, the server lacks.
        AppUtils.putString(RuntimeEnvironment.getApplication(), "key_data_random", new Gson().toJson(cached), true);
        VideoListFragment random = AppRun.launch().get().adapter.randomFragment;
        assertTrue(AppRun.idleUntil(() -> random.currentIndex == 0));
        View failed = random.layoutManager.findViewByPosition(0).findViewById(R.id.ll_load_failed);
        assertTrue(AppRun.idleUntil(() -> failed.getVisibility() == View.VISIBLE));
        assertFalse(random.player.A());

        // Giving the server a v0.mp4 made from p1 lets the retry succeed where the first load
        // failed.
        Files.copy(new File(server.mediaDir, "p1.mp4").toPath(), new File(server.mediaDir, "v0.mp4").toPath());
        failed.performClick();
        // The failure layout hides as soon as it is tapped, and must still be hidden once playback
        // starts.
        assertEquals(View.GONE, failed.getVisibility());
        assertTrue(AppRun.idleUntil(() -> random.player.A()));
        assertEquals(View.GONE, failed.getVisibility());
    }

    @Test
    public void theGuideShowsOnTheFirstRunOnlyUntilTouched() {
        ActivityController<PlayListActivity> first = AppRun.launch();
        VideoListFragment random = AppRun.playing(first.get());
        View guide = random.rootView.findViewById(R.id.ll_guide);
        assertEquals(View.VISIBLE, guide.getVisibility());
        long now = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertEquals(View.GONE, guide.getVisibility());
        // The default true makes a missing key fail, so the touch must have stored false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("blue_light_filter_pref", 0)
                .getBoolean("key_need_show_guide", true));
        // The first activity is torn down fully before the second launch, which must read the
        // stored false and leave the guide hidden.
        first.pause().stop().destroy();

        AppRun.resetApp();
        VideoListFragment again = AppRun.playing(AppRun.launch().get());
        assertEquals(View.GONE, again.rootView.findViewById(R.id.ll_guide).getVisibility());
    }

    @Test
    public void playingWarmsTheCacheAheadAndScrollingHoldsAndCancelsPreloads() {
        VideoListFragment random = AppRun.playing(AppRun.launch().get());
        PreloadManager preload = random.cacheManager;
        // subList(1, 5) is items 1 to 4: each must become cached and keep its preload task under
        // its URL.
        for (VideoEntity video : random.adapter.items.subList(1, 5)) {
            assertTrue(AppRun.idleUntil(() -> preload.isCached(video.videoUrl)));
            assertNotNull(preload.randomTasks.get(video.videoUrl));
        }
        // Each warmed cover's preload request is cleared once ready; Glide tells its tracked
        // requests only through toString.
        assertTrue(AppRun.idleUntil(() -> Glide.with(App.instance).toString().contains("{numRequests=0,")));
        // A task marked running at the current position, put straight into randomTasks, gives the
        // drag below something in flight to cancel.
        PreloadTask inFlight = new PreloadTask();
        inFlight.url = "https://v.tiktok.fail/slow.mp4";
        inFlight.position = random.currentIndex;
        inFlight.running = true;
        preload.randomTasks.put(inFlight.url, inFlight);
        // The layout manager is told of the drag directly, with no touch events; this must turn
        // random preloading off and cancel the running task.
        random.layoutManager.onScrollStateChanged(RecyclerView.SCROLL_STATE_DRAGGING);
        assertFalse(preload.randomPreloadEnabled);
        assertTrue(inFlight.cancelled);
        // Running a cancelled task must end with neither running nor cancelled set.
        inFlight.run();
        assertFalse(inFlight.running || inFlight.cancelled);

        random.layoutManager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        assertTrue(preload.randomPreloadEnabled);
    }

    @Test
    public void aPartialCopyCountsFromOneMebibyteAndATinyCompleteFileIsDropped() throws Exception {
        VideoListFragment random = AppRun.playing(AppRun.launch().get());
        PreloadManager preload = random.cacheManager;
        String url = "https://v.tiktok.fail/elsewhere.mp4";
        File complete = preload.proxyServer.a(url);
        File partial = new File(complete.getPath() + ".download");
        try (RandomAccessFile file = new RandomAccessFile(partial, "rw")) {
            // 1024 × 1024 − 1 is 1,048,575 bytes, one short of a mebibyte, so it does not count;
            // at 1,048,576 it does.
            file.setLength(1024 * 1024 - 1);
            assertFalse(preload.isCached(url));
            file.setLength(1024 * 1024);
            assertTrue(preload.isCached(url));
        }
        // A complete file of 1023 bytes is not treated as cached and is deleted, while one of 1024
        // bytes counts as cached.
        Files.write(complete.toPath(), new byte[1023]);
        assertFalse(preload.isCached(url));
        assertFalse(complete.exists());
        Files.write(complete.toPath(), new byte[1024]);
        assertTrue(preload.isCached(url));
    }
}
