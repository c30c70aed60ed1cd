/*
 * Loads a poster on the movie detail screen when a map from item id to poster URL arrives. Only
 * the entry for the fragment's current item is used, and all other entries are ignored.
 */
package app.vod;

import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;

import java.util.Map;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class MoviePosterCallback extends Lambda implements Function1 {
    public final MobileMovieDetailFragment fragment;

    public MoviePosterCallback(MobileMovieDetailFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Map<String, String> posterUrls = (Map) obj;
        MobileMovieDetailFragment mobileMovieDetailFragment = this.fragment;
        VodItem vodItem = mobileMovieDetailFragment.vodItem;
        String id;
        String posterUrl;
        // The poster is skipped when there is no item, the id is null, the map has no entry for
        // the id, or the URL is blank. For example, "  " counts as blank, so a poster that is
        // already shown stays in place.
        if (vodItem != null && (id = vodItem.getId()) != null && (posterUrl = posterUrls.get(id)) != null && !StringsKt.isBlank(posterUrl)) {
            mobileMovieDetailFragment.loadPoster(posterUrl);
        }
        return Unit.INSTANCE;
    }
}
