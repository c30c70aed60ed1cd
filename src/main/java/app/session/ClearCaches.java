package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

import imaging.ImageLoaderSingleton;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

/**
 * Clears the image loader's memory and disk caches. Either cache may be absent, and an absent
 * cache is skipped.
 */
public final class ClearCaches extends Lambda implements Function0 {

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

        return Unit.INSTANCE;
    }
}
