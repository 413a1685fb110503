/*
 * Robolectric tests of the share sheet opened from the playing item's share button, each run
 * against a VideoApiServer serving s1 to s3. openSheet taps the share icon, idles the main looper
 * and returns the sheet after checking it shows three channels; tap clicks one channel by adapter
 * position and checks the dialog closed. Each test then reads what the channel produced: the next
 * started intent, the clipboard or the latest toast.
 */
package com.prirara.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import app.share.ShareFragment;
import app.share.VideoListFragment;

import c.c.a.b.m1.AppUtils;

import com.google.gson.Gson;
import com.twittok.video.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import videoapi.VideoApiServer;

/** Job 8: the share sheet and its three channels. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private VideoApiServer server;
    /**
     * The Robolectric application, used for the started-intent queue, the cache and files folders
     * and the clipboard.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serve() throws Exception {
        server = AppRun.serve("s1", "s2", "s3");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void whatsAppSendsTheCachedCoverThroughTheFileProvider() {
        PlayListActivity activity = AppRun.launch().get();
        VideoListFragment random = AppRun.playing(activity);
        String id = random.adapter.items.get(0).videoId;
        File glideCache = new File(app.getCacheDir(), "image_manager_disk_cache");
        // Glide's journal and the three covers, which the feed shows and preloads.
        assertTrue(AppRun.idleUntil(() -> glideCache.list() != null && glideCache.list().length == 4));
        // Channel 0 is tapped only after the covers are on disk, since it shares the cached cover.
        tap(openSheet(activity, random), 0);

        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        Uri cover = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The cover is exposed as a content URI for files/<id>.png, and the matching file must
        // exist in the app's files folder.
        assertEquals("content://com.twittok.video.fileProvider/files/" + id + ".png", cover.toString());
        assertTrue(new File(app.getFilesDir(), id + ".png").exists());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("v-share.html?vid=" + id));
        assertTrue(AppRun.logged("video_share_click"));
        assertTrue(AppRun.logged("video_share_channel_click"));
    }

    @Test
    public void whatsAppWithoutACachedCoverSaysItFailed() {
        // v0 plays, but the server has no cover for it.
        AppUtils.putString(app, "key_data_random", new Gson().toJson(AppStartTest.entities(1, false)), true);
        new File(server.mediaDir, "s2.mp4").renameTo(new File(server.mediaDir, "v0.mp4"));
        PlayListActivity activity = AppRun.launch().get();
        VideoListFragment random = AppRun.playing(activity);
        tap(openSheet(activity, random), 0);
        assertEquals("Share failed, please try again.", ShadowToast.getTextOfLatestToast());
        // No intent is started when the cover is missing; only the toast reports it.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void messageAndCopyLinkShareTheVideoLink() {
        PlayListActivity activity = AppRun.launch().get();
        VideoListFragment random = AppRun.playing(activity);
        String id = random.adapter.items.get(0).videoId;
        tap(openSheet(activity, random), 1);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // Channel 1 opens an SMS compose intent with no recipient and the share link at the end of
        // its body.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").endsWith("v-share.html?vid=" + id));

        // The sheet is opened again because tap checked that the first one closed.
        tap(openSheet(activity, random), 2);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.videoshare.example/share/v-share.html?vid=" + id,
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
    }

    private static ShareFragment openSheet(PlayListActivity activity, VideoListFragment random) {
        // The share icon of the item at currentIndex is clicked, then the main looper is idled so
        // the sheet's fragment is added before the lookup.
        random.layoutManager.findViewByPosition(random.currentIndex).findViewById(R.id.iv_share).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The lookup uses VideoListFragment.TAG; the cast fails if another fragment holds that
        // tag.
        ShareFragment sheet = (ShareFragment) activity.getSupportFragmentManager().findFragmentByTag(VideoListFragment.TAG);
        assertTrue(sheet.getDialog().isShowing());
        assertEquals(3, ((RecyclerView) sheet.getView()).getAdapter().getItemCount());
        return sheet;
    }

    private static void tap(ShareFragment sheet, int channel) {
        RecyclerView channels = (RecyclerView) sheet.getView();
        // findViewHolderForAdapterPosition only finds laid-out rows, so the channel must be on
        // screen or the tap fails on a null holder.
        channels.findViewHolderForAdapterPosition(channel).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Either a dropped or a hidden dialog means the sheet closed after the tap.
        assertTrue(sheet.getDialog() == null || !sheet.getDialog().isShowing());
    }
}
