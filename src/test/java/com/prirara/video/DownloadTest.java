/*
 * Robolectric tests of the download flow from the current video of the Random tab: the storage
 * permission activity, the network and free-space checks, the DownloadManager request, and the
 * progress dialog with its share and cancel actions. Each test serves two media ids and waits
 * until a video plays. The app executor is swapped for a list, so each progress poll runs only
 * when poll() takes it, which lets a test set the shadow request's status and bytes between polls.
 */
package com.prirara.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.share.VideoListFragment;

import com.prirara.video.entity.VideoEntity;
import com.prirara.video.permission.PermissionExternalStorageActivity;
import com.twittok.video.R;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import videoapi.VideoApiServer;

/** Job 9: the storage permission, then the download with its progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    private VideoApiServer server;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tasks the app hands to its executor once a test swaps it in; poll() runs them one at a time,
     * oldest first.
     */
    private final List<Runnable> polls = new ArrayList<>();
    /**
     * The Random tab's fragment, already playing its first video when each test starts.
     */
    private VideoListFragment random;

    @Before
    public void serve() throws Exception {
        server = AppRun.serve("d1", "d2");
        random = AppRun.playing(AppRun.launch().get());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aDownloadShowsItsProgressAndOnSuccessOffersTheFileThenCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permission is granted first, so the permission activity can finish without asking;
        // download() returns the shadow of the request the app queued.
        ShadowDownloadManager.ShadowRequest request = download();
        request.setStatus(DownloadManager.STATUS_RUNNING);
        // 300 of 1200 bytes is a quarter of the file, while the assertion only accepts a bar value
        // from 10 to 19.
        request.setBytesSoFar(300);
        request.setTotalSize(1200);
        poll();
        int progress = ((ProgressBar) random.downloadDialog.findViewById(R.id.pb_download)).getProgress();
        assertTrue(progress >= 10 && progress < 20);
        // Twelve more half-second steps, each followed by a poll while the status is still
        // running, bring the bar to exactly 79, with the downloading title and the cancel button
        // still shown.
        for (int i = 0; i < 12; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            poll();
        }
        assertEquals(79, ((ProgressBar) random.downloadDialog.findViewById(R.id.pb_download)).getProgress());
        assertEquals(app.getString(R.string.downloading), title());
        assertTrue(random.downloadDialog.findViewById(R.id.tv_cancel).isShown());

        // Once the request reports success, the next poll sets the bar to 100, switches the title,
        // shows the share row and hides cancel.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        poll();
        assertEquals(100, ((ProgressBar) random.downloadDialog.findViewById(R.id.pb_download)).getProgress());
        assertEquals(app.getString(R.string.downloaded), title());
        assertTrue(random.downloadDialog.findViewById(R.id.ll_share).isShown());
        assertFalse(random.downloadDialog.findViewById(R.id.tv_cancel).isShown());
        assertTrue(AppRun.logged("video_click_download_success"));

        // The share row starts an ACTION_SEND intent of type video/mp4 aimed at one fixed package,
        // and closes the dialog at once.
        random.downloadDialog.findViewById(R.id.ll_share).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals("video/mp4", sent.getType());
        assertFalse(random.downloadDialog.isShowing());
        // Three seconds later the fragment has also dropped its reference to the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(random.downloadDialog);
    }

    @Test
    public void cancelRemovesTheDownloadAndItsFileAndTheNextDownloadSharesItsOwn() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowDownloadManager.ShadowRequest request = download();
        // Only the total size is set, with no status; the test then creates the target file itself
        // so that cancel has a file to delete.
        request.setTotalSize(1200);
        poll();
        String id = random.adapter.items.get(random.currentIndex).videoId;
        // The expected file name is the video id plus .mp4 in the public DCIM folder.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), id + ".mp4");
        assertTrue(saved.createNewFile());
        AlertDialog dialog = random.downloadDialog;
        // Cancel closes and clears the dialog at once; removal of the request and the file is
        // checked after a one-second idle.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(random.downloadDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());
        assertFalse(saved.exists());
        assertTrue(AppRun.logged("video_click_download_cancel"));

        // Swiping to index 1 and downloading again checks that the shared uri comes from the
        // second video's own download id and not from the cancelled one.
        PlaybackTest.swipeUp(random.recyclerView);
        assertTrue(AppRun.idleUntil(() -> random.currentIndex == 1 && random.player.A()));
        // Leftover polls of the cancelled download are dropped so that poll() runs the new
        // download's first.
        polls.clear();
        download().setStatus(DownloadManager.STATUS_SUCCESSFUL);
        poll();
        random.downloadDialog.findViewById(R.id.ll_share).performClick();
        VideoEntity second = random.adapter.items.get(1);
        assertFalse(second.videoId.equals(id));
        assertTrue(second.fileUri.toString().endsWith("/" + second.downloadId));
        assertEquals(second.fileUri, shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void noNetworkOrTooLittleSpaceStopsTheDownloadWithAToast() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The original network info is kept so the second half can restore it.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the tap ends in the try-again toast and no request is queued.
        requestDownload().setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.download_try), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());

        // Reset clears the stats that AppRun.launch registered with 50,000 available blocks; root
        // then has only 25,600 of 100,000 available, which the app rejects with the
        // not-enough-storage toast.
        ShadowStatFs.reset();
        ShadowStatFs.registerStats(new File("/"), 100_000, 25_600, 25_600);
        shadowOf(connectivity).setActiveNetworkInfo(network);
        requestDownload().setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.storage_not_enough), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(downloadManager()).getRequestCount());
    }

    @Test
    public void askingForStorageDeniedOrRefusedInSettingsClearsTheBusyFlag() {
        // First pass: the negative button of the rationale dialog ends with the failed toast,
        // clears downloadPending and finishes the activity.
        PermissionExternalStorageActivity asking = requestDownload().setup().get();
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.request_external_storage_failed_toast, "save file"), ShadowToast.getTextOfLatestToast());
        assertFalse(random.downloadPending);
        assertTrue(asking.isFinishing());

        // Second pass: positive, then a denial of both requested permissions, then positive again
        // opens the app details settings; coming back with pause and resume, still without the
        // grant, clears the flag and finishes.
        ActivityController<PermissionExternalStorageActivity> settings = requestDownload().setup();
        asking = settings.get();
        press(DialogInterface.BUTTON_POSITIVE);
        String[] storage = shadowOf(asking).getLastRequestedPermission().requestedPermissions;
        asking.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(asking).getNextStartedActivity().getAction());
        settings.pause().resume();
        assertFalse(random.downloadPending);
        assertTrue(asking.isFinishing());

        ((App) app).executor = polls::add;
        // Third pass: polls are held first, so a grant leads to exactly one queued request while
        // its progress loop never runs.
        asking = requestDownload().setup().get();
        press(DialogInterface.BUTTON_POSITIVE);
        asking.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(downloadManager()).getRequestCount());
    }

    /**
     * Clicks one button of the newest dialog, then runs the main looper so its handler completes.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the download icon: the app asks for storage through its permission activity. */
    private ActivityController<PermissionExternalStorageActivity> requestDownload() {
        // The item view is looked up by adapter position, so the current item must be laid out.
        random.layoutManager.findViewByPosition(random.currentIndex).findViewById(R.id.iv_download).performClick();
        assertTrue(random.downloadPending);
        // getNextStartedActivity consumes the intent; building the activity from it gives the test
        // the same extras the app sent.
        Intent asking = shadowOf(app).getNextStartedActivity();
        assertEquals(PermissionExternalStorageActivity.class.getName(), asking.getComponent().getClassName());
        return Robolectric.buildActivity(PermissionExternalStorageActivity.class, asking);
    }

    /** A granted download: its request in the host's DownloadManager, its progress polls held. */
    private ShadowDownloadManager.ShadowRequest download() {
        ((App) app).executor = polls::add;
        // With permission already granted, setup plus an idle runs through to the enqueue, which
        // clears downloadPending.
        requestDownload().setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(random.downloadPending);
        // The app stores the DownloadManager id on the current entity; that id finds the shadow
        // request.
        long id = random.adapter.items.get(random.currentIndex).downloadId;
        return shadowOf(shadowOf(downloadManager()).getRequest(id));
    }

    private void poll() {
        // Fails if the app queued no poll, rather than silently doing nothing.
        assertFalse(polls.isEmpty());
        // The oldest held task runs first, then the looper is idled so its dialog updates land.
        polls.remove(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) random.downloadDialog.findViewById(R.id.tv_title)).getText().toString();
    }

    private DownloadManager downloadManager() {
        return (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
