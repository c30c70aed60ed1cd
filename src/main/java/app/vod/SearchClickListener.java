/*
 * One click-listener class serves two actions of FilterDialog, chosen by the $r8$classId given to
 * the constructor. Id 0 applies the filter by calling applyFilter(true, false). Every other id
 * clears the dialog's search text.
 */
package app.vod;

import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.ui.vod.FilterDialog;
import kotlin.jvm.internal.Intrinsics;

public final class SearchClickListener implements View.OnClickListener {
    public final int $r8$classId;
    public final FilterDialog fragment;

    public SearchClickListener(FilterDialog filterDialog, int i) {
        this.$r8$classId = i;
        this.fragment = filterDialog;
    }

    @Override
    public final void onClick(View view) {
        int i = this.$r8$classId;
        FilterDialog filterDialog = this.fragment;
        // Only 0 has its own branch. Any other value, such as 1 or 7, falls to the default branch
        // and clears the search text.
        switch (i) {
            case 0: {
                // forces class initialization of FilterDialog
                int unused = FilterDialog.$stable;
                Intrinsics.checkNotNullParameter(filterDialog, "this$0");
                filterDialog.applyFilter(true, false);
                return;
            }
            default: {
                // forces class initialization of FilterDialog
                int unused = FilterDialog.$stable;
                Intrinsics.checkNotNullParameter(filterDialog, "this$0");
                // searchEdit must be bound before this click arrives. Otherwise the
                // uninitialised-property exception is thrown instead of the click being ignored.
                TextView textView = filterDialog.searchEdit;
                if (textView != null) {
                    textView.setText("");
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("searchEdit");
                    throw null;
                }
            }
        }
    }
}
