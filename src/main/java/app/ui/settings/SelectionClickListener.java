/*
 * Click handler for one option of a choice dialog: it passes the key at its fixed index to
 * onSelected, closes the dialog and redraws the fragment's settings.
 */
package app.ui.settings;

import android.app.AlertDialog;
import android.view.View;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

public final class SelectionClickListener implements View.OnClickListener {

    public final Function1 onSelected;

    public final List keys;

    public final int index;

    public final AlertDialog dialog;

    public final MobileSettingsFragment fragment;

    public SelectionClickListener(Function1 onSelected, List keys, int index, AlertDialog dialog, MobileSettingsFragment fragment) {
        this.onSelected = onSelected;
        this.keys = keys;
        this.index = index;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int ignored = MobileSettingsFragment.ZERO;
        Function1 onSelected = this.onSelected;
        Intrinsics.checkNotNullParameter(onSelected, "$onSelected");
        List keys = this.keys;
        Intrinsics.checkNotNullParameter(keys, "$keys");
        MobileSettingsFragment mobileSettingsFragment = this.fragment;
        Intrinsics.checkNotNullParameter(mobileSettingsFragment, "this$0");
        // With keys ["a", "b", "c"] and index 1, onSelected receives "b"; an index outside the
        // list makes get throw before the dialog closes.
        onSelected.invoke(keys.get(index));
        dialog.dismiss();
        // Runs after onSelected so the refreshed list shows the value just chosen.
        mobileSettingsFragment.refreshSettings();
    }
}
