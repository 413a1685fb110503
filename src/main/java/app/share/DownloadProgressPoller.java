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

    public DownloadProgressPoller(VideoListFragment.DownloadHandler downloadHandler, DownloadManager.Query query, long downloadId, VideoEntity videoEntity) {
        this.handler = downloadHandler;
        this.query = query;
        this.downloadId = downloadId;
        this.entity = videoEntity;
    }

    @Override
    public void run() {
        int progress;
        Cursor cursor = this.handler.downloadManager.query(this.query.setFilterById(this.downloadId));
        // A null or empty cursor ends polling without sending any message; an empty one is closed.
        if (cursor != null && cursor.moveToFirst()) {
            // On success the file URI is stored and progress is set to 100.
            if (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    == DownloadManager.STATUS_SUCCESSFUL) {
                this.entity.fileUri = this.handler.downloadManager.getUriForDownloadedFile(this.entity.downloadId);
                progress = 100;
            } else {
                // Percent of bytes done, e.g. 300 of 1200 gives 25. A total_size of 0 throws an
                // ArithmeticException.
                progress = (int) ((cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100)
                        / cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES)));
            }
            cursor.close();
            // Below 80% the shown progress advances by a random step instead of the real value,
            // staying below 80
            if (progress < 80) {
                progress = Math.min(this.entity.downloadProgress + ThreadLocalRandom.current().nextInt(10, 20), 79);
            } else {
                // From 80% on the real value is used, but it never drops below what is already
                // shown.
                progress = Math.max(this.entity.downloadProgress, progress);
            }
            // The value is clamped to 100; reaching 100 stops polling.
            int min = Math.min(progress, 100);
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
        } else if (cursor != null) {
            cursor.close();
        }
    }
}
