/*
 * Reusable no-argument action that resets ActorCache to an empty map, marks it as not loaded and
 * logs the clear.
 */
package app.session;

import logging.AppLogger;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.collections.MapsKt;

public final class ClearActorCache extends Lambda implements Function0 {
    public static final ClearActorCache instance = new ClearActorCache(0);

    public ClearActorCache(int i) {
        super(i);
    }

    @Override
    public final Object invoke() {
        ActorCache.cache.set(MapsKt.emptyMap());
        // postValue may be called off the main thread; observers receive false later, on the main
        // thread.
        ActorCache.loaded.postValue(Boolean.FALSE);
        AppLogger.instance.debug("ActorCache: Cache cleared");
        return Unit.INSTANCE;
    }
}
