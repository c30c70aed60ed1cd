/*
 * A predicate that is true only for a "watchedEpisode" SyncChange whose data entries "seriesId"
 * and "episodeId" equal the two captured ids. The comparison is null-safe, so a null id matches a
 * change lacking that entry.
 */
package app.session;

import com.elrenix.mobile.data.models.SyncChange;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class WatchedEpisodeMatcher extends Lambda implements Function1 {
    public final String seriesId;
    public final String episodeId;

    public WatchedEpisodeMatcher(String seriesId, String episodeId) {
        super(1);
        this.seriesId = seriesId;
        this.episodeId = episodeId;
    }

    @Override
    public final Object invoke(Object value) {
        SyncChange syncChange = (SyncChange) value;
        // The type test comes first; the && chain stops at the first mismatch.
        return Boolean.valueOf(Intrinsics.areEqual(syncChange.getType(), "watchedEpisode") && Intrinsics.areEqual(syncChange.getData().get("seriesId"), this.seriesId) && Intrinsics.areEqual(syncChange.getData().get("episodeId"), this.episodeId));
    }
}
