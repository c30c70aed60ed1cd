/*
 * Predicate over a SyncChange: true only for a "channelFavorite" change whose data "channelId"
 * equals the id captured at construction.
 */
package app.session;

import com.elrenix.mobile.data.models.SyncChange;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class ChannelFavoriteIdMatcher extends Lambda implements Function1 {
    public final String $channelId;

    public ChannelFavoriteIdMatcher(String str) {
        super(1);
        this.$channelId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        // Equality is null-safe, so a change without "channelId" matches only a null captured id.
        return Boolean.valueOf(Intrinsics.areEqual(change.getType(), "channelFavorite") && Intrinsics.areEqual(change.getData().get("channelId"), this.$channelId));
    }
}
