/*
 * Restores a saved search query into the VOD browse fragment's search bar. When the bar is hidden,
 * the bar is opened and the query text is written into its field with the cursor at the end. A
 * visible bar is left alone, so text being typed is not overwritten.
 */
package app.vod;

import android.view.View;
import android.widget.EditText;

import com.elrenix.mobile.ui.vod.MobileVodBrowseFragment;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class SearchQueryCallback extends Lambda implements Function1 {
    public final MobileVodBrowseFragment fragment;

    public SearchQueryCallback(MobileVodBrowseFragment fragment) {
        super(1);
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object obj) {
        String query = (String) obj;
        MobileVodBrowseFragment mobileVodBrowseFragment = this.fragment;
        // A null query throws NullPointerException here, before any view is touched.
        Intrinsics.checkNotNull(query);
        // An empty query leaves the bar untouched. The text is only written when the bar is not
        // visible.
        if (query.length() > 0) {
            View view = mobileVodBrowseFragment.searchBar;
            // The search bar and the edit text must both be initialized; a null for either throws
            // UninitializedPropertyAccessException.
            if (view == null) {
                Intrinsics.throwUninitializedPropertyAccessException("searchBar");
                throw null;
            }
            if (view.getVisibility() != View.VISIBLE) {
                mobileVodBrowseFragment.showSearchBar(true);
                // restoringState is true only while the text and cursor are written, and it is
                // reset right after. The flag stays set only if one of those writes throws.
                mobileVodBrowseFragment.restoringState = true;
                EditText editText = mobileVodBrowseFragment.searchEditText;
                if (editText == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("searchEditText");
                    throw null;
                }
                editText.setText(query);
                EditText editText2 = mobileVodBrowseFragment.searchEditText;
                if (editText2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("searchEditText");
                    throw null;
                }
                // The cursor is placed after the last character. For "drama", the selection is set
                // to 5.
                editText2.setSelection(query.length());
                mobileVodBrowseFragment.restoringState = false;
            }
        }
        return Unit.INSTANCE;
    }
}
