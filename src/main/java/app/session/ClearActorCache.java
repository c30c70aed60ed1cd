package app.session;

import logging.AppLogger;

public final class ClearActorCache extends f6.l_2 implements e6.a_2 {
    public static final ClearActorCache instance = new ClearActorCache(0);

    public ClearActorCache(int i) {
        super(i);
    }

    @Override
    public final Object invoke() {
        // Replaces the whole cache reference first, then marks it not loaded for observers.
        ActorCache.cache.set(t5.q_2.d);
        ActorCache.loaded.k(Boolean.FALSE);
        AppLogger.instance.debug("ActorCache: Cache cleared");
        return s5.k_2.a;
    }
}
