/*
 * Takes a map of EnrichedRating values keyed by item id and binds the entry for the fragment's
 * current VodItem to the series detail screen. Nothing happens when there is no current item.
 */
package app.vod;

import com.elrenix.mobile.data.models.EnrichedRating;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;

import java.util.Map;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class RatingsLoadedHandler extends Lambda implements Function1 {
    public final MobileSeriesDetailFragment fragment;

    public RatingsLoadedHandler(MobileSeriesDetailFragment mobileSeriesDetailFragment) {
        super(1);
        this.fragment = mobileSeriesDetailFragment;
    }

    @Override
    public final Object invoke(Object o) {
        Map map = (Map) o;
        MobileSeriesDetailFragment mobileSeriesDetailFragment = this.fragment;
        VodItem vodItem = mobileSeriesDetailFragment.vodItem;
        if (vodItem != null) {
            // The lookup uses the current item's id. For example, a map holding only other ids
            // yields null and binds nothing.
            EnrichedRating enrichedRating = (EnrichedRating) map.get(vodItem.getId());
            // An entry flagged notFound is treated like a missing one, so bindRatings only
            // receives a real rating.
            if (enrichedRating != null && !enrichedRating.getNotFound()) {
                mobileSeriesDetailFragment.bindRatings(enrichedRating);
            }
        }
        return Unit.INSTANCE;
    }
}
