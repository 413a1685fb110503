/*
 * A fragment that shows one tab's videos (random or latest) as a paged RecyclerView and moves a
 * single shared player view into whichever item is current. onViewCreated builds the adapter from
 * a copy of the DataManager list, creates the player and layout manager, and starts any needed
 * fetch; VideoModel callbacks hand new lists to the adapter on the main thread through
 * rootView.post. playVideoAt(index) reparents playerView, gives the player a new source for that
 * item and triggers preloading of the items after it. playerListener reacts to ready and error
 * states of the current item. Downloads run as a chain of DownloadHandler messages that also drive
 * a progress dialog.
 */
package app.share;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.share.analytics.Analytics;
import app.share.core.config.ConfigHolder;
import app.preload.PreloadManager;
import app.preload.PreloadTask;
import app.ratio.RatioLayout;
import app.video.VideoAdapter;

import c.c.a.b.a0;
import c.c.a.b.c0;
import c.c.a.b.d0;
import c.c.a.b.e0;
import c.c.a.b.m0;
import c.c.a.b.q0;
import c.c.a.b.w0;
import c.c.a.b.x;
import c.c.a.b.z;
import c.c.a.b.m1.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.prirara.video.App;
import com.prirara.video.entity.VideoEntity;
import com.prirara.video.manager.ViewPagerLayoutManager;
import com.prirara.video.model.DataManager;
import com.prirara.video.model.VideoModel;
import com.prirara.video.permission.PermissionExternalStorageActivity;
import com.twittok.video.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

public class VideoListFragment extends Fragment implements View.OnClickListener, VideoModel.OnLoadDataCallback {
    public static final String TAG = VideoListFragment.class.getSimpleName();
    public w0 player;
    public View rootView;
    public String tabName;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public RatioLayout playerView;
    public VideoAdapter adapter;
    public ViewPagerLayoutManager layoutManager;
    /**
     * Index of the item the player is attached to, or -1 for none; playVideoAt treats an equal
     * index as already playing, so code that must force a reload first resets this to -1.
     */
    public int currentIndex = -1;
    /**
     * Compared in playerListener.k so that video_play_success is logged once per change of
     * currentIndex rather than on every state callback.
     */
    public int lastPlayedIndex = -1;
    public ProgressBar listProgressBar;
    public ImageView coverImage;
    public VideoModel videoModel;

