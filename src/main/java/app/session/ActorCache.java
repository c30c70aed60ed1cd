/*
 * Keeps a process-wide, read-mostly map from bucket key to actor names and mirrors it to one JSON
 * file. loadFromDisk parses that file and passes a non-empty result to replaceCache, which swaps
 * in a fresh unmodifiable copy and sets the loaded LiveData; saveToDisk serialises whatever
 * snapshot currentMap returns. Readers such as countActors and containsActor never lock: each
 * works on the map it got from one AtomicReference read, so a concurrent replaceCache cannot
 * change a map while it is being iterated.
 */
package app.session;

import androidx.annotation.NonNull;

import app.network.TextFormatHelper;
import app.runner.ComparisonUtils;
import logging.AppLogger;
import kotlin.text.StringsKt;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

/**
 * Process-lifetime in-memory cache of actor names, bucketed by their upper-case
 * first letter ({@code "#"} for anything that is not a letter).
 * <p>
 * The on-disk mirror ({@code <filesDir>/actor_cache.json}) is loaded by
 * {@link #loadFromDisk(File)} and written by {@link #saveToDisk(File)}.
 */
public final class ActorCache {

    /**
     * Holds an immutable map that is replaced whole and never edited; it starts empty so
     * currentMap never returns null before the first load.
     */
    public static final AtomicReference<Map<String, List<String>>> cache =
            new AtomicReference<>((Map) MapsKt.emptyMap());
    /**
     * Starts FALSE and is set to TRUE by replaceCache through postValue, so it may be updated from
     * any thread while observers are notified on the main thread.
     */
    public static final androidx.lifecycle.MutableLiveData<Boolean> loaded =
            new androidx.lifecycle.MutableLiveData<>(Boolean.FALSE);
    /**
     * The same LiveData object as loaded under a second name; observing either one sees the same
     * values.
     */
    public static final androidx.lifecycle.MutableLiveData loadedState = ActorCache.loaded;
    /**
     * Holds 27 keys, "A" to "Z" in order and then "#", filled once by the static block below.
     */
    public static final ArrayList letters;

