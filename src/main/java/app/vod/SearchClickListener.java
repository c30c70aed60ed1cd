package app.vod;

import android.view.View;
import android.widget.TextView;

import com.elrenix.mobile.ui.vod.FilterDialog;

/**
 * One listener class serves two buttons, chosen by $r8$classId. 0 applies the filter; any other
 * value clears the search text.
 */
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
        switch (i) {
            case 0: {
                // forces class initialization of FilterDialog
                int unused = FilterDialog.$stable;
                f6.k_2.f("this$0", filterDialog);
                filterDialog.applyFilter(true, false);
                return;
            }
            default: {
                // forces class initialization of FilterDialog
                int unused = FilterDialog.$stable;
                f6.k_2.f("this$0", filterDialog);
                TextView textView = filterDialog.searchEdit;
                if (textView != null) {
                    // This only clears the text. No filter is applied on this path.
                    textView.setText("");
                    return;
                } else {
                    f6.k_2.k("searchEdit");
                    throw null;
                }
            }
        }
    }
}