    public LinearLayout networkOffLayout;
    public LinearLayout guideLayout;
    /**
     * Handler whose messages 1000 to 1006 drive downloading, progress polling, cancellation, the
     * dialog and file cleanup; it holds this fragment only weakly.
     */
    public DownloadHandler handler;
    /**
     * The process-wide PreloadManager singleton, shared by every fragment of this class; onDestroy
     * empties both of its task maps, not only this tab's.
     */
    public PreloadManager cacheManager;
    /**
     * Chooses the DataManager list, the VideoModel fetch argument, the preload task map and the
     * preload-enabled flag used for this tab.
     */
    public boolean isRandomTab;
    public VideoAdapter.VideoShareListener itemListener;
    public ImageView fingerView;
    public AnimatorSet guideAnimatorSet;
    /**
     * True between onResume and onPause; preloadAround returns early while it is false,
     * playVideoAt passes it to the player, and the delayed hide in onPause rechecks it.
     */
    public boolean isResumed = false;
    public boolean scrolledBack = false;
    /**
     * Reloaded from preferences on every onResume and cleared by onGuideTouch; while true each
     * ready state shows the swipe guide.
     */
    public boolean showGuide;
    /**
     * Created lazily by message 1004 and set back to null by message 1005, so a dialog always
     * belongs to the download that first built it.
     */
    public AlertDialog downloadDialog;
    public int pendingIndex;
    /**
     * Set by the download button; while true onPause leaves playerView visible.
     */
    public boolean downloadPending;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            tabName = getArguments().getString("tab_name");
        }

        // Must exist before any download click, since DownloadTaskCallback receives this fragment
        // and the download path goes through its handler.
        handler = new DownloadHandler(this);

        Context context = App.instance;
        // Double-checked creation under the class lock, so only one PreloadManager is built, and
        // it gets the application context rather than the activity.
        if (PreloadManager.instance == null) {
            synchronized (PreloadManager.class) {
                if (PreloadManager.instance == null) {
                    PreloadManager.instance = new PreloadManager(context.getApplicationContext());
                }
            }
        }
        cacheManager = PreloadManager.instance;
        // equalsIgnoreCase returns false for a null tabName, so a missing argument makes this the
        // latest tab.
        isRandomTab = getString(R.string.tab_random).equalsIgnoreCase(tabName);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        refreshLayout = rootView.findViewById(R.id.refreshlayout);
        listProgressBar = rootView.findViewById(R.id.pb_list_loading);
        networkOffLayout = rootView.findViewById(R.id.ll_network_off);
        networkOffLayout.setOnClickListener(this);
        videoModel = new VideoModel(this);

        DataManager dm = DataManager.getInstance();

        // The adapter is given a copy of the DataManager list for this tab, made before any fetch.
        List<VideoEntity> videos = new ArrayList<>(isRandomTab ? dm.mRandomDatas : dm.mLatestDatas);
        // An empty list asks for an async fetch; a list of 1 to 31 items gets a background
        // fetchVideos on the app executor, and 32 or more items fetch nothing here.
        if (videos.size() == 0) {
            videoModel.fetchVideosAsync(isRandomTab);
        } else {
            if (videos.size() < 32) {
                VideoModel model = videoModel;
                boolean random = isRandomTab;
                App app = App.instance;
                Runnable fetchTask = () -> model.fetchVideos(random);
                // The app-wide executor is created lazily with AsyncTask.THREAD_POOL_EXECUTOR; the
                // same check appears before each later use in this file.
                if (app.executor == null) {
                    app.executor = AsyncTask.THREAD_POOL_EXECUTOR;
                }
                app.executor.execute(fetchTask);
            }
        }

        itemListener = new ViewHostCallback(this);
        // The adapter only sees later data through setVideos in onLoadSucceeded and onDataReady,
        // since it holds the copy made above.
        adapter = new VideoAdapter(getActivity(), videos);
        adapter.listener = itemListener;
        recyclerView.setAdapter(adapter);

        // One player view exists per fragment; playVideoAt detaches it from the previous item and
        // adds it to the new one.
        playerView = new RatioLayout(getActivity());
        playerView.setUseController(false);

        playerView.setKeepScreenOn(true);
        playerView.setResizeMode(4);

        c.c.a.b.l1.o.a_2 bandwidthMeterBuilder = new c.c.a.b.l1.o.a_2(getActivity());
        c.c.a.b.l1.o bandwidthMeter = new c.c.a.b.l1.o(bandwidthMeterBuilder.a, bandwidthMeterBuilder.b,
                bandwidthMeterBuilder.c_4, bandwidthMeterBuilder.d, bandwidthMeterBuilder.e);

        c.c.a.b.j1.a_2.d videoTrackSelectionFactory = new c.c.a.b.j1.a_2.d();
        c.c.a.b.j1.c_2 trackSelector = new c.c.a.b.j1.c_2(getActivity(), videoTrackSelectionFactory);

        // Build the player
        FragmentActivity activity = getActivity();
        z renderersFactory = new z(activity);
        c.c.a.b.j1.c_2.c_3 selectorParameters = c.c.a.b.j1.c_2.c_3.a(activity);
        new AtomicReference<>(selectorParameters);
        x loadControl = new x();
        c.c.a.b.l1.o.j(activity);
        Looper looper = Looper.myLooper();
        // Looper.myLooper returns null on a thread without a looper, so the player falls back to
        // the main looper; onViewCreated runs on the main thread, which has one.
        Looper playerLooper = looper == null ? Looper.getMainLooper() : looper;
        c.c.a.b.a1.a_2 analyticsCollector = new c.c.a.b.a1.a_2(c.c.a.b.m1.f.a);
        c.c.a.b.m1.f clock = c.c.a.b.m1.f.a;
        AppUtils.checkState(true);
        AppUtils.checkState(true);
        AppUtils.checkState(true);
        player = new w0(activity, renderersFactory, trackSelector, loadControl, bandwidthMeter, analyticsCollector,
                clock, playerLooper);

        layoutManager = new ViewPagerLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // Starts on the first item, matching currentIndex -1 with nothing played yet.
        recyclerView.scrollToPosition(0);

        layoutManager.pageHost = new ViewHostListener(this);

        refreshLayout.setProgressBackgroundColorSchemeResource(R.color.bg_color);
        refreshLayout.setColorSchemeResources(R.color.colorAccent);
        // Pull-to-refresh uses the same async fetch as the empty-list case; onLoadStarted then
        // stops the pull spinner in favour of listProgressBar.
        refreshLayout.setOnRefreshListener(() -> {
            videoModel.fetchVideosAsync(isRandomTab);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guide flag defaults to true when the key is absent, so the guide shows until
        // onGuideTouch stores false under this key.
        SharedPreferences prefs = App.instance.getSharedPreferences("blue_light_filter_pref", Context.MODE_PRIVATE);
        showGuide = prefs.getBoolean("key_need_show_guide", true);

        // Set before preloadAround, which returns immediately while isResumed is false.
        isResumed = true;
        if (player != null) {
            player.e(true);
        }
        // While currentIndex is still -1 this returns without preloading, so the first resume
        // preloads nothing until an item has been played.
        preloadAround(currentIndex);
        if (playerView != null) {
            // Undoes the delayed hide that onPause may have applied.
            playerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
        if (player != null) {
            player.e(false);
        }
        // While a download is pending or its dialog is showing, the player view stays visible;
        // leaving for the permission screen pauses the fragment too.
        if (downloadPending) {
            return;
        }
        if (downloadDialog != null && downloadDialog.isShowing()) {
            return;
        }
        // The hide is delayed 150 ms and the runnable rechecks isResumed, so a quick pause and
        // resume leaves the view visible.
        if (playerView != null) {
            playerView.postDelayed(() -> {
                if (playerView != null && !isResumed) {
                    playerView.setVisibility(View.GONE);
                }
            }, 150);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreloadManager manager = cacheManager;
        // Each task is cancelled and then removed through the iterator, which empties the map
        // without a ConcurrentModificationException.
        Iterator<Map.Entry<String, PreloadTask>> randomIterator = manager.randomTasks.entrySet().iterator();
        while (randomIterator.hasNext()) {
            randomIterator.next().getValue().cancel();
            randomIterator.remove();
        }
        // The same cancel-and-remove loop for the latest tab's tasks; both maps are cleared
        // whichever tab this fragment shows.
        Iterator<Map.Entry<String, PreloadTask>> latestIterator = manager.latestTasks.entrySet().iterator();
        while (latestIterator.hasNext()) {
            latestIterator.next().getValue().cancel();
            latestIterator.remove();
        }
        if (player != null) {
            player.Q(false);
            // Release the player and its internal components
            w0 releasingPlayer = player;
            releasingPlayer.S();
            c.c.a.b.q receiverState = releasingPlayer.n_2;
            // The flag c guards unregisterReceiver and is cleared after it, so the receiver is
            // unregistered at most once.
            if (receiverState.c) {
                receiverState.a.unregisterReceiver(receiverState.b);
                receiverState.c = false;
            }
            releasingPlayer.p.a = false;
            releasingPlayer.q.a = false;
            c.c.a.b.r playerComponent = releasingPlayer.o;
            playerComponent.c_4 = null;
            playerComponent.a();
            c0 playerImpl = releasingPlayer.c_4;
            Log.i("ExoPlayerImpl", "Release " + Integer.toHexString(System.identityHashCode(playerImpl)) + " ["
                    + "ExoPlayerLib/2.11.4" + "] [" + c.c.a.b.m1.c0.e_3 + "] [" + e0.b() + "]");
            d0 internalPlayer = playerImpl.f;
            synchronized (internalPlayer) {
                // Message 7 is sent and the thread waits only if x is false and thread i is alive;
                // the loop then calls wait() on the same monitor until x becomes true.
                if (!internalPlayer.x && internalPlayer.i.isAlive()) {
                    internalPlayer.h.c(7);
                    boolean interrupted = false;
                    while (!internalPlayer.x) {
                        try {
                            internalPlayer.wait();
                        } catch (InterruptedException e) {
                            interrupted = true;
                        }
                    }
                    // An interrupt during the wait is remembered rather than ending the loop, and
                    // the thread's interrupt flag is restored once waiting is done.
                    if (interrupted) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            // A null token removes every pending callback and message on that handler.
            playerImpl.e_3.removeCallbacksAndMessages(null);
            playerImpl.t = playerImpl.b(false, false, false, 1);
            releasingPlayer.K();
            Surface surface = releasingPlayer.t;
            // The surface is released only when u_2 is set, but the reference is cleared either
            // way.
            if (surface != null) {
                if (releasingPlayer.u_2) {
                    surface.release();
                }
                releasingPlayer.t = null;
            }
            c.c.a.b.h1.u mediaSource = releasingPlayer.D;
            // The media source is detached with f(m_2) before the reference is dropped, the same
            // step playVideoAt takes before it installs a new source.
            if (mediaSource != null) {
                mediaSource.f(releasingPlayer.m_2);
                releasingPlayer.D = null;
            }
            if (releasingPlayer.J) {
                throw null;
            }
            releasingPlayer.l.c(releasingPlayer.m_2);
            releasingPlayer.E = Collections.emptyList();
            // Later null checks in onResume, onPause, onLoadFailed and the tap handler's caller
            // see the released player as gone.
            player = null;
        }
    }

    public final void playVideoAt(final int index) {
        // Same index means the item is already attached, so only the cover is hidden; retry and
        // reload paths reset currentIndex to -1 to get past this.
        if (index == currentIndex) {
            if (coverImage != null) {
                coverImage.setVisibility(View.GONE);
            }
            return;
        }

        // Requests more items once index is within the last 10; for example with 40 items the
        // threshold is 30, so index 31 fetches and index 30 does not.
        if (index > adapter.items.size() - 10) {
            VideoModel model = videoModel;
            boolean random = isRandomTab;
            App app = App.instance;
            Runnable fetchTask = () -> model.fetchVideos(random);
            if (app.executor == null) {
                app.executor = AsyncTask.THREAD_POOL_EXECUTOR;
            }
            app.executor.execute(fetchTask);
        }

        // Returns before currentIndex changes when the item view is not laid out yet, so a later
        // call with the same index still does the full setup.
        View itemView = layoutManager.findViewByPosition(index);
        if (itemView == null) {
            return;
        }

        VideoEntity videoData = adapter.items.get(index);
        if (videoData == null) {
            return;
        }

        ViewGroup container = itemView.findViewById(R.id.rl_container);
        final ImageView playBtn = container.findViewById(R.id.iv_play);
        ImageView coverView = container.findViewById(R.id.iv_cover);
        ImageView downloadBtn = container.findViewById(R.id.iv_download);
        ImageView favoriteView = container.findViewById(R.id.iv_favorite);
        TextView favoriteCountView = container.findViewById(R.id.tv_favorite);
        final ProgressBar loadingView = container.findViewById(R.id.pb_loading);
        LinearLayout failedLayout = container.findViewById(R.id.ll_load_failed);
        // currentIndex is reset before the retry so the equal-index shortcut at the top does not
        // turn the retry into a no-op.
        failedLayout.setOnClickListener(v -> {
            failedLayout.setVisibility(View.GONE);
            currentIndex = -1;
            // retry
            playVideoAt(index);
        });
        favoriteView.setOnClickListener(v -> {
            toggleFavorite(videoData, favoriteView, favoriteCountView, v);
        });

        playBtn.setVisibility(View.GONE);

        // Tapping the item calls e(false) and shows the play icon when player.A() is true, and
        // otherwise calls e(true) and hides it.
        container.setOnClickListener(v -> {
            if (player.A()) {
                player.e(false);
                playBtn.setVisibility(View.VISIBLE);
            } else {
                player.e(true);
                playBtn.setVisibility(View.GONE);
            }
        });

        // Set only after the view and entity lookups succeed, so early returns leave the previous
        // index in place.
        currentIndex = index;

        // Pause the player and detach the listener before switching items
        if (player != null) {
            player.e(false);
            player.z(playerListener);
        }

        // A view can have only one parent, and addView throws IllegalStateException for a view
        // that already has one, so playerView is detached first.
        ViewGroup parent = ((ViewGroup) playerView.getParent());
        if (parent != null) {
            parent.removeView(playerView);
        }

        // Add player view to the new view
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        playerView.setLayoutParams(layoutParams);

        // Index 0 puts playerView first in drawing order, beneath the cover, buttons and loading
        // views of the container.
        container.addView(playerView, 0);

        VideoEntity entity = adapter.items.get(currentIndex);
        String videoId = entity.videoId;
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", videoId);
        // Logged on every switch to a new item, before the source is even prepared.
        Analytics.logEventParams("video_view", params);

        String videoUrl = entity.videoUrl;
        PreloadManager manager = cacheManager;
        // Only the preload task in this tab's map is cancelled; the entry stays in the map until
        // onDestroy clears it.
        PreloadTask pendingTask = (isRandomTab ? manager.randomTasks : manager.latestTasks).get(videoUrl);
        if (pendingTask != null) {
            pendingTask.cancel();
        }

        // A cached URL is replaced by the URL returned from proxyServer.d, and the player is given
        // that URL instead of the original.
        if (manager.isCached(videoUrl)) {
            videoUrl = manager.proxyServer.d(videoUrl);
        }

        if (!videoUrl.contains("127.0.0.1") && !videoUrl.startsWith("file://")) {
            loadingView.setVisibility(View.VISIBLE);
        }
        // Reset to false for the new item; playerListener.f sets it back to true once the ready
        // state is reached with playWhenReady.
        playerView.setScale(false);

        c.c.a.b.l1.q dataSourceFactory = new c.c.a.b.l1.q(getActivity(),
                c.c.a.b.m1.c0.F(getActivity(), "exoplayerdemo"));

        Uri uri = Uri.parse(videoUrl);
        c.c.a.b.e1.f extractorsFactory = new c.c.a.b.e1.f();
        c.c.a.b.d1.m<c.c.a.b.d1.o> drmSessionManager = c.c.a.b.d1.m.a;
        c.c.a.b.l1.t loadErrorPolicy = new c.c.a.b.l1.t();
        c.c.a.b.h1.x videoSource = new c.c.a.b.h1.x(uri, dataSourceFactory, extractorsFactory,
                drmSessionManager, loadErrorPolicy, null, 1048576, null);

        c.c.a.b.h1.m loopingSource = new c.c.a.b.h1.s(videoSource);

        playerView.setPlayer(player);

        // Prepare the player with the new source
        w0 currentPlayer = player;
        currentPlayer.S();
        c.c.a.b.h1.u previousSource = currentPlayer.D;
        // D always holds the source last given to the player; the previous one is detached before
        // loopingSource replaces it.
        if (previousSource != null) {
            previousSource.f(currentPlayer.m_2);
            currentPlayer.m_2.V();
        }
        currentPlayer.D = loopingSource;
        loopingSource.e(currentPlayer.d, currentPlayer.m_2);
        boolean playWhenReady = currentPlayer.q();
        currentPlayer.R(playWhenReady, currentPlayer.o.e(playWhenReady, 2));
        c0 playerImpl = currentPlayer.c_4;
        m0 playbackInfo = playerImpl.b(true, true, true, 2);
        playerImpl.p = true;
        playerImpl.o++;
        playerImpl.f.h.a.obtainMessage(0, 1, 1, loopingSource).sendToTarget();
        playerImpl.W(playbackInfo, false, 4, 1, false);

        player.i(playerListener);
        // Passing isResumed means a switch made while the fragment is paused prepares the item
        // with false instead of true.
        player.e(isResumed);

        // Marks the entity on the adapter's list, which outlives this call as long as the adapter
        // keeps the same list.
        entity.isPlayed = true;

        preloadAround(currentIndex);

        downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the permission check, so the pause caused by opening the permission
                // activity keeps playerView visible.
                downloadPending = true;
                ConfigHolder configHolder = ConfigHolder.instance;
                FragmentActivity activity = getActivity();
                // The callback stored on the ConfigHolder singleton captures this item's index;
                // with permission already held it is invoked at once, otherwise only the
                // permission activity is started here.
                configHolder.listener = new DownloadTaskCallback(VideoListFragment.this, index);
                boolean hasPermission = AppUtils.hasPermission(
                        activity, Manifest.permission_group.STORAGE);
                if (hasPermission) {
                    ((DownloadTaskCallback) configHolder.listener).deliverEntity();
                } else {
                    PermissionExternalStorageActivity.start(activity, "save file");
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("video_id", adapter.items.get(currentIndex).videoId);
                Analytics.logEventParams("video_click_download", params);
            }
        });
    }

    /**
     * Builds video_id from the current item and duration from c_4.s(); any exception, such as an
     * out-of-range index while currentIndex is -1, is printed instead of reaching the caller.
     */
    public static void trackEvent(VideoListFragment fragment, String eventName) {
        try {
            HashMap<String, String> params = new HashMap<>();
            // Reads the entity at currentIndex, not the index that was being switched to.
            params.put("video_id", fragment.adapter.items.get(fragment.currentIndex).videoId);
            w0 currentPlayer = fragment.player;
            currentPlayer.S();
            params.put("duration", String.valueOf(currentPlayer.c_4.s()));
            Analytics.logEventParams(eventName, params);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void toggleFavorite(VideoEntity video, ImageView favoriteView,
                               TextView favoriteCount, View v) {
        // Flips isFavorite and moves favoriteCount by one; mFavoriteDatas, keyed by videoId, is
        // rewritten and saved as JSON only when its content actually changes.
        if (video.isFavorite) {
            video.favoriteCount--;
            video.isFavorite = false;
            DataManager manager = DataManager.getInstance();
            if (manager.mFavoriteDatas.containsKey(video.videoId)) {
                manager.mFavoriteDatas.remove(video.videoId);
                String json = new Gson().toJson(manager.mFavoriteDatas);
                AppUtils.putString(App.instance, "key_data_favorite", json, true);
            }
        } else {
            video.favoriteCount++;
            video.isFavorite = true;
            DataManager manager = DataManager.getInstance();
            if (!manager.mFavoriteDatas.containsKey(video.videoId)) {
                manager.mFavoriteDatas.put(video.videoId, video.favoriteCount);
                String json = new Gson().toJson(manager.mFavoriteDatas);
                AppUtils.putString(App.instance, "key_data_favorite", json, true);
            }
        }

        // sync view
        favoriteView.setSelected(video.isFavorite);
        // For example an unliked video at 12 becomes liked with count 13, the map gains videoId to
        // 13, and formatCount(13) is shown.
        favoriteCount.setText(DataManager.getInstance().formatCount(video.favoriteCount));
        HashMap<String, String> params = new HashMap<>();
        params.put("video_id", adapter.items.get(currentIndex).videoId);
        // The event name is chosen from the view's selected state after setSelected, so it
        // reflects the new state.
        Analytics.logEventParams(favoriteView.isSelected()
                ? "video_like_click" : "video_unlike_click", params);
    }

    /**
     * Preloads covers and videos of the next 8 items starting at the given position
     */
    public final void preloadAround(int pos) {
        // Returns when nothing is playing, there is no item list, or the fragment is not resumed.
        if (currentIndex == -1 || adapter == null
                || adapter.items == null || !isResumed) {
            return;
        }

        // Covers pos to pos+7, the current item included; with 20 items and pos 15 it visits 15 to
        // 19 and stops at 20, and a null entry also ends the loop.
        for (int i = 0; i < 8; i++) {
            int count = adapter.items.size();
            if (pos + i < count) {
                VideoEntity data = adapter.items.get(pos + i);
                if (data == null) {
                    break;
                }
                String videoUrl = data.videoUrl;
                String coverUrl = data.coverUrl;
                // Both listener methods return false, so Glide's own handling of the preload
                // target still runs in either case.
                Glide.with(App.instance)
                        .load(coverUrl)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                // Returning false hands the ready event on to the preload target,
                                // which then clears its request.
                                return false;
                            }
                        })
                        .preload();

                PreloadManager manager = cacheManager;
                boolean random = isRandomTab;
                // Already cached videos get no task; otherwise a new task replaces any earlier one
                // stored under the same URL in this tab's map.
                if (!manager.isCached(videoUrl)) {
                    PreloadTask task = new PreloadTask();
                    task.url = videoUrl;
                    task.position = pos + i;
                    task.proxyServer = manager.proxyServer;
                    (random ? manager.randomTasks : manager.latestTasks).put(videoUrl, task);
                    // When the tab's preload flag is off the task is only recorded, not started,
                    // and stays in the map until onDestroy.
                    if (random ? manager.randomPreloadEnabled : manager.latestPreloadEnabled) {
                        task.start(PreloadManager.executor);
                    }
                }
            } else {
                break;
            }
        }
    }

    @Override
    public void onLoadStarted() {
        // The null check covers calls that arrive before onViewCreated has found the views.
        if (listProgressBar != null) {
            refreshLayout.setRefreshing(false);
            listProgressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFailed() {
        if (rootView != null) {
            // The UI work is posted through rootView so it runs on the main thread; the
            // network-off panel stays hidden while player.A() is true and shows when there is no
            // player.
            rootView.post(() -> {
                refreshLayout.setRefreshing(false);
                listProgressBar.setVisibility(View.GONE);
                if (player != null && player.A()) {
                    networkOffLayout.setVisibility(View.GONE);
                } else {
                    networkOffLayout.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onLoadSucceeded(List<VideoEntity> videos) {
        if (rootView != null) {
            rootView.post(() -> {
                refreshLayout.setRefreshing(false);
                // Resetting currentIndex lets the next playVideoAt reload even the same position
                // after the list is replaced.
                currentIndex = -1;
                listProgressBar.setVisibility(View.GONE);
                adapter.setVideos(videos, false);
            });
        }
    }

    @Override
    public void onDataReady(List<VideoEntity> videos) {
        if (rootView != null) {
            rootView.post(() -> {
                // Passes true to setVideos where onLoadSucceeded passes false, and leaves
                // currentIndex and the progress views alone.
                adapter.setVideos(videos, true);
            });
        }
    }

    /**
     * Registered with the player in playVideoAt after each new source and removed with z before
     * the next one, so it reports on the current item.
     */
    public q0.a_2 playerListener = new q0.a_2() {

        @Override
        public void k(int playbackState) {
            // The first callback after each item switch logs video_play_success, and later
            // callbacks for the same item are ignored.
            if (lastPlayedIndex != currentIndex) {
                lastPlayedIndex = currentIndex;
                trackEvent(VideoListFragment.this, "video_play_success");
            }
        }

        @Override
        public void z(a0 error) {
            // Hides the spinner and shows the failure panel on the current item; that panel's
            // click listener, set in playVideoAt, retries the item.
            View itemView = layoutManager.findViewByPosition(currentIndex);
            if (itemView != null) {
                ViewGroup container = itemView.findViewById(R.id.rl_container);
                final ProgressBar loadingView = container.findViewById(R.id.pb_loading);
                LinearLayout failedLayout = container.findViewById(R.id.ll_load_failed);
                if (loadingView.isShown()) {
                    loadingView.setVisibility(View.GONE);
                }

                failedLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void f(boolean playWhenReady, int playbackState) {
            // Runs when the state is 3 and playWhenReady is true, and again each time that
            // combination is reported.
            if (playbackState == 3 && playWhenReady) {
                playerView.setScale(true);
                View itemView = layoutManager.findViewByPosition(currentIndex);
                if (itemView != null) {
                    ViewGroup container = itemView.findViewById(R.id.rl_container);
                    final ImageView coverView = container.findViewById(R.id.iv_cover);
                    final ProgressBar loadingView = container.findViewById(R.id.pb_loading);
                    ImageView playBtn = container.findViewById(R.id.iv_play);
                    playBtn.setVisibility(View.GONE);

                    // Cover and spinner are passed to ImageHideTimer with the two 200L arguments
                    // instead of being hidden directly here.
                    new ImageHideTimer(VideoListFragment.this, 200L, 200L, coverView, loadingView).start();
                }

                // The guide is rebuilt on each such ready state until showGuide is cleared by a
                // touch.
                if (showGuide && rootView != null) {
                    guideLayout = rootView.findViewById(R.id.ll_guide);
                    ImageView finger = rootView.findViewById(R.id.iv_finger);
                    fingerView = finger;
                    ObjectAnimator move= ObjectAnimator.ofFloat(finger, "translationY",
                            -200);
                    move.setRepeatCount(ObjectAnimator.INFINITE);
                    ObjectAnimator fade = ObjectAnimator.ofFloat(finger, "alpha",
                            1.0f, 0.1F);
                    fade.setRepeatCount(ObjectAnimator.INFINITE);
                    // A set started by an earlier ready state is stopped before it is replaced.
                    stopFingerAnimation(finger);
                    guideAnimatorSet = new AnimatorSet();
                    // AnimatorSet.setDuration applies 1200 ms to both children, so the move and
                    // fade repeat together without end.
                    guideAnimatorSet.setDuration(1200);
                    guideAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
                    guideAnimatorSet.playTogether(move, fade);
                    guideAnimatorSet.start();

                    guideLayout.setVisibility(View.VISIBLE);
                    guideLayout.setClickable(true);
                    guideLayout.setOnTouchListener((v, event) -> onGuideTouch(v, event));
                }
                // Logged on every qualifying ready state, so one item can log video_play_start
                // more than once.
                trackEvent(VideoListFragment.this, "video_play_start");

            }
        }
    };

    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the creating
     * thread, the main thread here.
     */
    public static class DownloadHandler extends Handler {
        /**
         * A weak reference keeps queued messages from holding a destroyed fragment; the cases that
         * need the fragment check for null.
         */
        public WeakReference<VideoListFragment> fragmentRef;
        public DownloadManager downloadManager;

        public DownloadHandler(VideoListFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
            downloadManager = (DownloadManager) App.instance
                    .getSystemService(Context.DOWNLOAD_SERVICE);
        }

        @Override
        public void handleMessage(Message msg) {
            // Every case reads obj as the VideoEntity the message is about; 1002 and 1005 are sent
            // empty and do not use it.
            VideoEntity destVideo = (VideoEntity) msg.obj;
            VideoListFragment fragment = fragmentRef.get();
            // Codes: 1000 start, 1001 poll, 1002 dismiss after 3 s, 1003 cancel, 1004 refresh
            // dialog, 1005 dismiss dialog, 1006 delete file.
            switch (msg.what) {
                case 1000:
                    if (destVideo == null) {
                        break;
                    }

                    // check if network connected
                    if (!AppUtils.isNetworkConnected(App.instance)) {
                        Toast.makeText(App.instance, R.string.download_try,
                                Toast.LENGTH_SHORT).show();
                        break;
                    }

                    // check if storage enough
                    long avail;
                    try {
                        File path = Environment.getExternalStorageDirectory();
                        StatFs statFs = new StatFs(path.getPath());
                        avail = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
                    } catch (Exception e) {
                        e.printStackTrace();
                        avail = -1L;
                    }

                    // 104857600 is 100 × 1024 × 1024 bytes; the check fails on errors too, since
                    // avail is -1, and for example 20000 free blocks of 4096 bytes give
                    // 81,920,000, below the limit.
                    if (avail <= 104857600L) {
                        Toast.makeText(App.instance,
                                R.string.storage_not_enough, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    }

                    String videoUrl = destVideo.videoUrl;
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(videoUrl));
                    request.allowScanningByMediaScanner();
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
                            | DownloadManager.Request.NETWORK_MOBILE);
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                    // The file goes to DCIM as videoId.mp4, the same path deleteDownloadFile
                    // removes.
                    request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DCIM, destVideo.videoId + ".mp4");

                    if (downloadManager != null) {
                        // Progress fields are reset before enqueue so a repeat download of the
                        // same entity starts from 0; downloadId is kept for polling and removal.
                        destVideo.downloadProgress = 0;
                        destVideo.fileUri = null;
                        destVideo.isCanceled = false;
                        destVideo.downloadId = downloadManager.enqueue(request);

                        // Starts the poll cycle for the new download id.
                        Message downloadProgressUpdater = obtainMessage(1001);
                        downloadProgressUpdater.obj = destVideo;
                        sendMessage(downloadProgressUpdater);
                    }
                    break;
                case 1001:
                    if (destVideo == null || downloadManager == null) {
                        break;
                    }

                    // Losing the network mid-download dismisses the dialog, marks the entity
                    // canceled so 1004 ignores it, and sends 1003 to remove the download.
                    if (!AppUtils.isNetworkConnected(App.instance)) {
                        Toast.makeText(App.instance, R.string.download_try,
                                Toast.LENGTH_SHORT).show();
                        sendEmptyMessage(1005);

                        // cancel current downloading task
                        destVideo.isCanceled = true;
                        Message downloadCanceler = obtainMessage(1003);
                        downloadCanceler.obj = destVideo;
                        sendMessage(downloadCanceler);
                        break;
                    }
                    // The query and download id go to a DownloadProgressPoller that runs on the
                    // app executor instead of the handler's thread.
                    long downloadId = destVideo.downloadId;
                    DownloadManager.Query query = new DownloadManager.Query();
                    App app = App.instance;
                    DownloadProgressPoller poller = new DownloadProgressPoller(this, query, downloadId, destVideo);
                    if (app.executor == null) {
                        app.executor = AsyncTask.THREAD_POOL_EXECUTOR;
                    }
                    app.executor.execute(poller);
                    break;
                case 1002:
                    // Sends 1005 after a 3000 ms delay.
                    sendEmptyMessageDelayed(1005, 3000);
                    break;
                case 1003:
                    if (downloadManager != null) {
                        // DownloadManager.remove stops the download and deletes any file it has
                        // written for that id.
                        downloadManager.remove(destVideo.downloadId);
                    }

                    // remove all download task update message
                    removeMessages(1001);
                    Message deleteDownloadFile = obtainMessage(1006);
                    deleteDownloadFile.obj = destVideo;
                    sendMessage(deleteDownloadFile);
                    break;
                case 1004: {
                    // Returns rather than breaks when the fragment is gone; there is no dialog to
                    // update.
                    if (fragment == null) {
                        return;
                    }

                    if (destVideo == null || destVideo.isCanceled) {
                        break;
                    }

                    // build the progress dialog if not built yet
                    if (fragment.downloadDialog == null) {
                        // The cancel and share listeners are bound to the entity of the download
                        // that first builds the dialog.
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                        View dialogView = LayoutInflater.from(App.instance)
                                .inflate(R.layout.dialog_download, null);
                        dialogView.findViewById(R.id.tv_cancel)
                                .setOnClickListener(new CancelDownloadClickListener(fragment, destVideo));
                        dialogView.findViewById(R.id.ll_share)
                                .setOnClickListener(new WhatsAppShareClickListener(fragment, destVideo));
                        builder.setView(dialogView);
                        builder.setCancelable(false);
                        fragment.downloadDialog = builder.create();
                    }
                    // show is called on every 1004 message, so the dialog reappears on each
                    // progress update.
                    fragment.downloadDialog.show();
                    int downloadProgress = destVideo.downloadProgress;
                    ProgressBar progressBar = fragment.downloadDialog.findViewById(R.id.pb_download);
                    if (progressBar != null) {
                        progressBar.setProgress(downloadProgress);
                    }
                    TextView titleView = fragment.downloadDialog.findViewById(R.id.tv_title);
                    TextView cancelView = fragment.downloadDialog.findViewById(R.id.tv_cancel);
                    LinearLayout shareLayout = fragment.downloadDialog.findViewById(R.id.ll_share);
                    // Progress 100 marks the download finished: the dialog becomes cancelable, the
                    // title changes, cancel hides, share appears, and the success event is logged
                    // for each 1004 message at 100.
                    boolean finished = downloadProgress == 100;
                    fragment.downloadDialog.setCancelable(finished);
                    if (titleView != null) {
                        titleView.setText(fragment.getString(finished ? R.string.downloaded
                                : R.string.downloading));
                    }
                    if (cancelView != null) {
                        cancelView.setVisibility(finished ? View.GONE : View.VISIBLE);
                    }
                    if (shareLayout != null) {
                        shareLayout.setVisibility(!finished ? View.GONE : View.VISIBLE);
                    }
                    if (finished) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("video_id", destVideo.videoId);
                        Analytics.logEventParams("video_click_download_success", params);
                    }
                    break;
                }
                case 1005:
                    if (fragment == null) {
                        break;
                    }

                    // Nulling the field makes the next 1004 build a fresh dialog bound to its own
                    // entity.
                    if (fragment.downloadDialog != null) {
                        fragment.downloadDialog.dismiss();
                        fragment.downloadDialog = null;
                    }
                    break;
                case 1006:
                    deleteDownloadFile(destVideo);
                    break;
                default:
                    break;
            }
        }

        /**
         * Deletes DCIM/videoId.mp4 if it is a regular file and then its MediaStore row; every
         * exception, including a null video, is caught and printed.
         */
        private void deleteDownloadFile(VideoEntity video) {
            try {
                File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                if (directory != null) {
                    File saveFile = new File(directory, video.videoId + ".mp4");
                    if (saveFile.exists() && saveFile.isFile()) {
                        saveFile.delete();

                        ContentResolver resolver = App.instance.getContentResolver();
                        try {
                            String canonicalPath = null;
                            try {
                                canonicalPath = saveFile.getCanonicalPath();
                            } catch (IOException e) {
                                canonicalPath = saveFile.getAbsolutePath();
                            }
                            // The row is matched on the DATA column by canonical path, falling
                            // back to the absolute path if getCanonicalPath throws.
                            final Uri uri = MediaStore.Files.getContentUri("external");
                            final int result = resolver.delete(uri,
                                    MediaStore.Files.FileColumns.DATA + "=?",
                                    new String[]{canonicalPath});
                            // When no row matched and the absolute path differs from the canonical
                            // one, a second delete tries the absolute path.
                            if (result == 0) {
                                String absolutePath = saveFile.getAbsolutePath();
                                if (!absolutePath.equals(canonicalPath)) {
                                    resolver.delete(uri,
                                            MediaStore.Files.FileColumns.DATA + "=?",
                                            new String[]{absolutePath});
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the guide, stops its animation and persists false under the key onResume reads;
     * returning true consumes the touch.
     */
    public boolean onGuideTouch(View v, MotionEvent event) {
        guideLayout.setVisibility(View.GONE);
        stopFingerAnimation(fingerView);
        showGuide = false;
        // Both the in-memory flag and the stored key are cleared, so the current session and later
        // resumes both skip the guide.
        AppUtils.putBoolean(App.instance, "key_need_show_guide", false);
        return true;
    }

    /**
     * Safe to call before any set exists; clearAnimation stops view animations and the set is
     * cancelled, ended and stripped of listeners.
     */
    public final void stopFingerAnimation(View view) {
        if (view != null) {
            view.clearAnimation();
        }

        // cancel followed by end leaves the animated properties at their end values rather than
        // mid-animation.
        if (guideAnimatorSet != null) {
            guideAnimatorSet.cancel();
            guideAnimatorSet.end();
            guideAnimatorSet.removeAllListeners();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the network-off panel registers this fragment as click listener; a click hides it
        // and starts another async fetch.
        if (v.getId() == R.id.ll_network_off) {
            networkOffLayout.setVisibility(View.GONE);
            videoModel.fetchVideosAsync(isRandomTab);
        }
    }
}
