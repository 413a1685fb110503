/*
 * Robolectric tests of the video feed and of favourites: the first fetch under a spinner, the
 * network-off overlay on no connection or a 503 answer, topping up and pull-to-refresh of a cached
 * tab, fetching more near the end of the list, the heart toggle and its stored count, and count
 * formatting. Most tests swap the app executor for the held list, so fetches run only when the
 * test releases them.
 */
package com.prirara.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.share.VideoListFragment;

import c.c.a.b.m1.AppUtils;

import com.google.gson.Gson;
import com.prirara.video.entity.VideoEntity;
import com.prirara.video.model.DataManager;
import com.sun.net.httpserver.HttpServer;
import com.twittok.video.R;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videoapi.VideoApiServer;

/** Jobs 3 (feed) and 7 (favourites). */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private VideoApiServer server;
    /**
     * Tasks from the swapped executor, run in arrival order by runHeld or one at a time.
     */
    private final List<Runnable> held = new ArrayList<>();
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Before
    public void serve() throws Exception {
        server = AppRun.serve("f1", "f2", "f3", "f4");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void emptyTabFetchesItsListUnderTheSpinner() {
        app.executor = held::add;
        PlayListActivity activity = AppRun.launch().get();
        VideoListFragment random = activity.adapter.randomFragment;
        assertEquals(View.VISIBLE, random.listProgressBar.getVisibility());
        assertEquals(0, random.adapter.items.size());
        // Running the held fetches fills both tabs: Random with the four ids in any order, Latest
        // newest first, since serve gives later ids newer modification times.
        runHeld();
        assertEquals(View.GONE, random.listProgressBar.getVisibility());
        assertEquals(new HashSet<>(Arrays.asList("f1", "f2", "f3", "f4")), new HashSet<>(ids(random)));
        assertEquals(Arrays.asList("f4", "f3", "f2", "f1"), ids(activity.adapter.latestFragment));
    }

    @Test
    public void noNetworkShowsTheOverlayAndTappingItRetries() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network, launching shows the overlay instead of a list.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        VideoListFragment random = AppRun.launch().get().adapter.randomFragment;
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, random.networkOffLayout.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // The network is restored before the tap, so the retry hides the overlay and loads at
        // least the four served videos.
        random.networkOffLayout.performClick();
        assertEquals(View.GONE, random.networkOffLayout.getVisibility());
        assertTrue(AppRun.idleUntil(() -> random.adapter.items.size() >= 4));
    }

    @Test
    public void aFailedAnswerShowsTheNetworkOffOverlay() throws Exception {
        // A second local server answers 503 with no body; pointing the port property at it makes
        // every redirected request fail.
        HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        failing.start();
        System.setProperty(AppRun.PORT_PROPERTY, String.valueOf(failing.getAddress().getPort()));
        try {
            VideoListFragment random = AppRun.launch().get().adapter.randomFragment;
            assertTrue(AppRun.idleUntil(() -> random.networkOffLayout.getVisibility() == View.VISIBLE));
            // A failed answer also hides the spinner and leaves the list empty.
            assertEquals(View.GONE, random.listProgressBar.getVisibility());
            assertEquals(0, random.adapter.items.size());
        } finally {
            failing.stop(0);
        }
    }

    @Test
    public void cachedTabIsToppedUpOnceAndPullToRefreshReplacesIt() throws Exception {
        // With 32 cached random and 3 cached latest entries, running the one held fetch appends
        // the four served videos, newest first, after the cached v0..v2.
        AppUtils.putString(app, "key_data_random", new Gson().toJson(AppStartTest.entities(32, false)), true);
        AppUtils.putString(app, "key_data_latest", new Gson().toJson(AppStartTest.entities(3, false)), true);
        app.executor = held::add;
        VideoListFragment latest = AppRun.launch().get().adapter.latestFragment;
        held.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("v0", "v1", "v2", "f4", "f3", "f2", "f1"), ids(latest));

        held.clear();
        // The refresh listener is read from the private mListener field by reflection, so
        // onRefresh can be called as a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(latest.refreshLayout)).onRefresh();
        runHeld();
        // After the refresh the cached entries are gone and the list holds exactly the four served
        // videos.
        assertEquals(Arrays.asList("f4", "f3", "f2", "f1"), ids(latest));
        assertEquals(4, latest.adapter.getItemCount());
    }

    @Test
    public void nearingTheEndOfTheListFetchesMore() {
        // Random starts with 12 cached entries and latest with 32; the launch queues exactly one
        // fetch, which is dropped.
        AppUtils.putString(app, "key_data_random", new Gson().toJson(AppStartTest.entities(12, false)), true);
        AppUtils.putString(app, "key_data_latest", new Gson().toJson(AppStartTest.entities(32, false)), true);
        app.executor = held::add;
        VideoListFragment random = AppRun.launch().get().adapter.randomFragment;
        assertEquals(1, held.size());
        held.clear();
        // Playing index 2 of 12 queues nothing and index 3 queues one fetch, which appends f1..f4
        // as entries 12 to 15.
        random.playVideoAt(2);
        assertTrue(held.isEmpty());
        random.playVideoAt(3);
        assertEquals(1, held.size());
        runHeld();
        assertEquals(16, ids(random).size());
        assertEquals(new HashSet<>(Arrays.asList("f1", "f2", "f3", "f4")), new HashSet<>(ids(random).subList(12, 16)));
    }

    @Test
    public void theHeartTogglesTheCountAndTheStoredFavourite() {
        VideoListFragment random = AppRun.playing(AppRun.launch().get());
        View item = random.layoutManager.findViewByPosition(random.currentIndex);
        VideoEntity video = random.adapter.items.get(random.currentIndex);
        // The starting count, so the test can check the rise by one and the return to it.
        long count = video.favoriteCount;
        // Liking selects the heart, shows count + 1 through formatCount, stores the id with its
        // new count in key_data_favorite and logs the like event.
        item.findViewById(R.id.iv_favorite).performClick();
        assertTrue(item.findViewById(R.id.iv_favorite).isSelected());
        assertEquals(DataManager.getInstance().formatCount(count + 1), ((TextView) item.findViewById(R.id.tv_favorite)).getText().toString());
        assertTrue(AppUtils.getString(app, "key_data_favorite", "").contains("\"" + video.videoId + "\":" + (count + 1)));
        assertTrue(AppRun.logged("video_like_click"));

        // A fresh DataManager that loads this id merges the stored favourite, so the entity comes
        // back liked with count + 1.
        DataManager.sDataManager = null;
        DataManager.getInstance().loadVideos("[\"" + video.videoId + "\"]", false, true);
        VideoEntity again = DataManager.getInstance().mRandomDatas.get(0);
        assertTrue(again.isFavorite);
        assertEquals(count + 1, again.favoriteCount);

        // A second click undoes it: the count goes back and the id leaves the stored favourites.
        item.findViewById(R.id.iv_favorite).performClick();
        assertFalse(item.findViewById(R.id.iv_favorite).isSelected());
        assertEquals(count, video.favoriteCount);
        assertFalse(AppUtils.getString(app, "key_data_favorite", "").contains(video.videoId));
        assertTrue(AppRun.logged("video_unlike_click"));
    }

    @Test
    public void countsFromTenThousandShowInTenThousands() {
        DataManager data = DataManager.getInstance();
        // Below 10000 the number is printed as is; from 10000 it is shown in w with one decimal,
        // 15300 giving 1.5w and 10000 giving 1w without a trailing .0.
        assertEquals("9999", data.formatCount(9999));
        assertEquals("1w", data.formatCount(10000));
        assertEquals("1.5w", data.formatCount(15300));
    }

    /**
     * Drains held tasks, including any that a running task adds, then idles the looper so their
     * results reach the views.
     */
    private void runHeld() {
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> ids(VideoListFragment fragment) {
        return fragment.adapter.items.stream().map(video -> video.videoId).collect(Collectors.toList());
    }
}
