/*
 * Holds one video's id, media URLs, favourite state, download state and played flag; it is
 * Serializable, and Gson stores lists of it as JSON when the activity caches the tabs.
 */
package com.prirara.video.entity;

import android.net.Uri;

import java.io.Serializable;

public class VideoEntity implements Serializable {

    public static final long serialVersionUID = -671958543348052007L;

    public String videoId;

    public String videoUrl;

    public String coverUrl;

    /**
     * Set by DataManager.loadVideos from the saved favourites or, failing that, a random value
     * from 1000 to 99999.
     */
    public long favoriteCount;

    public boolean isFavorite;

    public long downloadId;

    public int downloadProgress;

    public boolean isCanceled;

    public Uri fileUri;

    /**
     * Entries with this set are dropped from the shared lists and from the cache when
     * PlayListActivity is destroyed.
     */
    public boolean isPlayed;

    @Override
    public String toString() {
        return "VideoEntity{" +
                "videoId='" + videoId + '\'' +
                ", videoUrl='" + videoUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", favoriteCount=" + favoriteCount +
                ", isFavorite=" + isFavorite +
                ", downloadId=" + downloadId +
                ", downloadProgress=" + downloadProgress +
                ", fileUri=" + fileUri +
                ", isPlayed=" + isPlayed +
                '}';
    }
}
