/*
 * Holds director names grouped by first-character bucket in one process-wide map, published
 * through an AtomicReference as an unmodifiable snapshot. load swaps in a new map and posts true
 * to isLoaded. loadFromDisk reads "director_cache.json" and hands its content to load, while
 * persistToDisk writes the current map back to that file. Readers such as countDirectors and
 * hasDirector take the current snapshot without locking. Disk errors are logged and swallowed, so
 * the in-memory cache stays as it was.
 */
package app.session;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import logging.AppLogger;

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

public final class DirectorCache {
    /**
     * A bucket key such as "S" or "#" maps to the names in that bucket; load and
     * ClearDirectorCache replace the whole map rather than edit it.
     */
    public static final AtomicReference<Map<String, List<String>>> cache;
    /**
     * The 27 bucket keys, "A" through "Z" followed by "#", built in the static block below.
     */
    public static final ArrayList letters;
    public static final androidx.lifecycle.MutableLiveData<Boolean> isLoaded;
    /**
     * The same LiveData object as isLoaded, so observers of either one see the same posts.
     */
    public static final androidx.lifecycle.MutableLiveData loadedState;

    public static Map getCache() {
        Object obj = cache.get();
        Intrinsics.checkNotNullExpressionValue(obj, "get(...)");
        return (Map) obj;
    }

    public static void load(Map letterIndex) {
        // The entries are copied into a new HashMap before wrapping, so later changes to the
        // caller's map don't show; the lists inside are shared, not copied.
        DirectorCache.cache.set(Collections.unmodifiableMap(new HashMap(letterIndex)));
        // postValue delivers true to observers later on the main thread, after the new map can
        // already be read.
        isLoaded.postValue(Boolean.TRUE);
        AppLogger.instance.debug("DirectorCache: Loaded " + countDirectors() + " directors across " + letterIndex.size() + " letters");
    }

    public static void persistToDisk(File cacheDir) {
        try {
            Map snapshot = getCache();
            // An empty cache is never written, so a cleared cache cannot overwrite a filled file
            // on disk.
            if (snapshot.isEmpty()) {
                AppLogger.instance.debug("DirectorCache: persist skipped (cache empty)");
            } else {
                File file = new File(cacheDir, "director_cache.json");
                String json = new Gson().toJson(snapshot);
                Intrinsics.checkNotNull(json);
                kotlin.io.FilesKt.writeText(file, json, kotlin.text.Charsets.UTF_8);
                AppLogger.instance.debug("DirectorCache: persisted " + snapshot.size() + " letters (" + json.length() + " bytes)");
            }
        } catch (Exception e) {
            AppLogger.instance.error(e, "DirectorCache: persist failed");
        }
    }

    public static void loadFromDisk(File cacheDir) {
        try {
            File file = new File(cacheDir, "director_cache.json");
            if (!file.exists()) {
                AppLogger.instance.debug("DirectorCache: no on-disk cache, skipping rehydrate");
                return;
            }
            String content = kotlin.io.FilesKt.readText(file, kotlin.text.Charsets.UTF_8);
            // The TypeToken subclass keeps the generic Map-of-string-lists type, so Gson builds
            // string lists instead of untyped objects.
            Type actualType = new TypeToken<Map<String, ? extends List<? extends String>>>() {
            }.getType();
            Gson gson = new Gson();
            Map disk = (Map) gson.fromJson(content, actualType);
            // A null result (for example from an empty file) or an empty map leaves the current
            // cache and isLoaded untouched.
            if (disk != null && !disk.isEmpty()) {
                load(disk);
                AppLogger.instance.debug("DirectorCache: rehydrated " + countDirectors() + " directors from disk");
                return;
            }
            AppLogger.instance.debug("DirectorCache: on-disk cache empty, skipping");
        } catch (Exception e) {
            AppLogger.instance.error(e, "DirectorCache: loadFromDisk failed");
        }
    }

    /** The names the application start and activation use for loadFromDisk and countDirectors. */
    public static void rehydrate(File cacheDir) {
        loadFromDisk(cacheDir);
    }

    public static int size() {
        return countDirectors();
    }

    /**
     * Sums list sizes across buckets: {"A": two names, "#": one name} gives 3, and an empty cache
     * gives 0.
     */
    public static int countDirectors() {
        Map cache2 = getCache();
        int totalDirectors = 0;
        for (Object directors : cache2.values()) {
            totalDirectors += ((List) directors).size();
        }
        return totalDirectors;
    }

    /**
     * Looks only in the bucket of the name's first character, so a name stored under some other
     * key is not found.
     */
    public static boolean hasDirector(String directorName) {
        Character upperCaseFirstChar;
        Intrinsics.checkNotNullParameter(directorName, "directorName");
        Character firstCharOrNull = kotlin.text.StringsKt.firstOrNull(directorName);
        if (firstCharOrNull != null) {
            upperCaseFirstChar = Character.toUpperCase(firstCharOrNull.charValue());
        } else {
            upperCaseFirstChar = null;
        }
        if (upperCaseFirstChar == null) {
            return false;
        }
        boolean isLetter = Character.isLetter(upperCaseFirstChar.charValue());
        // The first character is uppercased to pick the bucket: "smith" goes to "S" and "9 lives"
        // goes to "#"; an empty name has already returned false.
        String letter = isLetter ? upperCaseFirstChar.toString() : "#";
        List directors = (List) getCache().get(letter);
        if (directors == null) {
            directors = CollectionsKt.emptyList();
        }
        if (!directors.isEmpty()) {
            Iterator iterator = directors.iterator();
            while (iterator.hasNext()) {
                // Whole-name, case-insensitive comparison: "SMITH" matches a stored "Smith".
                if (kotlin.text.StringsKt.equals((String) iterator.next(), directorName, true)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    static {
        AtomicReference atomicReference = new AtomicReference(MapsKt.emptyMap());
        cache = atomicReference;
        androidx.lifecycle.MutableLiveData loadedData = new androidx.lifecycle.MutableLiveData(Boolean.FALSE);
        isLoaded = loadedData;
        loadedState = loadedData;
        // Letter buckets "A".."Z", followed by "#" for names that don't start with a letter.
        kotlin.ranges.CharRange letterRange = new kotlin.ranges.CharRange('A', 'Z');
        ArrayList letterNames = new ArrayList(CollectionsKt.collectionSizeOrDefault(letterRange, 10));
        Iterator it = letterRange.iterator();
        while (it.hasNext()) {
            letterNames.add(String.valueOf(((kotlin.collections.CharIterator) it).nextChar()));
        }
        List strings = CollectionsKt.listOf("#");
        letters = (ArrayList) CollectionsKt.plus((java.util.Collection) letterNames, (Iterable) strings);
    }
}
