/*
 * Shared no-argument action that empties DirectorCache, posts false to its loaded flag and logs
 * the clear.
 */
package app.session;

import logging.AppLogger;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.collections.MapsKt;

public final class ClearDirectorCache extends Lambda implements Function0 {
    public static final ClearDirectorCache instance = new ClearDirectorCache(0);

    public ClearDirectorCache(int i) {
        super(i);
    }

    @Override
    public final Object invoke() {
        // The map is replaced rather than cleared, so a reader still holding the old map keeps its
        // contents.
        DirectorCache.cache.set(MapsKt.emptyMap());
        DirectorCache.isLoaded.postValue(Boolean.FALSE);
        AppLogger.instance.debug("DirectorCache: Cache cleared");
        return Unit.INSTANCE;
    }
}
