/*
 * Rebuilds the VOD browse fragment's filter chips whenever a director filter value arrives. The
 * value is only cast, so any other type throws ClassCastException before the refresh runs.
 */
package app.vod;

import com.elrenix.mobile.data.models.DirectorFilter;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class DirectorFilterCallback extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public DirectorFilterCallback(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        DirectorFilter field = (DirectorFilter) obj;
        // Only this refresh call reaches the fragment; the value itself is not passed on.
        this.fragment.updateFilterChips();
        return Unit.INSTANCE;
    }
}
