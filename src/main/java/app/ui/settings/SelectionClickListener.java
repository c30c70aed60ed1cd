package app.ui.settings;

import android.app.AlertDialog;
import android.view.View;

import com.elrenix.mobile.ui.settings.MobileSettingsFragment;

import java.util.List;

public final class SelectionClickListener implements View.OnClickListener {

    public final e6.l_2 onSelected;

    public final List keys;

    public final int index;

    public final AlertDialog dialog;

    public final MobileSettingsFragment fragment;

    public SelectionClickListener(e6.l_2 onSelected, List keys, int index, AlertDialog dialog, MobileSettingsFragment fragment) {
        this.onSelected = onSelected;
        this.keys = keys;
        this.index = index;
        this.dialog = dialog;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        int ignored = MobileSettingsFragment.ZERO;
        e6.l_2 onSelected = this.onSelected;
        f6.k_2.f("$onSelected", onSelected);
        List keys = this.keys;
        f6.k_2.f("$keys", keys);
        MobileSettingsFragment mobileSettingsFragment = this.fragment;
        f6.k_2.f("this$0", mobileSettingsFragment);
        // The chosen key is applied before the dialog closes and the list is rebuilt, so the
        // refresh reads the new value. An index outside keys throws before dismissal.
        onSelected.invoke(keys.get(index));
        dialog.dismiss();
        mobileSettingsFragment.refreshSettings();
    }
}
