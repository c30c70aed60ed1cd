package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

import imaging.ImageLoaderSingleton;

/**
 * Clears the image loader's memory and disk caches. Either cache may be absent, and an absent
 * cache is skipped.
 */
public final class ClearCaches extends f6.l_2 implements e6.a_2 {

    public final Context context;

    public ClearCaches(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    @NonNull
    public final Object invoke() {
        d2.g_2 app = ImageLoaderSingleton.getInstance(context);

        l2.c_2 memoryCache = app.d();
        if (memoryCache != null) {
            memoryCache.clear();
        }

        f2.a_2 diskCache = app.b();
        if (diskCache != null) {
            diskCache.clear();
        }

        return s5.k_2.a;
    }
}
