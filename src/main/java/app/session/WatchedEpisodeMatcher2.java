package app.session;

import com.elrenix.mobile.data.models.SyncChange;

public final class WatchedEpisodeMatcher2 extends f6.l_2 implements e6.l_2 {
    public final String $episodeId;
    public final String $seriesId;

    public WatchedEpisodeMatcher2(String str, String str2) {
        super(1);
        this.$seriesId = str;
        this.$episodeId = str2;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        // Type must be watchedEpisode and both seriesId and episodeId must match. One matching id
        // alone is not enough.
        return Boolean.valueOf(f6.k_2.a(change.getType(), "watchedEpisode") && f6.k_2.a(change.getData().get("seriesId"), this.$seriesId) && f6.k_2.a(change.getData().get("episodeId"), this.$episodeId));
    }
}
