/*
 * Shared no-argument action that clears VodGenreCache.cache in place and logs a debug line; it
 * posts no loaded flag.
 */
package app.session;

import logging.AppLogger;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ClearVodGenreCache extends Lambda implements Function0 {
    public static final ClearVodGenreCache instance = new ClearVodGenreCache(0);

    public ClearVodGenreCache(int i) {
        super(i);
    }

    @Override
    public final Object invoke() {
        VodGenreCache.cache.clear();
        AppLogger.instance.debug("VodGenreCache: Cache cleared");
        return Unit.INSTANCE;
    }
}
