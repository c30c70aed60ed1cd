/*
 * A predicate that is true only for a "watchedSeason" SyncChange whose data entries "seriesId" and
 * "seasonId" equal the two captured ids. The comparison is null-safe, so a null id matches a
 * missing map entry.
 */
package app.session;

import com.elrenix.mobile.data.models.SyncChange;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class SeasonWatchedMatcher extends Lambda implements Function1 {
    public final String seriesId;
    public final String seasonId;

    public SeasonWatchedMatcher(String seriesId, String seasonId) {
        super(1);
        this.seriesId = seriesId;
        this.seasonId = seasonId;
    }

    @Override
    public final Object invoke(Object value) {
        SyncChange syncChange = (SyncChange) value;
        // A missing map key yields null, and null equals a null captured id.
        return Boolean.valueOf(Intrinsics.areEqual(syncChange.getType(), "watchedSeason") && Intrinsics.areEqual(syncChange.getData().get("seriesId"), this.seriesId) && Intrinsics.areEqual(syncChange.getData().get("seasonId"), this.seasonId));
    }
}
