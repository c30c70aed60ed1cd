/*
 * Stores the favorite channel ids as one string set in the private "channel_favorites" preferences
 * file. The static saveFavoriteIds replaces the whole stored set and logs its size. The lock and
 * the pending flag are static, so every instance shares them, and both lock fields hold one
 * object.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

import java.util.Set;

public final class ChannelFavoritesManager {
    public static volatile boolean savePending;
    /**
     * Created unlocked; static, so a single lock serves every instance.
     */
    public static final Mutex mutex = MutexKt.Mutex(false);
    /** The same lock under the name the tenant cleanup reads. */
    public static final Mutex log = mutex;
    public final SharedPreferences prefs;

    public ChannelFavoritesManager(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        SharedPreferences sharedPreferences = context.getSharedPreferences("channel_favorites", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "getSharedPreferences(...)");
        this.prefs = sharedPreferences;
    }

    public static final void saveFavoriteIds(ChannelFavoritesManager channelFavoritesManager, Set set) {
        // apply() changes the in-memory copy at once and writes to disk in the background, so no
        // success value is returned.
        channelFavoritesManager.prefs.edit().putStringSet("favorite_channel_ids", set).apply();
        AppLogger.instance.debug("ChannelFavoritesManager: Saved " + set.size() + " favorites");
    }
}
