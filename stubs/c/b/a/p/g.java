package c.b.a.p;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Stand-in for the video cache proxy library: keeps the cache folder under its byte limit by
 * deleting the files used longest ago.
 */
public class g {
    public final long limit;

    public g(long limit) {
        this.limit = limit;
    }

    // Marks the file as just used, then trims the folder it is in.
    public synchronized void touch(File file) {
        file.setLastModified(System.currentTimeMillis());
        File[] files = file.getParentFile().listFiles(File::isFile);
        if (files == null) {
            return;
        }
        long total = 0;
        for (File cached : files) {
            total += cached.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (int i = 0; i < files.length && total > limit; i++) {
            if (!files[i].equals(file)) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }
}
