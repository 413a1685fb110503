/*
 * Keeps one lazily created store of the random and latest video lists and a map of favourite
 * counts by video id. Each is restored from stored JSON strings when the store is built.
 * loadVideos turns a JSON array of ids into entities and either replaces or extends one list, and
 * formatCount shortens large counts for display.
 */
package com.prirara.video.model;

import android.text.TextUtils;

import c.c.a.b.m1.AppUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.prirara.video.App;
import com.prirara.video.entity.VideoEntity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.json.JSONArray;
import org.json.JSONException;

public class DataManager {

    public static DataManager sDataManager;

    public List<VideoEntity> mRandomDatas;

    public List<VideoEntity> mLatestDatas;

    public Map<String, Long> mFavoriteDatas;

    public DataManager() {
        // App.instance must already be set by App.onCreate; a missing or empty stored string
        // yields an empty collection instead of a parse.
        String favoriteJson = AppUtils.getString(App.instance, "key_data_favorite", "");
        if (TextUtils.isEmpty(favoriteJson)) {
            mFavoriteDatas = new HashMap<>();
        } else {
            Gson jsonSerializer = new Gson();
            mFavoriteDatas = jsonSerializer.fromJson(favoriteJson, new TypeToken<Map<String, Long>>() {
            }.getType());
        }
        String randomJson = AppUtils.getString(App.instance, "key_data_random", "");
        if (TextUtils.isEmpty(randomJson)) {
            mRandomDatas = new ArrayList<>();
        } else {
            Gson jsonSerializer = new Gson();
            mRandomDatas = jsonSerializer.fromJson(randomJson, new TypeToken<List<VideoEntity>>() {
            }.getType());
        }
        String latestJson = AppUtils.getString(App.instance, "key_data_latest", "");
        if (TextUtils.isEmpty(latestJson)) {
            mLatestDatas = new ArrayList<>();
        } else {
            Gson jsonSerializer = new Gson();
            mLatestDatas = jsonSerializer.fromJson(latestJson, new TypeToken<List<VideoEntity>>() {
            }.getType());
        }
    }

    /**
     * The null check is repeated inside the lock so two threads racing here still build only one
     * store.
     */
    public static DataManager getInstance() {
        if (sDataManager == null) {
            synchronized (DataManager.class) {
                if (sDataManager == null) {
                    sDataManager = new DataManager();
                }
            }
        }
        return sDataManager;
    }

    public void loadVideos(String json, boolean append, boolean random) {
        // Null or empty input returns early and leaves both lists untouched.
        if (TextUtils.isEmpty(json))
            return;
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(json);
            // Unless appending, the list is cleared. A response that is not a JSON array throws
            // first, so the old entries survive.
            if (!append) {
                if (random) {
                    mRandomDatas.clear();
                } else {
                    mLatestDatas.clear();
                }
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each array element is read as a string id, and the cover and video addresses are
                // fixed prefixes with that id and a .jpg or .mp4 suffix appended.
                String tid = jsonArray.optString(i);
                VideoEntity videoEntity = new VideoEntity();
                String coverUrl = "https://tiktok.fail/thumbs/jpg/" + tid + ".jpg";
                String videoUrl = "https://v.tiktok.fail/" + tid + ".mp4";
                videoEntity.videoId = tid;
                videoEntity.coverUrl = coverUrl;
                videoEntity.videoUrl = videoUrl;
                // A favourite id keeps its stored count; an id with a null stored count or none at
                // all gets a random count from 1000 to 99999, so those numbers change on every
                // load.
                if (mFavoriteDatas.containsKey(tid)) {
                    videoEntity.isFavorite = true;
                    Long favoriteCount = mFavoriteDatas.get(tid);
                    if (favoriteCount != null) {
                        videoEntity.favoriteCount = favoriteCount;
                    } else {
                        videoEntity.favoriteCount = ThreadLocalRandom.current().nextLong(1000, 100000);
                    }
                } else {
                    videoEntity.favoriteCount = ThreadLocalRandom.current().nextLong(1000, 100000);
                }
                // No duplicate check is made: with append true, an id already in the list is added
                // again.
                if (random)
                    mRandomDatas.add(videoEntity);
                else {
                    mLatestDatas.add(videoEntity);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts under 10000, including negatives, print as digits; larger ones are divided by 10000
     * and printed with at most one decimal plus w, so 12345 gives 1.2w and 10000 gives 1w.
     */
    public String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        DecimalFormat decimalFormat = new DecimalFormat("0.#");
        float f = count / 10000f;
        return decimalFormat.format(f) + "w";
    }
}
