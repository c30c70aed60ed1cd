/*
 * Tests whether a SyncChange is a "channelFavorite" change for the channel id this instance holds,
 * by comparing the data's "channelId" entry with it.
 */
package app.session;

import com.elrenix.mobile.data.models.SyncChange;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class ChannelFavoriteMatcher extends Lambda implements Function1 {
    public final String $channelId;

    public ChannelFavoriteMatcher(String str) {
        super(1);
        this.$channelId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        // The type check runs first, so the data map is read only for "channelFavorite" changes.
        return Boolean.valueOf(Intrinsics.areEqual(change.getType(), "channelFavorite") && Intrinsics.areEqual(change.getData().get("channelId"), this.$channelId));
    }
}
