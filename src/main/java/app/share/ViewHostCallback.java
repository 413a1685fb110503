/*
 * Holds the list fragment as VideoAdapter's share listener and adds no methods.
 */
package app.share;

import app.video.VideoAdapter;

public class ViewHostCallback implements VideoAdapter.VideoShareListener {
    public final VideoListFragment owner;

    public ViewHostCallback(VideoListFragment videoListFragment) {
        this.owner = videoListFragment;
    }
}
