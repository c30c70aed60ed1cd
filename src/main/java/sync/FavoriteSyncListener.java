/*
 * Turns favorite additions and removals into sync changes of type vodFavorite, queued on the
 * application's sync manager. An add carries the item's description as an eight-entry map, while a
 * remove carries only the vodId, so vodId is the only key linking a removal to its earlier add.
 * Each change is stamped with the wall-clock time at which the listener ran.
 */
package sync;

import kotlin.jvm.internal.Intrinsics;

import com.elrenix.mobile.ShowBoxApplication;
import com.elrenix.mobile.data.models.FavoriteItem;
import com.elrenix.mobile.data.models.SyncChange;

import java.util.Map;

import kotlin.collections.MapsKt;

import app.session.FavoritesManager;
import app.session.UserDataSyncManager;

import kotlin.Pair;

public final class FavoriteSyncListener implements FavoritesManager.Listener {
    public final ShowBoxApplication application;

    public FavoriteSyncListener(ShowBoxApplication application) {
        this.application = application;
    }

    @Override
    public final void onAdded(FavoriteItem item) {
        UserDataSyncManager userDataSyncManager = this.application.getUserDataSyncManager();
        // Eight fields describe the favorite; mapOf keeps the pairs in this order when iterating.
        Pair[] pairArr = new Pair[8];
        pairArr[0] = new Pair("vodId", item.getVodId());
        pairArr[1] = new Pair("name", item.getName());
        String poster = item.getPoster();
        String str = null;
        pairArr[2] = new Pair("poster", poster);
        pairArr[3] = new Pair("screenshotUri", item.getScreenshotUri());
        pairArr[4] = new Pair("isSeries", item.isSeries());
        pairArr[5] = new Pair("year", item.getYear());
        pairArr[6] = new Pair("rating", item.getRating());
        // An empty category name is sent as null
        String categoryName = item.getCategoryName();
        // For example, a category name of "" gives a null categoryName entry, while "Drama" is
        // sent unchanged.
        if (categoryName.length() != 0) {
            str = categoryName;
        }
        pairArr[7] = new Pair("categoryName", str);
        Map<String, ? extends Object> mapOf = MapsKt.mapOf(pairArr);
        // The timestamp records when the change was observed, not when it is later pushed.
        long currentTimeMillis = System.currentTimeMillis();
        userDataSyncManager.enqueueChange(new SyncChange("vodFavorite", "add", mapOf, currentTimeMillis));
    }

    @Override
    public final void onRemoved(String vodId) {
        Intrinsics.checkNotNullParameter(vodId, "vodId");
        UserDataSyncManager userDataSyncManager = this.application.getUserDataSyncManager();
        Map<String, ? extends Object> mapOf = MapsKt.mapOf(new Pair("vodId", vodId));
        long currentTimeMillis = System.currentTimeMillis();
        userDataSyncManager.enqueueChange(new SyncChange("vodFavorite", "remove", mapOf, currentTimeMillis));
    }
}
