/*
 * Receives a loaded category list, hands it to the browse fragment's category adapter, and stores
 * it as JSON in the private "category_cache" preferences. Before writing, the stored schema
 * version is compared with the constant in the code. On a mismatch the whole store is wiped and
 * the new version recorded, so only the version and the JSON written afterwards remain. The
 * adapter must already be set up on the fragment, or the call throws before anything is cached.
 */
package app.vod;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import com.google.gson.Gson;
import com.elrenix.mobile.data.models.VodCategory;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import logging.AppLogger;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CategoriesLoadedHandler extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public CategoriesLoadedHandler(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        List categories = (List) obj;
        AppLogger.Logger appLogger = AppLogger.instance;
        appLogger.log("MobileVodBrowseFragment: Received " + categories.size() + " categories");
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        RecyclerView.Adapter adapter = mobileVodBrowseFragment.categoryAdapter;
        if (adapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("categoryAdapter");
            throw null;
        }
        ((CategorySelectable) adapter).setCategories(categories);
        // requireContext throws if the fragment is no longer attached, so this handler has to run
        // while the fragment still has a context.
        SharedPreferences sharedPreferences = mobileVodBrowseFragment.requireContext().getSharedPreferences("category_cache", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        Gson gson = new Gson();
        int cacheVersion = sharedPreferences.getInt("cache_version", 0);
        // A different schema version invalidates everything cached so far.
        if (cacheVersion != 55) {
            appLogger.warn("CategoryCacheManager: Cache schema changed (" + cacheVersion
                    + " -> 55), clearing cache");
            // Clearing and rewriting the version happen before the JSON write below, so the fresh
            // list is not wiped by the reset. On a first run the stored value is the default 0, so
            // this path runs once and records the version.
            sharedPreferences.edit().clear().putInt("cache_version", 55).apply();
        }
        sharedPreferences.edit().putString("categories_json", gson.toJson(categories)).apply();
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(categories, 10));
        // Any computed capacity under 16 is raised to 16, so a three-category list still gets a
        // 16-slot map. In the loop, a later category with the same id overwrites the earlier
        // title.
        Map linkedHashMap = new LinkedHashMap(capacity < 16 ? 16 : capacity);
        for (Object obj2 : categories) {
            VodCategory category = (VodCategory) obj2;
            linkedHashMap.put(category.getId(), category.getTitle());
        }
        AppLogger.instance.log("CategoryCacheManager: Cached " + categories.size() + " categories");
        return Unit.INSTANCE;
    }
}
