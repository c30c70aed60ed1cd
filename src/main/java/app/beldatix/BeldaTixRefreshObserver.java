/*
 * Refreshes the fragment's mini progress display each time the observed Integer changes, but only
 * while the fragment is added and has a view; the number itself is not passed on, so only the
 * change matters.
 */
package app.beldatix;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class BeldaTixRefreshObserver extends Lambda implements Function1 {
    public final MobileBeldaTixFragment fragment;

    public BeldaTixRefreshObserver(final MobileBeldaTixFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(final Object o) {
        final Integer n = (Integer) o;
        final MobileBeldaTixFragment fragment = this.fragment;
        if(fragment.isAdded() && fragment.getView() != null) {
            MobileBeldaTixFragment.updateMiniProgress(fragment);
        }
        return Unit.INSTANCE;
    }
}
