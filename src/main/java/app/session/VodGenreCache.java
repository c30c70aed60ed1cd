package app.session;

import androidx.annotation.NonNull;

import logging.AppLogger;
import com.elrenix.mobile.data.models.BillingGenre;
import com.elrenix.mobile.data.models.VodGenre;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import kotlin.collections.CollectionsKt;

/**
 * Process-scoped cache of VOD genre lists.
 * <p>
 * The {@code "__ALL_CATEGORIES__"} entry holds the full list of VOD genres,
 * populated by {@link #setAllGenres(List)} from the billing server response.
 */
public final class VodGenreCache {

    public static final ConcurrentHashMap<String, List<VodGenre>> cache = new ConcurrentHashMap<>();

    /**
     * Sets genres from the billing server response.
     */
    public static void setAllGenres(@NonNull List<BillingGenre> genres) {
        // Only id and name are copied from each billing genre; the remaining constructor arguments
        // are fixed.
        List<VodGenre> m = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(genres, 10));
        for (BillingGenre genre : genres) {
            m.add(new VodGenre(genre.getId(), genre.getName(), ""));
        }
        // Replaces any earlier list under this key. An empty input stores an empty list rather
        // than removing the entry.
        cache.put("__ALL_CATEGORIES__", m);

        int size = m.size();
        final AppLogger appLogger = AppLogger.logger;
        appLogger.info("VodGenreCache: Set " + size + " genres from billing server");
    }
}
