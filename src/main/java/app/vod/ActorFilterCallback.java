/*
 * Rebuilds the VOD browse fragment's filter chips whenever an actor filter value arrives. The
 * value is only cast, so anything other than an ActorFilter fails with ClassCastException.
 */
package app.vod;

import com.elrenix.mobile.data.models.ActorFilter;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class ActorFilterCallback extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public ActorFilterCallback(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        ActorFilter field = (ActorFilter) obj;
        // The chips are rebuilt by the fragment itself, which reads its own current filter state.
        this.fragment.updateFilterChips();
        return Unit.INSTANCE;
    }
}
