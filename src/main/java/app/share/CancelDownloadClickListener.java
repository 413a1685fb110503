package app.share;

import android.os.Message;
import android.view.View;

import app.share.analytics.Analytics;

import com.prirara.video.entity.VideoEntity;

import java.util.HashMap;

public class CancelDownloadClickListener implements View.OnClickListener {
    public final VideoListFragment owner;
    public final VideoEntity entity;

    public CancelDownloadClickListener(VideoListFragment videoListFragment, VideoEntity videoEntity) {
        this.owner = videoListFragment;
        this.entity = videoEntity;
    }

    @Override
    public void onClick(View view) {
        // Drops the dialog as 1005 does, marks the downloading item canceled and stops the polling
        // chain by removing pending 1001 messages, then sends 1003 one second later.
        owner.downloadDialog.dismiss();
        owner.downloadDialog = null;
        entity.isCanceled = true;
        owner.handler.removeMessages(1001);
        Message obtainMessage = owner.handler.obtainMessage(1003);
        obtainMessage.obj = entity;
        owner.handler.sendMessageDelayed(obtainMessage, 1000);
        HashMap<String, String> hashMap = new HashMap<>();
        // The event names the downloading item, whichever item is current now.
        hashMap.put("video_id", entity.videoId);
        Analytics.logEventParams("video_click_download_cancel", hashMap);
    }
}
