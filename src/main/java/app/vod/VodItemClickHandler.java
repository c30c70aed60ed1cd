/*
 * Opens the detail screen for a tapped VodItem in MobileVodBrowseFragment. The item is serialised
 * with Gson into a vodItemJson argument. Any non-blank enriched poster URL from the view model's
 * posters map is added as enrichedPosterUrl. The handler then sets skipNextLoad on the fragment
 * and navigates to the series or movie detail destination according to isSeries.
 */
package app.vod;

import android.os.Bundle;

import com.google.gson.Gson;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class VodItemClickHandler extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public VodItemClickHandler(MobileVodBrowseFragment mobileVodBrowseFragment) {
        super(1);
        this.fragment = mobileVodBrowseFragment;
    }

    @Override
    public final Object invoke(Object o) {
        VodItem vodItem = (VodItem) o;
        Intrinsics.checkNotNullParameter(vodItem, "item");
        // forces class initialization of MobileVodBrowseFragment
        int unused = MobileVodBrowseFragment.$stable;
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        mobileVodBrowseFragment.getClass();
        String json = new Gson().toJson(vodItem);
        VodViewModel vodViewModel = mobileVodBrowseFragment.vodViewModel;
        if (vodViewModel == null) {
            Intrinsics.throwUninitializedPropertyAccessException("vodViewModel");
            throw null;
        }
        // posters may have no value yet. Then, or when the id has no entry, the poster argument is
        // left out.
        Map posterUrls = (Map) vodViewModel.getPosters().getValue();
        String str = posterUrls != null ? (String) posterUrls.get(vodItem.getId()) : null;
        Bundle bundle = new Bundle();
        bundle.putString("vodItemJson", json);
        if (str != null && !StringsKt.isBlank(str)) {
            bundle.putString("enrichedPosterUrl", str);
        }
        // skipNextLoad is set before navigating, while the fragment is still current.
        mobileVodBrowseFragment.skipNextLoad = true;
        // The series flag alone picks the destination. Both destinations receive the same bundle.
        if (vodItem.isSeries()) {
            androidx.navigation.fragment.NavHostFragment.findNavController(mobileVodBrowseFragment).navigate(R.id.action_vod_browse_to_series_detail, bundle);
        } else {
            androidx.navigation.fragment.NavHostFragment.findNavController(mobileVodBrowseFragment).navigate(R.id.action_vod_browse_to_movie_detail, bundle);
        }
        return Unit.INSTANCE;
    }
}
