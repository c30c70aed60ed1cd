/*
 * Action that empties a RatingCache opened on the held context: it evicts the in-memory entries,
 * then deletes each entry directly inside its cache directory.
 */
package app.session;

import android.content.Context;

import java.io.File;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ClearDiskCache extends Lambda implements Function0 {
    public final Context $context;

    public ClearDiskCache(Context context) {
        super(0);
        this.$context = context;
    }

    @Override
    public final Object invoke() {
        RatingCache ratingCache = new RatingCache(this.$context);
        ratingCache.memoryCache.evictAll();
        File[] listFiles = ratingCache.cacheDir.listFiles();
        // listFiles returns null when the directory is missing or unreadable, and then nothing is
        // deleted; the result of each delete is ignored.
        if (listFiles != null) {
            for (File file : listFiles) {
                file.delete();
            }
        }
        return Unit.INSTANCE;
    }
}
