/*
 * A two-level cache of EnrichedRating values: an LruCache of 300 entries in memory and one JSON
 * file per key in the "ratings" subfolder of the app cache directory. putAndEvict stores each
 * entry in both levels. It then trims the folder to 3000 files, oldest first, and drops the memory
 * entries of deleted files. isExpired ages an entry from its cachedAtMs, with a shorter limit for
 * not-found results. Disk failures are logged and swallowed, so the in-memory copy is still kept.
 */
package app.session;

import android.content.Context;
import android.util.LruCache;

import app.network.ApiAuthenticator;
import app.runner.ComparisonUtils;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import com.google.gson.Gson;
import com.elrenix.mobile.data.models.EnrichedRating;

import java.io.File;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;


public final class RatingCache {
    public static final long RATING_TTL_MS;
    public static final long NOT_FOUND_TTL_MS;
    public final File cacheDir;
    public final Gson gson;
    public final LruCache<String, EnrichedRating> memoryCache;

    static {
        TimeUnit timeUnit = TimeUnit.HOURS;
        // 24 hours is 86,400,000 ms, the limit for ratings that were found.
        RATING_TTL_MS = timeUnit.toMillis(24L);
        // 6 hours is 21,600,000 ms, the limit for not-found results.
        NOT_FOUND_TTL_MS = timeUnit.toMillis(6L);
    }

    /** The cache of the app's cache directory, as the application start opens it. */
    public static RatingCache open(Context context) {
        return new RatingCache(context);
    }

    public RatingCache(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        File file = new File(context.getCacheDir(), "ratings");
        // The mkdirs result is not checked; a missing folder shows up later as a failed write or a
        // null listFiles().
        file.mkdirs();
        this.cacheDir = file;
        this.gson = new Gson();
        // With the default size of 1 per entry, 300 is the maximum entry count before the least
        // recently used entry is dropped.
        this.memoryCache = new LruCache<>(300);
    }

    // True once the entry is older than its time-to-live.
    public static boolean isExpired(EnrichedRating enrichedRating) {
        long age = System.currentTimeMillis() - enrichedRating.getCachedAtMs();
        // Example: an entry cached 7 hours ago (25,200,000 ms) is expired if notFound is set, but
        // not if it is a found rating. A negative age, from a clock set back, never expires.
        return enrichedRating.getNotFound() ? age > NOT_FOUND_TTL_MS : age > RATING_TTL_MS;
    }

    public static String toCacheFileName(String key) {
        Pattern pattern = Pattern.compile("[^a-zA-Z0-9_-]");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
        Intrinsics.checkNotNullParameter(key, "input");
        // Every character outside letters, digits, '_' and '-' becomes '_', so "tt:12" maps to
        // "tt_12.json"; keys that differ only in such characters share one file.
        String sanitized = pattern.matcher(key).replaceAll("_");
        Intrinsics.checkNotNullExpressionValue(sanitized, "replaceAll(...)");
        return sanitized.concat(".json");
    }

    public final void writeToDisk(String key, EnrichedRating enrichedRating) {
        try {
            File file = new File(this.cacheDir, toCacheFileName(key));
            String json = this.gson.toJson(enrichedRating);
            Intrinsics.checkNotNullExpressionValue(json, "toJson(...)");
            ComparisonUtils.writeText(file, json);
        } catch (Exception e) {
            AppLogger.instance.warn(e, ApiAuthenticator.concat2("Failed to write rating cache for ", key));
        }
    }

    /**
     * Each entry goes to memory before disk, so a failed disk write still leaves it cached in
     * memory.
     */
    public final void putAndEvict(Map ratings) {
        Iterator it = ratings.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            EnrichedRating enrichedRating = (EnrichedRating) entry.getValue();
            this.memoryCache.put(key, enrichedRating);
            writeToDisk(key, enrichedRating);
        }
        try {
            File[] files = this.cacheDir.listFiles();
            // listFiles() is null when the folder cannot be read; at or below 3000 files nothing
            // is trimmed.
            if (files == null || files.length <= 3000) {
                return;
            }
            // Example: 3005 files give an excess of 5, so the five oldest are deleted.
            int excess = files.length - 3000;
            // Oldest files first, so they are the ones removed.
            if (files.length > 1) {
                FileAgeComparator fileAgeComparator = new FileAgeComparator();
                if (files.length > 1) {
                    Arrays.sort(files, fileAgeComparator);
                }
            }
            for (int i = 0; i < excess; i++) {
                File file = files[i];
                Intrinsics.checkNotNullExpressionValue(file, "get(...)");
                // Drops the memory entry of every key that maps to this file as well, so memory
                // does not outlive the deleted file.
                for (String cachedKey : this.memoryCache.snapshot().keySet()) {
                    if (toCacheFileName(cachedKey).equals(file.getName())) {
                        this.memoryCache.remove(cachedKey);
                    }
                }
                // The delete result is ignored; a file that cannot be deleted simply stays.
                files[i].delete();
            }
        } catch (Exception e) {
            AppLogger.instance.warn(e, "Failed to evict rating cache");
        }
    }
}
