/*
 * Empties the context's Coil ImageLoader caches, memory first and then disk, and returns Unit so
 * it can be passed where a no-argument Kotlin function is expected. Either cache may be absent
 * from the loader's configuration, hence the null checks.
 */
package app.session;

import android.content.Context;

import androidx.annotation.NonNull;

import coil.Coil;
import coil.ImageLoader;
import coil.disk.DiskCache;
import coil.memory.MemoryCache;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ClearCaches extends Lambda implements Function0 {

    public final Context context;

    public ClearCaches(Context context) {
        super(0);
        this.context = context;
    }

    @Override
    @NonNull
    public final Object invoke() {
        ImageLoader app = Coil.imageLoader(context);

        MemoryCache memoryCache = app.getMemoryCache();
        if (memoryCache != null) {
            memoryCache.clear();
        }

        DiskCache diskCache = app.getDiskCache();
        if (diskCache != null) {
            diskCache.clear();
        }

        return Unit.INSTANCE;
    }
}
