/*
 * No-argument callback that moves the Live TV fragment's genre selection one step back by passing
 * -1 to moveGenreSelection; ForwardPageAction does the same with +1.
 */
package app.livetv;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class BackPageAction extends Lambda implements Function0 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke() {
        MobileLiveTvFragment.moveGenreSelection(this.fragment, -1);
        return Unit.INSTANCE;
    }

    public BackPageAction(MobileLiveTvFragment mobileLiveTvFragment) {
        super(0);
        this.fragment = mobileLiveTvFragment;
    }
}
