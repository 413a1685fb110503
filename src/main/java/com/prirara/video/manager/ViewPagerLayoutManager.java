/*
 * Turns a vertical RecyclerView into a one-page-at-a-time video pager. It records the latest
 * scroll delta, and a child attach/detach listener uses its sign to set the host fragment's
 * scrolledBack flag and show its cover image. When scrolling starts or stops, onScrollStateChanged
 * cancels or starts the fragment's preload tasks for the current tab, and on stop it plays the
 * snapped position. pageHost must be set from outside and must be a ViewHostListener; while it is
 * null the preload and playback steps are skipped.
 */
package com.prirara.video.manager;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.share.VideoListFragment;
import app.share.ViewHostListener;
import app.share.analytics.Analytics;
import c.d.a.host.PageHost;
import app.preload.PreloadManager;
import app.preload.PreloadTask;

import java.util.Map;

public class ViewPagerLayoutManager extends LinearLayoutManager {

    public PagerSnapHelper snapHelper;
    public RecyclerView recyclerView;
    public PageHost pageHost;
    /**
     * Last delta passed to either scroll method, positive when moving toward later positions; the
     * detach listener reads only its sign.
     */
    public int scrollDy;

    public ViewPagerLayoutManager(Context context) {
        // Orientation 1 is vertical, and the layout is not reversed.
        super(context, 1, false);
        snapHelper = new PagerSnapHelper();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDy = dx;
        return super.scrollHorizontallyBy(dx, recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        scrollDy = dy;

        return super.scrollVerticallyBy(dy, recycler, state);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    /**
     * The snap helper makes each fling land on one full page.
     */
    @Override
    public void onAttachedToWindow(RecyclerView view) {
        // The attach-state listener is registered here, so the playback and scroll direction logic
        // only runs once a RecyclerView is attached.
        snapHelper.attachToRecyclerView(view);
        recyclerView = view;
        view.addOnChildAttachStateChangeListener(scrollListener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (pageHost != null) {
            // A PageHost of any other type fails this cast with ClassCastException.
            VideoListFragment hostView = ((ViewHostListener) pageHost).owner;
            PreloadManager cacheManager = hostView.cacheManager;
            int currentIndex = hostView.currentIndex;
            boolean scrolledBack = hostView.scrolledBack;
            boolean isRandomTab = hostView.isRandomTab;
            // State 0 is RecyclerView.SCROLL_STATE_IDLE; 1 (dragging) and 2 (settling) both take
            // the else branch.
            if (state == 0) {
                // Scrolling stopped: start preload tasks that are not cached yet
                if (isRandomTab) {
                    cacheManager.randomPreloadEnabled = true;
                } else {
                    cacheManager.latestPreloadEnabled = true;
                }
                for (Map.Entry<String, PreloadTask> entry : (isRandomTab ? cacheManager.randomTasks : cacheManager.latestTasks).entrySet()) {
                    PreloadTask task = entry.getValue();
                    int position = task.position;
                    // Which side of currentIndex gets preloaded depends on scrolledBack, which the
                    // detach listener sets from the scroll direction.
                    if (scrolledBack ? position < currentIndex && !cacheManager.isCached(task.url)
                            : position > currentIndex && !cacheManager.isCached(task.url)) {
                        // Example: with currentIndex 5 while moving forward, uncached tasks at
                        // positions 6 and 7 start and one at 4 does not.
                        task.start(PreloadManager.executor);
                    }
                }
            } else {
                // Scrolling: cancel preload tasks
                if (isRandomTab) {
                    cacheManager.randomPreloadEnabled = false;
                } else {
                    cacheManager.latestPreloadEnabled = false;
                }
                for (Map.Entry<String, PreloadTask> entry : (isRandomTab ? cacheManager.randomTasks : cacheManager.latestTasks).entrySet()) {
                    PreloadTask task = entry.getValue();
                    int position = task.position;
                    // With currentIndex 5 while moving forward, tasks at 5 and below are cancelled
                    // while those ahead keep running; moving back mirrors this.
                    if (scrolledBack ? position >= currentIndex : position <= currentIndex) {
                        task.cancel();
                    }
                }
            }
        }
        View snapView;
        int p = 0;
        switch (state) {
            case 0: // idle
                View currentView = snapHelper.findSnapView(this);
                if (currentView == null) {
                    return;
                }
                p = getPosition(currentView);
                // Playback waits until exactly one child is attached, so it starts only once the
                // snap leaves a single page in place; each such play also logs video_swipe_up.
                if (pageHost != null && getChildCount() == 1) {
                    ViewHostListener pageHost = (ViewHostListener) this.pageHost;
                    pageHost.owner.playVideoAt(p);
                    Analytics.logEvent("video_swipe_up");
                }
                break;
            case 1: // dragging
                snapView = snapHelper.findSnapView(this);
                if (snapView == null) {
                    return;
                }
                getPosition(snapView);
                break;
            case 2: // settling
                snapView = snapHelper.findSnapView(this);
                if (snapView == null) {
                    return;
                }
                getPosition(snapView);
                break;
        }
    }

    public RecyclerView.OnChildAttachStateChangeListener scrollListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Plays the fragment's pendingIndex, not the attached view's position, and only when
            // this attach leaves a single child.
            if (pageHost == null || getChildCount() != 1)
                return;
            ViewHostListener pageHost = (ViewHostListener) ViewPagerLayoutManager.this.pageHost;
            VideoListFragment hostView = pageHost.owner;
            hostView.playVideoAt(hostView.pendingIndex);
        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            // A non-negative delta clears scrolledBack and a negative one sets it; the
            // cover is shown both ways to hide the old frame.
            if (scrollDy >= 0) {
                if (pageHost == null)
                    return;
                getPosition(view);
                ViewHostListener pageHost = (ViewHostListener) ViewPagerLayoutManager.this.pageHost;
                VideoListFragment hostView = pageHost.owner;
                hostView.scrolledBack = false;
                ImageView coverImage = hostView.coverImage;
                if (coverImage != null) {
                    coverImage.setVisibility(View.VISIBLE);
                }
            } else {
                if (pageHost == null)
                    return;
                getPosition(view);
                ViewHostListener pageHost = (ViewHostListener) ViewPagerLayoutManager.this.pageHost;
                VideoListFragment hostView = pageHost.owner;
                hostView.scrolledBack = true;
                ImageView coverImage = hostView.coverImage;
                if (coverImage != null) {
                    coverImage.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
