/*
 * Answers category-title lookups from a SharedPreferences file and keeps the parsed titles in
 * memory. The constructor wipes that file whenever its stored schema number differs from 55.
 * getCategoryTitle serves hits from titleIndex; on a miss it re-reads and re-parses the stored
 * JSON and rebuilds the whole index before looking again. All of this, the JSON parse included,
 * runs synchronously on the caller's thread.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import logging.AppLogger;

import com.google.gson.Gson;
import com.elrenix.mobile.data.models.VodCategory;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/**
 * Provides fast synchronous category title lookups from SharedPreferences.
 * <p>
 * Reads {@code categories_json} (a JSON array of {@link VodCategory}) with Gson
 * and builds an id→title map for title lookups.
 */
public final class CategoryCacheManager {

    public final SharedPreferences prefs;
    public final Gson gson;
    /**
     * Null until the first parse; each rebuild replaces it whole rather than editing it.
     */
    public LinkedHashMap<String, String> titleIndex;

    public CategoryCacheManager(@NonNull Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("category_cache", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
        this.gson = new Gson();
        int i2 = prefs.getInt("cache_version", 0);
        // A fresh install reads the default 0, so it is cleared and stamped with 55 too; clearing
        // also drops categories_json, so titles come back empty until that key is written again.
        if (i2 != 55) {
            String str = "CategoryCacheManager: Cache schema changed (" + i2 + " -> 55), clearing cache";
            final AppLogger appLogger = AppLogger.logger;
            appLogger.verbose(str);
            prefs.edit().clear().putInt("cache_version", 55).apply();
            this.titleIndex = null;
        }
    }

    /** The category's title under the name the file picker uses; see getCategoryTitle. */
    @NonNull
    public String getCategoryName(@NonNull String categoryId) {
        return getCategoryTitle(categoryId);
    }

    /**
     * Returns the title for a category ID, or empty string if not found.
     * Lazily parses and indexes from SharedPreferences.
     */
    @NonNull
    public String getCategoryTitle(@NonNull String categoryId) {
        Intrinsics.checkNotNullParameter(categoryId, "categoryId");
        LinkedHashMap map = this.titleIndex;
        if (map != null) {
            String str = (String) map.get(categoryId);
            if (str != null) {
                return str;
            }
        }
        // A miss on an existing index also lands here, so each lookup of an unknown id costs a
        // full parse.
        String string = this.prefs.getString("categories_json", null);
        if (string == null) {
            return "";
        }
        String str2 = "";
        try {
            Type type = new VodCategoryListType().getType();
            Iterable iterable = (List) this.gson.fromJson(string, type);
            if (iterable == null) {
                iterable = CollectionsKt.emptyList();
            }
            // Sizes the map so the whole list fits without rehashing; a small list, such as ten
            // categories, gets the floor of 16.
            int iB = kotlin.collections.MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(iterable, 10));
            if (iB < 16) {
                iB = 16;
            }
            LinkedHashMap linkedHashMap = new LinkedHashMap(iB);
            for (Object obj : iterable) {
                // When ids repeat, the entry latest in the JSON array wins.
                linkedHashMap.put(((VodCategory) obj).getId(), ((VodCategory) obj).getTitle());
            }
            this.titleIndex = linkedHashMap;
            String str3 = (String) linkedHashMap.get(categoryId);
            if (str3 != null) {
                str2 = str3;
            }
        } catch (Exception e) {
            final AppLogger appLogger = AppLogger.logger;
            appLogger.error((Throwable) e, "CategoryCacheManager: Error parsing cached categories");
        }
        return str2;
    }
}
