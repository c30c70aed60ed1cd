/*
 * Predicate accepting only a "vodFavorite" SyncChange whose data "vodId" equals the id captured at
 * construction.
 */
package app.session;

import com.elrenix.mobile.data.models.SyncChange;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class VodFavoriteIdMatcher extends Lambda implements Function1 {
    public final String $vodId;

    public VodFavoriteIdMatcher(String str) {
        super(1);
        this.$vodId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        // A change with no "vodId" entry matches only when the captured id is null.
        return Boolean.valueOf(Intrinsics.areEqual(change.getType(), "vodFavorite") && Intrinsics.areEqual(change.getData().get("vodId"), this.$vodId));
    }
}
