/*
 * Binds enriched ratings on the movie detail screen when a map from item id to rating arrives.
 * Only the entry for the fragment's current item is read.
 */
package app.vod;

import com.elrenix.mobile.data.models.EnrichedRating;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;

import java.util.Map;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class MovieRatingsCallback extends Lambda implements Function1 {
    public final MobileMovieDetailFragment fragment;

    public MovieRatingsCallback(MobileMovieDetailFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Map<String, ? extends EnrichedRating> ratingsMap = (Map) obj;
        MobileMovieDetailFragment mobileMovieDetailFragment = this.fragment;
        VodItem vodItem = mobileMovieDetailFragment.vodItem;
        EnrichedRating enrichedRating;
        // Nothing is bound when there is no current item, the map has no entry for its id, or the
        // entry is flagged not found. In each case the ratings already on screen are left as they
        // are.
        if (vodItem != null && (enrichedRating = ratingsMap.get(vodItem.getId())) != null && !enrichedRating.getNotFound()) {
            mobileMovieDetailFragment.bindRatings(enrichedRating);
        }
        return Unit.INSTANCE;
    }
}
