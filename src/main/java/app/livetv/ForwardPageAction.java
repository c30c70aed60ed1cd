/*
 * No-argument callback that moves the Live TV fragment's genre selection one step forward by
 * passing +1 to moveGenreSelection; BackPageAction does the same with -1.
 */
package app.livetv;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class ForwardPageAction extends Lambda implements Function0 {
    public final MobileLiveTvFragment fragment;

    @Override
    public final Object invoke() {
        MobileLiveTvFragment.moveGenreSelection(this.fragment, 1);
        return Unit.INSTANCE;
    }

    public ForwardPageAction(MobileLiveTvFragment mobileLiveTvFragment) {
        super(0);
        this.fragment = mobileLiveTvFragment;
    }
}
