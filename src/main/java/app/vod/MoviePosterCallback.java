package app.vod;

import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.vod.MobileMovieDetailFragment;

import java.util.Map;

public final class MoviePosterCallback extends f6.l_2 implements e6.l_2 {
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
        // Loads only when a movie with a non-null id is set, its URL is in the map and m6.l_2.W is
        // false for that URL.
        if (vodItem != null && (id = vodItem.getId()) != null && (posterUrl = posterUrls.get(id)) != null && !m6.l_2.W(posterUrl)) {
            mobileMovieDetailFragment.loadPoster(posterUrl);
        }
        return s5.k_2.a;
    }
}
