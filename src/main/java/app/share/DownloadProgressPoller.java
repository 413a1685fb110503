package app.share;

import android.app.DownloadManager;
import android.database.Cursor;
import android.os.Message;

import com.prirara.video.entity.VideoEntity;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Polls DownloadManager once per run and reposts itself through message 1001 every 500 ms until
 * progress reaches 100.
 */
public class DownloadProgressPoller implements Runnable {
    public final VideoEntity entity;
    public final DownloadManager.Query query;
    public final VideoListFragment.DownloadHandler handler;
    public final long downloadId;

    public DownloadProgressPoller(VideoListFragment.DownloadHandler downloadHandler, DownloadManager.Query query, long j, VideoEntity videoEntity) {
        this.handler = downloadHandler;
        this.query = query;
        this.downloadId = j;
        this.entity = videoEntity;
    }

    @Override
    public void run() {
        int i;
        Cursor query2 = this.handler.downloadManager.query(this.query.setFilterById(this.downloadId));
        // A null or empty cursor ends polling without sending any message; an empty one is closed.
        if (query2 != null && query2.moveToFirst()) {
            // On success the file URI is stored and progress is set to 100.
            if (query2.getInt(query2.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                this.entity.fileUri = this.handler.downloadManager.getUriForDownloadedFile(this.entity.downloadId);
                i = 100;
            } else {
                // Percent of bytes done, e.g. 300 of 1200 gives 25. A total_size of 0 throws an
                // ArithmeticException.
                i = (int) ((query2.getLong(query2.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100) / query2.getLong(query2.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
            }
            query2.close();
            // Below 80% the shown progress advances by a random step instead of the real value,
            // staying below 80
            if (i < 80) {
                i = Math.min(this.entity.downloadProgress + ThreadLocalRandom.current().nextInt(10, 20), 79);
            } else {
                // From 80% on the real value is used, but it never drops below what is already
                // shown.
                i = Math.max(this.entity.downloadProgress, i);
            }
            // The value is clamped to 100; reaching 100 stops polling.
            int min = Math.min(i, 100);
            this.entity.downloadProgress = min;
            Message obtainMessage = this.handler.obtainMessage(1004);
            obtainMessage.obj = this.entity;
            this.handler.sendMessage(obtainMessage);
            // At 100, message 1002 is sent and no further poll is scheduled.
            if (min == 100) {
                this.handler.sendEmptyMessage(1002);
                return;
            }
            Message obtainMessage2 = this.handler.obtainMessage(1001);
            obtainMessage2.obj = this.entity;
            this.handler.sendMessageDelayed(obtainMessage2, 500);
        } else if (query2 != null) {
            query2.close();
        }
    }
}
