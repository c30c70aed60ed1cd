package app.session;

import logging.AppLogger;

public final class ClearVodGenreCache extends f6.l_2 implements e6.a_2 {
    public static final ClearVodGenreCache instance = new ClearVodGenreCache(0);

    public ClearVodGenreCache(int i) {
        super(i);
    }

    @Override
    public final Object invoke() {
        // Clears the shared cache in place, so every holder of it sees it emptied.
        VodGenreCache.cache.clear();
        AppLogger.instance.debug("VodGenreCache: Cache cleared");
        return s5.k_2.a;
    }
}
