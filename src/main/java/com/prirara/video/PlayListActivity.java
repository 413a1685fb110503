/*
 * Shows two video tabs, random and latest, in a pager and restyles the tab labels when the user
 * switches between them. onResume hides the splash view after a delay that is shorter when random
 * entries are already loaded. onDestroy prunes played entries from the shared DataManager lists.
 * It then saves up to 32 unplayed entries per tab as JSON, under the keys that DataManager's
 * constructor reads back on the next start.
 */
package com.prirara.video;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import c.c.a.b.m1.AppUtils;
import com.google.gson.Gson;

import app.share.analytics.DisplayUtils;
import app.video.TabPagerAdapter;

import com.prirara.video.entity.VideoEntity;
import com.prirara.video.model.DataManager;
import com.prirara.video.view.YtbViewPager;
import com.twittok.video.R;

import java.util.ArrayList;
import java.util.List;

public class PlayListActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView randomTab;

    public TextView latestTab;

    /**
     * Pager position of the selected tab: 0 for random, 1 for latest; onClick compares against it
     * to ignore taps on the tab already shown.
     */
    public int currentTab = 0;

    public YtbViewPager viewPager;

    public TabPagerAdapter adapter;

    public View splashView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_list);
        this.splashView = findViewById(R.id.fl_splash);
        this.viewPager = findViewById(R.id.view_pager);
        adapter = new TabPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(2);
        this.randomTab = findViewById(R.id.tv_random);
        this.latestTab = findViewById(R.id.tv_latest);
        this.randomTab.setOnClickListener(this);
        this.latestTab.setOnClickListener(this);
        // Starts on the random tab, which also sets currentTab to 0 before any click arrives.
        selectTab(randomTab, latestTab, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The manager is a singleton that outlives this activity, so the removals below change the
        // lists later screens see, not only what gets saved.
        DataManager manager = DataManager.getInstance();
        List<VideoEntity> unplayedRandomList = new ArrayList<>();
        List<VideoEntity> playedRandomList = new ArrayList<>();
        if (manager.mRandomDatas != null) {
            for (VideoEntity videoEntity : manager.mRandomDatas) {
                if (!videoEntity.isPlayed) {
                    unplayedRandomList.add(videoEntity);
                } else {
                    playedRandomList.add(videoEntity);
                }
            }
        }
        // When mRandomDatas is null the played list stays empty, so this size check also keeps
        // removeAll off a null list; the same holds for the latest list below.
        if (playedRandomList.size() > 0) {
            manager.mRandomDatas.removeAll(playedRandomList);
        }
        List<VideoEntity> unplayedLatestList = new ArrayList<>();
        List<VideoEntity> playedLatestList = new ArrayList<>();
        if (manager.mLatestDatas != null) {
            for (VideoEntity videoEntity : manager.mLatestDatas) {
                if (!videoEntity.isPlayed) {
                    unplayedLatestList.add(videoEntity);
                } else {
                    playedLatestList.add(videoEntity);
                }
            }
        }
        if (playedLatestList.size() > 0) {
            manager.mLatestDatas.removeAll(playedLatestList);
        }
        // Cache at most 32 unplayed entries per tab; a tab whose entries were all played stores an
        // empty list, so played ones do not come back
        if (manager.mRandomDatas != null) {
            List<VideoEntity> cacheList = unplayedRandomList;
            if (unplayedRandomList.size() > 32) {
                // subList is a view over the unplayed list that Gson reads right away; with 50
                // unplayed entries the first 32 are saved and the other 18 are left out of the
                // cache while staying in memory.
                cacheList = unplayedRandomList.subList(0, 32);
            }
            Gson jsonSerializer = new Gson();
            String json = jsonSerializer.toJson(cacheList);
            AppUtils.putString(App.instance, "key_data_random", json, false);
        }
        if (manager.mLatestDatas != null) {
            List<VideoEntity> cacheList = unplayedLatestList;
            if (unplayedLatestList.size() > 32) {
                cacheList = unplayedLatestList.subList(0, 32);
            }
            Gson jsonSerializer = new Gson();
            String json = jsonSerializer.toJson(cacheList);
            AppUtils.putString(App.instance, "key_data_latest", json, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The delay is 500 ms when the random list already has entries, for example restored from
        // the cache, and 2000 ms otherwise; the runnable rechecks splashView because it runs after
        // that delay.
        splashView.postDelayed(() -> {
            if (PlayListActivity.this.splashView != null) {
                PlayListActivity.this.splashView.setVisibility(View.GONE);
            }
        }, (DataManager.getInstance().mRandomDatas != null && DataManager.getInstance().mRandomDatas.size() > 0) ? 500 : 2000);
    }

    /**
     * The selected label gets full opacity, 16dp text and 10dp bottom padding, and the other gets
     * 0.6 opacity, 14dp text and 6dp padding. The pager then smooth-scrolls to the given position,
     * so position must be that tab's page index.
     */
    public final void selectTab(TextView tabToSelect, TextView tabToUnselect, int position) {
        currentTab = position;
        tabToSelect.setAlpha(1f);
        tabToSelect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
        tabToSelect.setPadding(0, 0, 0, DisplayUtils.dpToPx(this, 10));
        tabToUnselect.setAlpha(0.6f);
        tabToUnselect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        tabToUnselect.setPadding(0, 0, 0, DisplayUtils.dpToPx(this, 6));
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_latest:
                if (1 != currentTab) {
                    selectTab(latestTab, randomTab, 1);
                }
                break;
            case R.id.tv_random:
                if (currentTab != 0) {
                    selectTab(randomTab, latestTab, 0);
                }
                break;
        }
    }

    /**
     * Only delegates to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }
}
