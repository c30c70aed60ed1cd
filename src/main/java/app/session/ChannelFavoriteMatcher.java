package app.session;

import com.elrenix.mobile.data.models.SyncChange;

public final class ChannelFavoriteMatcher extends f6.l_2 implements e6.l_2 {
    public final String $channelId;

    public ChannelFavoriteMatcher(String str) {
        super(1);
        this.$channelId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        // Matches channelFavorite changes only, and only when the channelId data entry equals the
        // captured id.
        return Boolean.valueOf(f6.k_2.a(change.getType(), "channelFavorite") && f6.k_2.a(change.getData().get("channelId"), this.$channelId));
    }
}
