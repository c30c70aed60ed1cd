package app.session;

import com.elrenix.mobile.data.models.SyncChange;

public final class PlaybackPositionMatcher extends f6.l_2 implements e6.l_2 {
    public final String $videoUrlHash;

    public PlaybackPositionMatcher(String str) {
        super(1);
        this.$videoUrlHash = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        // True only for playbackPosition changes whose videoUrlHash data entry equals the captured
        // hash.
        return Boolean.valueOf(f6.k_2.a(change.getType(), "playbackPosition") && f6.k_2.a(change.getData().get("videoUrlHash"), this.$videoUrlHash));
    }
}
