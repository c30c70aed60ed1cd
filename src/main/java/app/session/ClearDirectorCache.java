package app.session;

import logging.AppLogger;

public final class ClearDirectorCache extends f6.l_2 implements e6.a_2 {
    public static final ClearDirectorCache instance = new ClearDirectorCache(0);

    public ClearDirectorCache(int i) {
        super(i);
    }

    @Override
    public final Object invoke() {
        // Restores the same initial value the static initializer uses, then lowers isLoaded.
        DirectorCache.cache.set(t5.q_2.d);
        DirectorCache.isLoaded.k(Boolean.FALSE);
        AppLogger.instance.debug("DirectorCache: Cache cleared");
        return s5.k_2.a;
    }
}
