/*
 * Implements the config listener callbacks for a download started from the list item at one
 * position. deliverEntity clears the fragment's downloadPending flag and posts the item at that
 * position to the fragment's handler as message 1000. clearBusy only clears the flag.
 */
package app.share;

import android.os.Message;

import app.share.core.config.ConfigHolder;

import com.prirara.video.entity.VideoEntity;

public class DownloadTaskCallback implements ConfigHolder.ConfigListener {
    public final VideoListFragment owner;
    public final int position;

    public DownloadTaskCallback(VideoListFragment videoListFragment, int position) {
        this.owner = videoListFragment;
        this.position = position;
    }

    public void deliverEntity() {
        owner.downloadPending = false;
        VideoEntity videoEntity = owner.adapter.items.get(position);
        Message obtainMessage = owner.handler.obtainMessage(1000);
        obtainMessage.obj = videoEntity;
        owner.handler.sendMessage(obtainMessage);
    }

    public void clearBusy() {
        owner.downloadPending = false;
    }
}
