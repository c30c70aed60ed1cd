/*
 * Predicate that accepts only a "playbackPosition" SyncChange whose data "videoUrlHash" equals the
 * hash captured at construction.
 */
package app.session;

import com.elrenix.mobile.data.models.SyncChange;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class PlaybackPositionMatcher extends Lambda implements Function1 {
    public final String $videoUrlHash;

    public PlaybackPositionMatcher(String str) {
        super(1);
        this.$videoUrlHash = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        // Values are compared with equals, so a hash stored as a non-String value never matches
        // the captured String.
        return Boolean.valueOf(Intrinsics.areEqual(change.getType(), "playbackPosition") && Intrinsics.areEqual(change.getData().get("videoUrlHash"), this.$videoUrlHash));
    }
}
