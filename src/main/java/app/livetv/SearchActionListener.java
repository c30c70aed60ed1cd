package app.livetv;

import android.view.KeyEvent;
import android.widget.TextView;

import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final MobileLiveTvFragment fragment;

    @Override
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        int i2 = MobileLiveTvFragment.$r8$clinit;
        MobileLiveTvFragment mobileLiveTvFragment = this.fragment;
        f6.k_2.f("this$0", mobileLiveTvFragment);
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
