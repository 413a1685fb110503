/*
 * Builds share intents for a video. One sends the video's cover image plus a promotional text and
 * link to com.whatsapp. The other opens the SMS app with a link. shareVideoFile first finds the
 * cover in Glide's disk cache folder by hashing the cover URL into a file name. It moves that file
 * into the app's files directory as the video id plus .png, then shares it through a FileProvider
 * URI on API 24 and above or a plain file URI below. getInstance lazily creates one shared
 * instance. Each share path reports failure with a toast instead of throwing.
 */
package app.share.analytics;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import app.util.StringConcat;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.signature.EmptySignature;
import com.bumptech.glide.util.Util;
import com.prirara.video.App;
import com.prirara.video.entity.VideoEntity;
import com.twittok.video.R;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;

public class ShareHelper {
    /**
     * Authority passed to FileProvider.getUriForFile; it must match a FileProvider registered for
     * this package.
     */
    public static final String fileProviderAuthority = App.instance.getPackageName() + ".fileProvider";
    public static final String playStoreLink = StringConcat.builder("https://play.google.com/store/apps/details?id=").append(App.instance.getPackageName()).toString();
    public static ShareHelper instance;

    public void shareVideoFile(Context context, VideoEntity videoEntity) {
        File file = getInstance().getVideoImageFilePath(videoEntity.coverUrl, videoEntity.videoId);
        // A null file means the cache key could not be computed, the id escaped the files dir, or
        // no cover file exists, so nothing is shared.
        if (file == null) {
            Toast.makeText(context, "Share failed, please try again.", Toast.LENGTH_SHORT).show();
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append("\n");
        sb.append("Hi, I just found an awesome video on ClipNest! Come and check it out!");
        sb.append("\n");
        sb.append(StringConcat.builder("http://www.videoshare.example/share/v-share.html?vid=").append(videoEntity.videoId).toString());
        sb.append(StringConcat.builder("\n").append(context.getString(R.string.app_name)).append("\n").toString());
        sb.append("Tap here to download ClipNest & find your own treasure\n💓 💓 👇 👇 👇 \n");
        sb.append(playStoreLink);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, fileProviderAuthority, file);
        } else {
            uri = Uri.fromFile(file);
        }
        String type = (uri == null || TextUtils.isEmpty(uri.toString())) ? "*/*" : context.getContentResolver().getType(uri);
        if (type == null) {
            type = "image/png";
        }
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
            intent.setPackage("com.whatsapp");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            context.startActivity(intent);
        } catch (Exception unused) {
            Toast.makeText(context, "The app is not installed", Toast.LENGTH_SHORT).show();
        }
    }

    // Moves the cover that Glide cached on disk into the files dir as <videoId>.png
    private File getVideoImageFilePath(String coverUrl, String videoId) {
        File file = null;
        String cacheKey = null;
        try {
            // Hashes the empty signature and then the cover URL with SHA-256. The hex digest plus
            // .0 becomes the name looked up in the cache folder.
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            EmptySignature.obtain().updateDiskCacheKey(digest);
            new GlideUrl(coverUrl).updateDiskCacheKey(digest);
            cacheKey = Util.sha256BytesToHex(digest.digest()) + ".0";
        } catch (Exception e) {
        }
        // If hashing threw, cacheKey is still null and the method returns null.
        if (cacheKey != null) {
            // image_manager_disk_cache is Glide's default disk cache folder inside the app cache
            // dir.
            String cacheDir = App.instance.getCacheDir() + "/image_manager_disk_cache/";
            String filesDir = App.instance.getFilesDir().getAbsolutePath();
            String fileName = StringConcat.concat(videoId, ".png");
            File cachedFile = new File(cacheDir, cacheKey);
            File imageFile = new File(filesDir, fileName);
            // Stops before moving anything when the video id makes the target resolve outside the
            // files dir. For example, an id of ../x gives ../x.png, one level up.
            if (!isInsideDir(new File(filesDir), imageFile)) {
                return null;
            }
            if (cachedFile.exists()) {
                // renameTo moves the cached file out of the cache, and its result is not checked;
                // the exists test below decides. A later share of the same video finds the file
                // already moved into the files dir.
                cachedFile.renameTo(imageFile);
            }
            if (imageFile.exists()) {
                // setReadable(true, false) grants read access to every user, not only the owner,
                // so the receiving app can open it.
                imageFile.setReadable(true, false);
                file = imageFile;
            }
        }
        return file;
    }

    private static boolean isInsideDir(File baseDir, File candidate) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String candidatePath = candidate.getCanonicalPath();
            // Adding the separator before the prefix test keeps a sibling path such as files2 from
            // passing as inside files.
            return candidatePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException e) {
            // A path that cannot be made canonical counts as outside, so the share is dropped.
            return false;
        }
    }

    public static ShareHelper getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (ShareHelper.class) {
                if (instance == null) {
                    instance = new ShareHelper();
                }
            }
        }
        return instance;
    }

    public void shareBySms(Context context, String videoId) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("Hi, I just found an awesome video on ClipNest! Come and check it out!");
            sb.append("\n");
            sb.append("http://www.videoshare.example/share/v-share.html?vid=" + videoId);
            // An empty smsto: URI opens the SMS app with no recipient, leaving the user to choose
            // one. No type is set, as setting one would clear that URI.
            Uri uri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.putExtra("sms_body", sb.toString());
            context.startActivity(intent);
        } catch (Exception unused) {
            // Any failure to build or start the SMS intent shows a toast instead of propagating.
            Toast.makeText(context, "Share fail", Toast.LENGTH_SHORT).show();
        }
    }
}
