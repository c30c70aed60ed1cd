/*
 * Debounces search input in the browse fragment. Each edit cancels the search posted by the
 * previous edit and posts a new one on the search field. Edits made while the fragment is
 * restoring its state are ignored.
 */
package app.vod;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;
import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import app.runner.UiTaskRunner;

public final class SearchTextWatcher implements TextWatcher {
    public final MobileVodBrowseFragment fragment;

    public SearchTextWatcher(MobileVodBrowseFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Without this check, restored text would start a search just as typed text does.
        if (this.fragment.restoringState) {
            return;
        }
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        Runnable runnable = mobileVodBrowseFragment.pendingSearchRunnable;
        if (runnable != null) {
            View view = mobileVodBrowseFragment.searchEditText;
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("searchEditText");
                throw null;
            }
            view.removeCallbacks(runnable);
        }
        // Debounce: run the search 500 ms after the last edit.
        final MobileVodBrowseFragment mobileVodBrowseFragment2 = this.fragment;
        UiTaskRunner uiTaskRunner = new UiTaskRunner(14, mobileVodBrowseFragment2);
        // The runnable is stored so the next edit can cancel it. Example: three characters typed
        // 200 ms apart leave only the third posting, which runs 500 ms after the last key.
        mobileVodBrowseFragment2.pendingSearchRunnable = uiTaskRunner;
        View view2 = mobileVodBrowseFragment2.searchEditText;
        if (view2 != null) {
            view2.postDelayed(uiTaskRunner, 500L);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("searchEditText");
            throw null;
        }
    }
}
