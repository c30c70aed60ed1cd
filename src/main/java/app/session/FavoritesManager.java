/*
 * Keeps the user's favourites as one list in cachedFavorites, shared by all instances. The list is
 * loaded once from the "favorites" preferences, and this class then changes it only by replacing
 * the whole list under lock. Adds and removes build a new list and publish it. They then hand it
 * to the single writer thread through FavoritesReplaceTask and, unless silent is set, notify
 * syncListener outside the lock. Reads take the current list and scan it without further locking.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;
import com.elrenix.mobile.data.models.FavoriteItem;
import com.elrenix.mobile.data.models.VodItem;
import logging.AppLogger;
import tasks.FavoritesReplaceTask;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public final class FavoritesManager {
    public final Gson gson;
    public final SharedPreferences prefs;
    /**
     * Static, so it orders changes to cachedFavorites across every instance of this class.
     */
    public static final Object lock = new Object();
    /**
     * A single thread, so queued writes run one at a time in the order they were submitted.
     */
    public static final ExecutorService writer = Executors.newSingleThreadExecutor(new DiskWriterThreadFactory(0));
    /** The writer thread under the name the sync code uses. */
    public static final ExecutorService ioExecutor = writer;
    /**
     * Null until the first load; after that this class replaces the list rather than editing it,
     * so a reader may iterate a snapshot without the lock.
     */
    public static volatile List<FavoriteItem> cachedFavorites;
    public static volatile Listener syncListener;
    /**
     * When true, adds and removes still update the cache and disk but skip the listener.
     */
    public static volatile boolean silent;

    /** Notified when an item is added or removed. */
    public interface Listener {
        void onAdded(FavoriteItem favoriteItem);

        void onRemoved(String vodId);
    }

    public FavoritesManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Every instance opens the same file and shares the static cache, so each one sees the
        // others' changes.
        SharedPreferences prefs = context.getSharedPreferences("favorites", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(prefs, "getSharedPreferences(...)");
        this.prefs = prefs;
        this.gson = new Gson();
    }

    /**
     * Missing or unparseable JSON falls back to CollectionsKt.emptyList(). That result is cached too, so prefs are
     * read at most once per process.
     */
    public final List<FavoriteItem> loadFavorites() {
        List<FavoriteItem> cached = cachedFavorites;
        // Fast path without the lock; volatile makes a list published by another thread visible
        // here.
        if (cached != null) {
            return cached;
        }
        String json = this.prefs.getString("favorites_list", null);
        List empty = CollectionsKt.emptyList();
        List<FavoriteItem> result = empty;
        if (json != null) {
            try {
                Type type = new FavoriteItemListToken().getType();
                List list = (List) this.gson.fromJson(json, type);
                if (list != null) {
                    result = list;
                }
            } catch (Exception e) {
                AppLogger.instance.error(e, "FavoritesManager: Error parsing favorites");
            }
        }
        // Prefs are parsed outside the lock; if another thread published a list first, its list
        // wins and this parse is dropped.
        synchronized (lock) {
            if (cachedFavorites != null) {
                return cachedFavorites;
            }
            cachedFavorites = result;
        }
        return result;
    }

    public final void addFavorite(VodItem vod) {
        FavoriteItem favorite = FavoriteItem.Companion.fromVodItem(vod);
        Intrinsics.checkNotNullParameter(favorite, "favorite");
        List<FavoriteItem> snapshot = null;
        boolean shouldNotify = false;
        synchronized (lock) {
            List<FavoriteItem> current = loadFavorites();
            boolean alreadyAdded = false;
            // Duplicates are matched by vodId only; an existing entry is left as it is, with no
            // write and no callback.
            if (!current.isEmpty()) {
                Iterator<FavoriteItem> iterator = current.iterator();
                while (iterator.hasNext()) {
                    if (Intrinsics.areEqual(iterator.next().getVodId(), favorite.getVodId())) {
                        AppLogger.instance.debug("FavoritesManager: Item " + favorite.getVodId() + " already in favorites");
                        alreadyAdded = true;
                        break;
                    }
                }
            }
            if (!alreadyAdded) {
                // Not yet present: queue a copy for the background writer, publish, and notify
                snapshot = new ArrayList<>(current.size() + 1);
                snapshot.add(0, favorite);
                snapshot.addAll(current);
                cachedFavorites = snapshot;
                boolean notify = !silent;
                AppLogger.instance.debug("FavoritesManager: Added " + favorite.getName() + " to favorites");
                shouldNotify = notify;
            }
            Unit unit = Unit.INSTANCE;
        }
        if (snapshot != null) {
            // The write runs on the writer thread, after the cache already shows the new list.
            writer.submit(new FavoritesReplaceTask(this, 14, snapshot));
        }
        if (shouldNotify) {
            Listener listener = FavoritesManager.syncListener;
            if (listener != null) {
                // Called outside the lock, so other threads are not blocked while the listener
                // runs.
                listener.onAdded(favorite);
            }
        }
    }

    public final void removeFavorite(String vodId) {
        Intrinsics.checkNotNullParameter(vodId, "vodId");
        List<FavoriteItem> snapshot = null;
        boolean shouldNotify = false;
        synchronized (lock) {
            List<FavoriteItem> current = loadFavorites();
            List filtered = new ArrayList();
            // Drops every entry with this vodId, so duplicates all go in one call; the remaining
            // entries keep their order.
            for (FavoriteItem element : current) {
                if (!Intrinsics.areEqual(element.getVodId(), vodId)) {
                    filtered.add(element);
                }
            }
            List filtered2 = filtered;
            // Equal sizes mean the id was absent, and then there is no cache change, no write and
            // no callback.
            if (filtered2.size() != current.size()) {
                cachedFavorites = filtered2;
                snapshot = filtered2;
                boolean notify = !silent;
                AppLogger.instance.debug("FavoritesManager: Removed " + vodId + " from favorites");
                shouldNotify = notify;
            }
            Unit unit = Unit.INSTANCE;
        }
        if (snapshot != null) {
            writer.submit(new FavoritesReplaceTask(this, 14, snapshot));
        }
        if (shouldNotify) {
            Listener listener = FavoritesManager.syncListener;
            if (listener != null) {
                listener.onRemoved(vodId);
            }
        }
    }

    /**
     * Returns the shared list, not a copy; the lock only orders this read after any change already
     * in progress.
     */
    public final List<FavoriteItem> getFavorites() {
        List<FavoriteItem> object;
        synchronized (lock) {
            object = loadFavorites();
        }
        return object;
    }

    public final boolean isFavorite(String vodId) {
        Intrinsics.checkNotNullParameter(vodId, "vodId");
        List<FavoriteItem> object$iv;
        boolean hasMatch$iv;
        synchronized (lock) {
            object$iv = loadFavorites();
        }
        // The scan runs on a snapshot outside the lock, so a change made in the meantime is not
        // seen by this call.
        List<FavoriteItem> favorites = object$iv;
        List<FavoriteItem> favorites2 = favorites;
        boolean favorite = !favorites2.isEmpty();
        if (favorite) {
            hasMatch$iv = false;
            for (FavoriteItem element$iv : favorites2) {
                if (Intrinsics.areEqual(element$iv.getVodId(), vodId)) {
                    hasMatch$iv = true;
                    break;
                }
            }
        } else {
            hasMatch$iv = false;
        }
        return hasMatch$iv;
    }

    /**
     * Writes the list to disk without touching the cache or the listener; the sync code calls it
     * on {@link #ioExecutor} after replacing the cache with the server's favourites.
     */
    public final void persistSilent(List<FavoriteItem> items) {
        Intrinsics.checkNotNullParameter(items, "items");
        try {
            // apply writes asynchronously and reports no I/O failure; the catch covers exceptions
            // thrown while serialising or editing.
            this.prefs.edit().putString("favorites_list", this.gson.toJson(items)).apply();
        } catch (Exception e) {
            AppLogger.instance.error(e, "FavoritesManager: Error saving favorites");
        }
    }

    /** Adds the item when it is not a favourite, else removes it; returns whether it is one now. */
    public final boolean toggleFavorite(VodItem vod) {
        Intrinsics.checkNotNullParameter(vod, "vod");
        if (isFavorite(vod.getId())) {
            removeFavorite(vod.getId());
            return false;
        }
        addFavorite(vod);
        return true;
    }
}
