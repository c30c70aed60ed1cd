/*
 * Takes a map of image URLs keyed by item id and, when the fragment's current VodItem has a
 * non-blank entry, passes that URL to loadPoster. Without a current item, an id, or a usable
 * entry, nothing happens.
 */
package app.vod;

import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.vod.MobileSeriesDetailFragment;

import java.util.Map;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.text.StringsKt;

public final class SubtitleUrlHandler extends Lambda implements Function1 {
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
                // A missing, null or blank entry leaves the existing poster as it is. For example,
                // a map lacking this id does nothing.
                String str = (String) map.get(id);
                if (str != null && !StringsKt.isBlank(str)) {
                    mobileSeriesDetailFragment.loadPoster(str);
                }
            }
        }
        return Unit.INSTANCE;
    }
}
