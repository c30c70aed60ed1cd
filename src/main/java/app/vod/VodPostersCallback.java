package app.vod;

import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import com.elrenix.mobile.ui.vod.VodAdapter;

import java.util.Map;

public final class VodPostersCallback extends f6.l_2 implements e6.l_2 {
    public final MobileVodBrowseFragment fragment;

    public VodPostersCallback(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        // Passes the same ratings map to the card adapter and then to the row adapter.
        Map ratings = (Map) obj;
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        VodCardAdapter vodCardAdapter = mobileVodBrowseFragment.vodCardAdapter;
        if (vodCardAdapter != null) {
            f6.k_2.c(ratings);
            vodCardAdapter.updateRatings(ratings);
            // If vodRowAdapter is unset, the call ends in an exception after the card adapter has
            // already taken the ratings.
            VodAdapter vodAdapter = mobileVodBrowseFragment.vodRowAdapter;
            if (vodAdapter != null) {
                vodAdapter.updateRatings(ratings);
                return s5.k_2.a;
            }
            f6.k_2.k("vodRowAdapter");
            throw null;
        }
        f6.k_2.k("vodCardAdapter");
        throw null;
    }
}
