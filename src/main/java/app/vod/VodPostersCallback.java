/*
 * Passes a ratings map to both VOD browse adapters, first the card adapter and then the row
 * adapter. Each adapter's updateRatings receives the same map object. Both adapters must be
 * initialized.
 */
package app.vod;

import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import com.elrenix.mobile.ui.vod.VodAdapter;

import java.util.Map;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class VodPostersCallback extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public VodPostersCallback(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        Map ratings = (Map) obj;
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        VodCardAdapter vodCardAdapter = mobileVodBrowseFragment.vodCardAdapter;
        if (vodCardAdapter != null) {
            // A null map throws NullPointerException before either adapter is touched.
            Intrinsics.checkNotNull(ratings);
            vodCardAdapter.updateRatings(ratings);
            VodAdapter vodAdapter = mobileVodBrowseFragment.vodRowAdapter;
            if (vodAdapter != null) {
                vodAdapter.updateRatings(ratings);
                return Unit.INSTANCE;
            }
            // When only the row adapter is missing, the card adapter already holds the new ratings
            // when this throws.
            Intrinsics.throwUninitializedPropertyAccessException("vodRowAdapter");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("vodCardAdapter");
        throw null;
    }
}
