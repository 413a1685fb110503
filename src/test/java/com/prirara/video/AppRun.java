package com.prirara.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import app.preload.PreloadManager;
import app.share.VideoListFragment;
import app.share.core.config.ConfigHolder;

import c.c.a.b.m1.AppUtils;

import com.bumptech.glide.Glide;
import com.prirara.video.model.DataManager;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import javax.imageio.ImageIO;

import videoapi.VideoApiServer;

/**
 * What a run of the app needs around it: a media folder served by the API stand-in, the https
 * redirect of the two hosts the app names to it, fresh app statics, and a clock to idle by.
 */
public final class AppRun {
    public static final String PORT_PROPERTY = "videoapi.port";

    private AppRun() {
    }

    /** Makes a media folder of these ids (the last one newest) and serves it. */
    public static VideoApiServer serve(String... ids) throws IOException {
        // A new temp folder on each call, so runs never see each other's media.
        File media = Files.createTempDirectory("media").toFile();
        for (int i = 0; i < ids.length; i++) {
            BufferedImage cover = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = cover.getGraphics();
            // The hue i / ids.length stays from 0 to below 1, so each cover gets its own colour:
            // with four ids the hues are 0, 0.25, 0.5 and 0.75.
            graphics.setColor(Color.getHSBColor(i / (float) ids.length, 0.7f, 0.9f));
            graphics.fillRect(0, 0, 90, 160);
            ImageIO.write(cover, "jpg", new File(media, ids[i] + ".jpg"));
            File video = new File(media, ids[i] + ".mp4");
            // 4096 + i bytes gives every video a distinct size. The same 12-byte header leads each
            // file and the rest stays zero.
            byte[] bytes = new byte[4096 + i];
            System.arraycopy("\0\0\0\u0018ftypmp42".getBytes("ISO-8859-1"), 0, bytes, 0, 12);
            Files.write(video.toPath(), bytes);
            // One second apart, so the last id is newest: with four ids the first is at
            // 1_600_000_000_000 and the last 3000 ms later.
            video.setLastModified(1_600_000_000_000L + i * 1000L);
        }
        // Port 0 takes a free port. It is published as a property because the redirect reads it on
        // each connection.
        VideoApiServer server = new VideoApiServer(media, 0);
        System.setProperty(PORT_PROPERTY, String.valueOf(server.port()));
        installRedirect();
        // Runs on every serve, so each test starts from fresh app statics.
        resetApp();
        return server;
    }

    /**
     * The app's https URLs on its two hosts go to the API stand-in on this machine. A JVM takes one
     * factory, and Robolectric may load this class more than once: a system property tells.
     */
    static synchronized void installRedirect() {
        if (System.getProperty("videoapi.redirect") != null) {
            return;
        }
        // Returning null for other protocols leaves their default handlers in place.
        URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL url) throws IOException {
                // Any other https host fails, so no test reaches the real network.
                if (!url.getHost().equals("tiktok.fail") && !url.getHost().equals("v.tiktok.fail")) {
                    throw new IOException("No network here for " + url);
                }
                // The port is read per connection, so a test that overwrites PORT_PROPERTY, as
                // FeedTest does, is sent to its own server. getFile keeps the path and query.
                return new URL("http", "127.0.0.1", Integer.getInteger(PORT_PROPERTY), url.getFile()).openConnection();
            }
        });
        // Set only after the factory is in place, because setURLStreamHandlerFactory throws on a
        // second call in the same JVM.
        System.setProperty("videoapi.redirect", "installed");
    }

    /** Launches the app as a device would, with room on the storage. */
    public static ActivityController<PlayListActivity> launch() {
        // 50_000 free blocks count as room. DownloadTest registers 25_600 to run short.
        ShadowStatFs.registerStats(new File("/"), 100_000, 50_000, 50_000);
        return Robolectric.buildActivity(PlayListActivity.class).setup();
    }

    /** The Random tab's fragment once its first video plays, with its cover hidden. */
    public static VideoListFragment playing(PlayListActivity activity) {
        // The fragment counts as playing only once its cover is GONE as well.
        if (!idleUntil(() -> activity.adapter.randomFragment != null && activity.adapter.randomFragment.player != null
                && activity.adapter.randomFragment.player.A() && activity.adapter.randomFragment.coverImage != null
                && activity.adapter.randomFragment.coverImage.getVisibility() == View.GONE)) {
            throw new AssertionError("no video plays");
        }
        return activity.adapter.randomFragment;
    }

    /** Whether the analytics stand-in logged the event (events are logged on their own threads). */
    public static boolean logged(String event) {
        // The spaces on both sides make the event name match whole, not as a prefix of a longer
        // name.
        return idleUntil(() -> ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("event " + event + " ")));
    }

    /** App statics outlive a test in Robolectric's sandbox. */
    public static void resetApp() {
        // Each static is cleared so that state from one test cannot leak into the next.
        DataManager.sDataManager = null;
        PreloadManager.instance = null;
        ConfigHolder.instance.listener = null;
        Glide.tearDown();
        if (AppUtils.proxyServer != null) {
            try {
                // The socket is closed before the reference is dropped; otherwise it would stay
                // open past the test.
                AppUtils.proxyServer.serverSocket.close();
            } catch (IOException ignored) {
                // already closed
            }
            AppUtils.proxyServer = null;
        }
    }

    /** Runs the main looper, with time passing, until the condition holds; false after 10 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        // The bound is 10 s of real time, however far the looper clock has moved.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 50 ms so that posted delays fire. The 10 ms sleep
            // below lets background threads progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException interrupted) {
                // The interrupt flag is restored and the wait gives up as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }
}
