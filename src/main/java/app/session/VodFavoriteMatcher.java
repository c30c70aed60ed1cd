package app.session;

import com.elrenix.mobile.data.models.SyncChange;

public final class VodFavoriteMatcher extends f6.l_2 implements e6.l_2 {
    public final String $vodId;

    public VodFavoriteMatcher(String str) {
        super(1);
        this.$vodId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        // Matches only vodFavorite changes whose vodId data entry equals the captured id.
        return Boolean.valueOf(f6.k_2.a(change.getType(), "vodFavorite") && f6.k_2.a(change.getData().get("vodId"), this.$vodId));
    }
}
