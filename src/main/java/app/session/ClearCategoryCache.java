package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;
import logging.AppLogger;

public final class ClearCategoryCache extends f6.l_2 implements e6.a_2 {
    public final Context $context;

    public ClearCategoryCache(Context context) {
        super(0);
        this.$context = context;
    }

    @Override
    public final Object invoke() {
        f6.k_2.f("context", this.$context);
        SharedPreferences prefs = this.$context.getSharedPreferences("category_cache", 0);
        f6.k_2.e("getSharedPreferences(...)", prefs);
        new Gson();
        int storedVersion = prefs.getInt("cache_version", 0);
        // Any stored version other than 55, including a missing one read as 0, wipes every key and
        // records 55.
        if (storedVersion != 55) {
            AppLogger.instance.warn("CategoryCacheManager: Cache schema changed (" + storedVersion + " -> 55), clearing cache");
            prefs.edit().clear().putInt("cache_version", 55).apply();
        }
        SharedPreferences.Editor editor = prefs.edit();
        // Only categories_json is removed. cache_version stays, so the check above does not fire
        // again.
        editor.remove("categories_json").apply();
        AppLogger.instance.debug("CategoryCacheManager: Cache cleared");
        return s5.k_2.a;
    }
}
