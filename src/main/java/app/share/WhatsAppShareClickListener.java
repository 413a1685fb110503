/*
 * Handles a tap on the download dialog's share button. It closes the dialog and sends the
 * downloaded video to the com.whatsapp package as video/mp4. The stream is entity.fileUri, which
 * DownloadProgressPoller sets once the download succeeds. If no activity in that package accepts
 * the intent, a toast reports it instead.
 */
package app.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.prirara.video.App;
import com.prirara.video.entity.VideoEntity;

public class WhatsAppShareClickListener implements View.OnClickListener {
    public final VideoEntity entity;
    public final VideoListFragment fragment;

    public WhatsAppShareClickListener(VideoListFragment videoListFragment, VideoEntity videoEntity) {
        this.fragment = videoListFragment;
        this.entity = videoEntity;
    }

    @Override
    public void onClick(View view) {
        this.fragment.downloadDialog.dismiss();
        Context context = App.instance;
        Uri uri = this.entity.fileUri;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/mp4");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage("com.whatsapp");
        // A new task is needed because the application context starts the activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // startActivity throws ActivityNotFoundException when the target package is absent, and
        // the catch turns that into the toast.
        try {
            context.startActivity(intent);
        } catch (Exception unused) {
            Toast.makeText(context, "The app is not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
