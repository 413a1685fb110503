package app.preload;

import c.b.a.f;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

/**
 * Reads the start of a video through the proxy so the proxy caches it; the flags are volatile, and
 * a cancel and the end of a run take the task's lock, so a late cancel cannot outlive the run.
 */
public class PreloadTask implements Runnable {
    public String url;
    public int position;
    public f proxyServer;

    public volatile boolean cancelled;
    public volatile boolean running;

    public synchronized void cancel() {
        // Cancel only takes effect on a task that was started; otherwise it is ignored.
        if (running)
            cancelled = true;
    }

    public void start(ExecutorService executorService) {
        // Guards against queueing the same task twice while it is still pending or running.
        if (running) return;
        running = true;

        executorService.submit(this);
    }

    @Override
    public void run() {
        // A task cancelled before it ran clears both flags so it can be started again.
        if (cancelled) {
            synchronized (this) {
                running = false;
                cancelled = false;
            }
            return;
        }

        HttpURLConnection conn = null;

        try {
            String proxyUrl = proxyServer.d(url);

            conn = (HttpURLConnection) new URL(proxyUrl).openConnection();
            conn.setConnectTimeout(5 * 1000);
            conn.setReadTimeout(5 * 1000);

            InputStream in = new BufferedInputStream(conn.getInputStream());

            byte[] buffer = new byte[8192];
            // Starts at -1, so after any read total is one less than the bytes read; it stays -1
            // only when nothing arrives.
            int total = -1;
            int count = -1;
            while ((count = in.read(buffer)) != -1) {
                total += count;
                // Stops at about 1 MiB; example: 128 reads of 8192 bytes make total 1048575, so
                // one more read is needed.
                if (cancelled || total >= 1024 * 1024) {
                    break;
                }
            }

            if (total == -1) { // nothing was read: drop the empty cache file
                File cacheFd = proxyServer.a(url);
                if (cacheFd.exists()) {
                    cacheFd.delete();
                }
            }
        } catch (Exception e) {
            // preload failures are ignored
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        synchronized (this) {
            running = false;
            cancelled = false;
        }
    }
}
