/*
 * Predicate accepting only a "watchedEpisode" SyncChange whose data "seriesId" and "episodeId"
 * both equal the ids captured at construction.
 */
package app.session;

import com.elrenix.mobile.data.models.SyncChange;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class WatchedEpisodeMatcher2 extends Lambda implements Function1 {
    public final String $episodeId;
    public final String $seriesId;

    /**
     * Arguments come series id first, then episode id; swapping them makes each id be compared
     * against the other key.
     */
    public WatchedEpisodeMatcher2(String str, String str2) {
        super(1);
        this.$seriesId = str;
        this.$episodeId = str2;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        return Boolean.valueOf(Intrinsics.areEqual(change.getType(), "watchedEpisode") && Intrinsics.areEqual(change.getData().get("seriesId"), this.$seriesId) && Intrinsics.areEqual(change.getData().get("episodeId"), this.$episodeId));
    }
}
