/*
 * Back-press callback that collapses the fragment's bottom sheet while it is enabled.
 */
package app.beldatix;

import androidx.activity.OnBackPressedCallback;

import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;

public final class BackPressHandler extends OnBackPressedCallback {
    public final MobileBeldaTixFragment this$0;

    public BackPressHandler(MobileBeldaTixFragment mobileBeldaTixFragment) {
        // Starts disabled; MiniPlayerSheetCallback turns it on when the sheet expands and off when
        // it collapses or hides.
        super(false);
        this.this$0 = mobileBeldaTixFragment;
    }

    @Override
    public final void handleOnBackPressed() {
        int i = MobileBeldaTixFragment.INITIAL_STATE;
        this.this$0.collapseSheet();
    }
}
