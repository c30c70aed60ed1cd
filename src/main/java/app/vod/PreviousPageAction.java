/*
 * Calls the browse fragment's selectCategory with a step of -1 and returns nothing. It is the
 * counterpart of NextPageAction, which passes 1.
 */
package app.vod;

import kotlin.jvm.internal.Lambda;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PreviousPageAction extends Lambda implements Function0 {
    public final MobileVodBrowseFragment fragment;

    public PreviousPageAction(MobileVodBrowseFragment fragment) {
        super(0);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke() {
        MobileVodBrowseFragment.selectCategory(this.fragment, -1);
        return Unit.INSTANCE;
    }
}
