/*
 * Handles the search field's editor action: the search action starts fragment.performSearch and is
 * consumed.
 */
package app.vod;

import android.view.KeyEvent;
import android.widget.TextView;

import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.jvm.internal.Intrinsics;

public final class SearchActionListener implements TextView.OnEditorActionListener {
    public final MobileVodBrowseFragment fragment;

    public SearchActionListener(MobileVodBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent keyEvent) {
        int zero = MobileVodBrowseFragment.ZERO_CONSTANT;
        MobileVodBrowseFragment fragment = this.fragment;
        Intrinsics.checkNotNullParameter(fragment, "this$0");

        // 3 is the IME search action
        if (actionId == 3) {
            fragment.performSearch();
            return true;
        }
        // Other actions return false, leaving them to the text view's default handling.
        return false;
    }
}
