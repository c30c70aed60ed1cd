/*
 * Editor action listener for the search field that hides the keyboard when the search action
 * fires. Returning true marks that action as handled, so the editor does no default work for it.
 * Every other action returns false and keeps its default behaviour.
 */
package app.livetv;

import android.view.KeyEvent;
import android.widget.TextView;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;
import kotlin.jvm.internal.Intrinsics;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final MobileLiveTvFragment fragment;

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int i2 = MobileLiveTvFragment.$r8$clinit;
        MobileLiveTvFragment mobileLiveTvFragment = this.fragment;
        Intrinsics.checkNotNullParameter(mobileLiveTvFragment, "this$0");
        // 3 is the IME search action
        if (i != 3) {
            return false;
        }
        mobileLiveTvFragment.hideKeyboard();
        return true;
    }

    public SearchActionListener(MobileLiveTvFragment mobileLiveTvFragment) {
        this.fragment = mobileLiveTvFragment;
    }
}