    // Bucket keys: "A".."Z" followed by "#".
    static {
        List hashBucket = CollectionsKt.listOf("#");
        kotlin.ranges.CharRange range = new kotlin.ranges.CharRange('A', 'Z');
        // The initial capacity is the size of the range, 26.
        ArrayList alphabet = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(range, 10));
        Iterator iterator = range.iterator();
        while (iterator.hasNext()) {
            alphabet.add(String.valueOf(((kotlin.collections.CharIterator) iterator).nextChar()));
        }
        // Appending the one-element "#" list puts it last, after "Z".
        letters = (ArrayList) CollectionsKt.plus((java.util.Collection) alphabet, (Iterable) hashBucket);
    }

    /** The names the application start and activation use for loadFromDisk and countActors. */
    public static void rehydrate(@NonNull File filesDir) {
        loadFromDisk(filesDir);
    }

    public static int size() {
        return countActors();
    }

    public static int countActors() {
        int n = 0;
        // Sums the bucket sizes, e.g. {"A": [two names], "#": [one name]} gives 3; a name stored
        // in two buckets counts twice.
        for (List<String> v : currentMap().values()) n += v.size();
        return n;
    }

    public static boolean containsActor(@NonNull String actorName) {
        Intrinsics.checkNotNullParameter(actorName, "actorName");
        // An empty name has no first character and returns false below without any map lookup.
        Character firstCharOrNull = StringsKt.firstOrNull(actorName);
        if (firstCharOrNull != null) {
            firstCharOrNull = Character.toUpperCase(firstCharOrNull);
        } else {
            firstCharOrNull = null;
        }
        if (firstCharOrNull == null) return false;
        char firstChar = firstCharOrNull.charValue();

        // The key is the upper-cased first character if it is a letter, else "#": "brad" looks in
        // "B" and "007 Fan" in "#". Any character for which isLetter holds becomes its own key,
        // including letters outside A to Z.
        String letter = Character.isLetter(firstChar) ? String.valueOf(firstChar) : "#";
        Intrinsics.checkNotNullParameter(letter, "letter");
        List<String> bucket = currentMap().get(letter);
        if (bucket == null) {
            bucket = CollectionsKt.emptyList();
        }
        if (bucket.isEmpty()) {
            return false;
        }
        boolean z = false;
        // Compares ignoring case, so "BRAD PITT" matches a stored "Brad Pitt"; only the bucket
        // chosen above is searched, so a name filed under another key is not found.
        for (String next : bucket) {
            if (StringsKt.equals(next, actorName, true)) {
                z = true;
            }
        }
        return z;
    }

    public static void loadFromDisk(@NonNull File filesDir) {
        try {
            File f = new File(filesDir, "actor_cache.json");
            // A missing file leaves the current cache and the loaded flag untouched.
            if (!f.exists()) {
                final AppLogger appLogger = AppLogger.logger;
                appLogger.info("ActorCache: no on-disk cache, skipping rehydrate");
                return;
            }
            String json = ComparisonUtils.readText(f);
            // The type token makes Gson build a map whose values are lists of names rather than
            // generic objects.
            Type type = new TypeToken<Map<String, ? extends List<? extends String>>>() {}.getType();
            Map<String, List<String>> loadedCache = new Gson().fromJson(json, type);
            // A null result, e.g. from an empty file, or an empty JSON object is not applied, so
            // it never wipes a populated cache.
            if (loadedCache == null || loadedCache.isEmpty()) {
                final AppLogger appLogger2 = AppLogger.logger;
                appLogger2.info("ActorCache: on-disk cache empty, skipping");
                return;
            }
            replaceCache(loadedCache);
            final AppLogger appLogger3 = AppLogger.logger;
            appLogger3.info("ActorCache: rehydrated " + countActors() + " actors from disk");
        } catch (Exception e) {
            final AppLogger appLogger4 = AppLogger.logger;
            appLogger4.error((Throwable) e, "ActorCache: loadFromDisk failed");
        }
    }

    public static void saveToDisk(@NonNull File filesDir) {
        try {
            Map<String, List<String>> snapshot = currentMap();
            // Skipping an empty cache keeps an existing file from being overwritten with an empty
            // object.
            if (snapshot.isEmpty()) {
                final AppLogger appLogger = AppLogger.logger;
                appLogger.info("ActorCache: persist skipped (cache empty)");
                return;
            }
            File f = new File(filesDir, "actor_cache.json");
            // Serialises the snapshot taken above, so a replaceCache running at the same time does
            // not affect this write.
            String json = new Gson().toJson(snapshot);
            Intrinsics.checkNotNull(json);
            ComparisonUtils.writeText(f, json);
            final AppLogger appLogger2 = AppLogger.logger;
            appLogger2.info("ActorCache: persisted " + snapshot.size() + " letters (" + json.length() + " bytes)");
        } catch (Exception e) {
            final AppLogger appLogger3 = AppLogger.logger;
            appLogger3.error((Throwable) e, "ActorCache: persist failed");
        }
    }

    public static void replaceCache(@NonNull Map map) {
        // Copies the caller's map before wrapping it, so later changes to the argument's top-level
        // entries do not reach the cache; the lists inside are shared, not copied.
        cache.set(Collections.unmodifiableMap(new HashMap<>(map)));
        loaded.postValue(Boolean.TRUE);
        final AppLogger appLogger = AppLogger.logger;
        // The letter count is the size of the given map, e.g. 27 when every bucket key is present.
        appLogger.info(TextFormatHelper.concatCounts("ActorCache: Loaded ", countActors(), " actors across ", map.size(), " letters"));
    }

    @NonNull
    public static Map<String, List<String>> currentMap() {
        // Reads the reference once; a caller needing one consistent view should keep the returned
        // map instead of calling this again.
        Object obj = cache.get();
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        return (Map) obj;
    }
}
