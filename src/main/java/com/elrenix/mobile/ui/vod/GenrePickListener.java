package com.elrenix.mobile.ui.vod;

import com.elrenix.mobile.R;

public final class GenrePickListener extends f6.l_2 implements e6.l_2 {
    public final PickingDialog fragment;

    @Override
    public final Object invoke(Object obj) {
        s5.k_2 unit;
        PickingAdapter.PickingItem item = (PickingAdapter.PickingItem) obj;
        f6.k_2.f("it", item);
        int i = PickingDialog.DEFAULT_INDEX;
        PickingDialog pickingDialog = this.fragment;
        // When the dialog does not allow applying, the pick is ignored: neither genre field, the
        // highlighted item nor the toast changes.
        if (!pickingDialog.canApply()) {
            unit = s5.k_2.a;
        } else {
            // Worked out before the id is overwritten; only the id decides whether this counts as
            // a change, while the display name is stored as well.
            boolean z = !f6.k_2.a(item.rawValue, pickingDialog.genreIdFilter);
            pickingDialog.genreIdFilter = item.rawValue;
            pickingDialog.genreNameFilter = item.displayLabel;
            ((PickingAdapter) pickingDialog.genreAdapter.getValue()).setSelectedValue(item.rawValue);
            // The toast shows only on a real change and never for the "*" entry, but the filter is
            // submitted in every case.
            if (z && !f6.k_2.a(item.rawValue, "*")) {
                String string = pickingDialog.getString(R.string.toast_picking_genre_applied, item.displayLabel);
                f6.k_2.e("getString(...)", string);
                pickingDialog.showToast(string);
            }
            pickingDialog.submitFilter();
            unit = s5.k_2.a;
        }
        return unit;
    }

    public GenrePickListener(PickingDialog pickingDialog) {
        super(1);
        this.fragment = pickingDialog;
    }
}
