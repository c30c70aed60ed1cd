/*
 * Matches SyncChange entries of type "vodFavorite" that refer to the held vodId, comparing the
 * data's "vodId" value by equals.
 */
package app.session;

import com.elrenix.mobile.data.models.SyncChange;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;

public final class VodFavoriteMatcher extends Lambda implements Function1 {
    public final String $vodId;

    public VodFavoriteMatcher(String str) {
        super(1);
        this.$vodId = str;
    }

    @Override
    public final Object invoke(Object obj) {
        SyncChange change = (SyncChange) obj;
        // The && short-circuits, so the data map is read only for "vodFavorite" changes.
        return Boolean.valueOf(Intrinsics.areEqual(change.getType(), "vodFavorite") && Intrinsics.areEqual(change.getData().get("vodId"), this.$vodId));
    }
}
