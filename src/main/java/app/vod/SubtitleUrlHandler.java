package app.vod;

import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;

import java.util.Map;

/**
 * Looks up this item's id in the map and passes the URL to loadPoster.
 */
public final class SubtitleUrlHandler extends f6.l_2 implements e6.l_2 {
    public final MobileSeriesDetailFragment fragment;

    public SubtitleUrlHandler(MobileSeriesDetailFragment mobileSeriesDetailFragment) {
        super(1);
        this.fragment = mobileSeriesDetailFragment;
    }

    @Override
    public final Object invoke(Object o) {
        Map map = (Map) o;
        MobileSeriesDetailFragment mobileSeriesDetailFragment = this.fragment;
        VodItem vodItem = mobileSeriesDetailFragment.vodItem;
        if (vodItem != null) {
            String id = vodItem.getId();
            if (id != null) {
                String str = (String) map.get(id);
                // A null item, null id, missing URL, or a URL for which m6.l_2.W holds leaves the
                // poster as it is.
                if (str != null && !m6.l_2.W(str)) {
                    mobileSeriesDetailFragment.loadPoster(str);
                }
            }
        }
        return s5.k_2.a;
    }
}
