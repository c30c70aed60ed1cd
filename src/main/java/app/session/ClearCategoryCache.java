/*
 * Action that removes the stored category JSON from the "category_cache" preferences of the held
 * context. Before that it runs the schema check: a stored version other than 55 wipes the whole
 * file and records 55.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ClearCategoryCache extends Lambda implements Function0 {
    public final Context $context;

    public ClearCategoryCache(Context context) {
        super(0);
        this.$context = context;
    }

    @Override
    public final Object invoke() {
        Intrinsics.checkNotNullParameter(this.$context, "context");
        SharedPreferences prefs = this.$context.getSharedPreferences("category_cache", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
        new Gson();
        // A missing key reads as 0, so a first run also wipes the file and logs "0 -> 55".
        int storedVersion = prefs.getInt("cache_version", 0);
        if (storedVersion != 55) {
            AppLogger.instance.warn("CategoryCacheManager: Cache schema changed (" + storedVersion + " -> 55), clearing cache");
            prefs.edit().clear().putInt("cache_version", 55).apply();
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Runs after the version check in every case; when the file was just wiped, the key is
        // already gone.
        editor.remove("categories_json").apply();
        AppLogger.instance.debug("CategoryCacheManager: Cache cleared");
        return Unit.INSTANCE;
    }
}
