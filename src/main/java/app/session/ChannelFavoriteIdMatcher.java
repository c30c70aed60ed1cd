package app.session;

import com.elrenix.mobile.data.models.SyncChange;

public final class ChannelFavoriteIdMatcher extends f6.l_2 implements e6.l_2 {
    public final String $channelId;

    public ChannelFavoriteIdMatcher(String str) {
        super(1);
        this.$channelId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        // Only channelFavorite changes whose channelId data entry equals the captured id return
        // true.
        return Boolean.valueOf(f6.k_2.a(change.getType(), "channelFavorite") && f6.k_2.a(change.getData().get("channelId"), this.$channelId));
    }
}
