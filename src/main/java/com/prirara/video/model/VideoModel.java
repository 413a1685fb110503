/*
 * Downloads lists of video ids from the random or recent endpoint and hands them to DataManager.
 * fetchVideosAsync checks connectivity and reports the start. It then runs fetchVideosInternal on
 * a background executor, which replaces the tab's list and reports success or failure. fetchVideos
 * instead appends to the list on the calling thread and passes on only the entries it added.
 */
package com.prirara.video.model;

import android.os.AsyncTask;

import c.c.a.b.m1.AppUtils;

import com.prirara.video.App;
import com.prirara.video.entity.VideoEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class VideoModel {

    /**
     * onLoadStarted fires on the thread that calls fetchVideosAsync; the other callbacks fire on
     * whichever thread ran the fetch, the executor's worker for the async path.
     */
    public interface OnLoadDataCallback {

        void onLoadStarted();

        void onLoadFailed();

        void onLoadSucceeded(List<VideoEntity> list);

        void onDataReady(List<VideoEntity> list);
    }

    public static final String URL_RANDOM = "https://tiktok.fail/api/random";

    public static final String URL_LATEST = "https://tiktok.fail/api/recent";

    /**
     * 8000 ms, used for both connecting and reading.
     */
    public static final int HTTP_TIMEOUT_MS = 8 * 1000;

    public OnLoadDataCallback mOnLoadDataCallback;

    public VideoModel(OnLoadDataCallback listener) {
        this.mOnLoadDataCallback = listener;
    }

    /**
     * Blocks on the network, so it must run off the main thread, where Android rejects network
     * calls.
     */
    public void fetchVideos(boolean random) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(random ? URL_RANDOM : URL_LATEST).openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_TIMEOUT_MS);
            if (conn.getResponseCode() == 200) {
                String rsp = readStream(conn.getInputStream());
                // Passing append=true keeps the current list and appends the fetched ids after
                // it, and no failure callback is made on a non-200 response or an IOException.
                // Only the entries that this load appended are handed on.
                List<VideoEntity> list = random ? DataManager.getInstance().mRandomDatas
                        : DataManager.getInstance().mLatestDatas;
                // Example: 10 entries before and 20 ids in the response give subList(10, 30), so
                // 20 new entries; a body that is not a JSON array adds nothing, and an empty list
                // is passed on.
                int before = list.size();
                DataManager.getInstance().loadVideos(rsp, true, random);
                if (mOnLoadDataCallback != null)
                    mOnLoadDataCallback.onDataReady(new ArrayList<>(list.subList(before, list.size())));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void fetchVideosInternal(boolean random) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(random ? URL_RANDOM : URL_LATEST).openConnection();
            conn.setConnectTimeout(HTTP_TIMEOUT_MS);
            conn.setReadTimeout(HTTP_TIMEOUT_MS);
            if (conn.getResponseCode() == 200) {
                String rsp = readStream(conn.getInputStream());
                // Passing append=false clears the tab's list before the fetched ids are added, so
                // onLoadSucceeded receives only the fresh page, as a copy that later fetches leave
                // alone.
                DataManager.getInstance().loadVideos(rsp, false, random);
                // A body that is not a JSON array leaves the old list in place, and
                // onLoadSucceeded still fires with a copy of it.
                if (mOnLoadDataCallback != null)
                    mOnLoadDataCallback.onLoadSucceeded(new ArrayList<>(random ? DataManager.getInstance().mRandomDatas
                            : DataManager.getInstance().mLatestDatas));
            } else {
                if (mOnLoadDataCallback != null) {
                    mOnLoadDataCallback.onLoadFailed();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            if (mOnLoadDataCallback != null) {
                mOnLoadDataCallback.onLoadFailed();
            }
        }
    }

    /**
     * Reports failure right away when AppUtils.isNetworkConnected finds no connection; otherwise it
     * runs the fetch on the app executor, which is created lazily from AsyncTask's pool.
     */
    public void fetchVideosAsync(boolean random) {
        if (!AppUtils.isNetworkConnected(App.instance)) {
            if (mOnLoadDataCallback != null)
                mOnLoadDataCallback.onLoadFailed();
            return;
        }
        if (mOnLoadDataCallback != null)
            mOnLoadDataCallback.onLoadStarted();
        App app = App.instance;
        Runnable runnable = () -> fetchVideosInternal(random);
        // The executor field on App is shared, so the first call fixes it for later ones.
        if (app.executor == null) {
            app.executor = AsyncTask.THREAD_POOL_EXECUTOR;
        }
        app.executor.execute(runnable);
    }

    /**
     * Lines are joined with no separator and decoded with the platform default charset; a read
     * error is logged and what was read so far is returned. Closing the reader also closes the
     * connection's input stream.
     */
    public final String readStream(InputStream in) {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }
}
