/*
 * Sets up one shared video proxy for preloading and reports whether a URL already has enough data
 * on disk. The constructor reuses the proxy stored on AppUtils, or builds one over a "video-cache"
 * folder with a disk limit and stores it there for later instances. Two static pools run the work:
 * the first hands each task straight to a thread, up to 20. Once those are all busy, the rejection
 * handler creates a second pool of 5 threads with an unbounded queue and resubmits the task there.
 * The two maps keep tasks per tab in insertion order.
 */
package app.preload;

import android.content.Context;
import android.os.Environment;

import c.b.a.c_2;
import c.b.a.f;
import c.b.a.p.g;
import c.c.a.b.m1.AppUtils;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PreloadManager {

    public static PreloadManager instance;

    public f proxyServer;

    public LinkedHashMap<String, PreloadTask> randomTasks = new LinkedHashMap<>();
    public LinkedHashMap<String, PreloadTask> latestTasks = new LinkedHashMap<>();

    public boolean randomPreloadEnabled = true;
    public boolean latestPreloadEnabled = true;

    public static LinkedBlockingQueue<Runnable> taskQueue;
    public static ThreadPoolExecutor downloadExecutor; // 任务队列满了之后的扩容线程池
    public static final ThreadFactory threadFactory = new ThreadFactory() {
        public final AtomicInteger threadNumber = new AtomicInteger(1);
        @Override
        public Thread newThread(Runnable r) {
            // Both pools share this factory and counter, so their threads are numbered together:
            // "PreloadManager #1", "#2", and so on.
            return new Thread(r, "PreloadManager #" + threadNumber.getAndIncrement());
        }
    };

    public static final RejectedExecutionHandler rejectHandler = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            synchronized (this) { // 线程同步
                // The overflow pool is created only on the first rejection. Its queue has no
                // bound, so it never rejects, and its size stays at 5.
                if (downloadExecutor == null) {
                    taskQueue = new LinkedBlockingQueue<>();
                    downloadExecutor = new ThreadPoolExecutor(5, 5,
                            3, TimeUnit.SECONDS,
                            taskQueue, threadFactory);
                    // Core threads may also time out, so after 3 idle seconds this pool can drop
                    // to zero threads.
                    downloadExecutor.allowCoreThreadTimeOut(true);
                }
            }
            downloadExecutor.execute(r); // 重写执行
        }
    };

    /**
     * A SynchronousQueue holds nothing, so a task is rejected once 20 threads are busy. Threads
     * beyond the single core thread exit after 3 idle seconds.
     */
    public static final ExecutorService executor = new ThreadPoolExecutor(1,20, 3, TimeUnit.SECONDS,
            new SynchronousQueue(), threadFactory); // 初始线程池
    static {
        ((ThreadPoolExecutor) executor).setRejectedExecutionHandler(rejectHandler);
    }


    /**
     * A proxy is built only when AppUtils holds none, so every PreloadManager created later shares
     * the first one.
     */
    public PreloadManager(Context context) {
        proxyServer = AppUtils.proxyServer;
        if (proxyServer == null) {
            c.b.a.r.a_2 storage = new c.b.a.r.a_2(context);

            // The cache directory falls back in order: external cache while storage is mounted,
            // then internal cache, then a path built from the package name.
            File cacheDir = null;
            // sdcard 状态
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                cacheDir = context.getExternalCacheDir();
            }
            if (cacheDir == null) {
                cacheDir = context.getCacheDir();
            }
            if (cacheDir == null ) {
                cacheDir = new File("/data/data/" + context.getPackageName() + "/cache/");
            }

            File cacheRoot = new File(cacheDir, "video-cache");
            c.b.a.p.f fileNameGenerator = new c.b.a.p.f(); // 命名
            c.b.a.q.a_2 headers = new c.b.a.q.a_2();
            // 1024 * 1024 * 1024L gives 1,073,741,824 bytes. The long literal keeps the product
            // out of int overflow.
            g diskUsage = new g(1024 * 1024 * 1024L); // max 1G
            c_2 config = new c_2(cacheRoot, fileNameGenerator, diskUsage, storage, headers);
            proxyServer = new f(config, null);
            AppUtils.proxyServer = proxyServer;
        }
    }

    /**
     * Checking is not read-only. If the File that proxyServer.a returns exists but holds under
     * 1024 bytes, it is deleted and the result is false. A larger file counts as cached.
     */
    public final boolean isCached(String url) {
        File video;
        if ((video = proxyServer.a(url)).exists()) {
            if (video.length() < 1024) {
                video.delete();
                return false;
            }
            return true;
        } else {
            // With no complete file, a "<name>.download" sibling is checked instead. It counts
            // only from 1,048,576 bytes up: 600 KB gives false, 1.2 MB gives true.
            File countFd = new File(proxyServer.g.a, proxyServer.g.b.a(url) + ".download");
            if (countFd.exists()) {
                return countFd.length() >= 1024 * 1024;
            }
        }
        return false;
    }


}
