/*
 * Handles a pick in PickingDialog's genre list. When canApply() allows it, the picked item's raw
 * value and label become the genre filter, the genre adapter's selection moves to it, and
 * submitFilter() runs; otherwise the pick changes nothing.
 */
package com.elrenix.mobile.ui.vod;

import com.elrenix.mobile.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class GenrePickListener extends Lambda implements Function1 {
    public final PickingDialog fragment;

    @Override
    public final Object invoke(Object obj) {
        Unit unit;
        PickingAdapter.PickingItem item = (PickingAdapter.PickingItem) obj;
        Intrinsics.checkNotNullParameter(item, "it");
        int i = PickingDialog.DEFAULT_INDEX;
        PickingDialog pickingDialog = this.fragment;
        if (!pickingDialog.canApply()) {
            unit = Unit.INSTANCE;
        } else {
            // Computed before the overwrite below, so it tells whether this pick changes the
            // filter; picking the current genre again still resubmits, just without a toast.
            boolean z = !Intrinsics.areEqual(item.rawValue, pickingDialog.genreIdFilter);
            pickingDialog.genreIdFilter = item.rawValue;
            pickingDialog.genreNameFilter = item.displayLabel;
            ((PickingAdapter) pickingDialog.genreAdapter.getValue()).setSelectedValue(item.rawValue);
            // The "*" entry never shows a toast, even when it changes the filter.
            if (z && !Intrinsics.areEqual(item.rawValue, "*")) {
                String string = pickingDialog.getString(R.string.toast_picking_genre_applied, item.displayLabel);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                pickingDialog.showToast(string);
            }
            pickingDialog.submitFilter();
            unit = Unit.INSTANCE;
        }
        return unit;
    }

    public GenrePickListener(PickingDialog pickingDialog) {
        // Arity 1: invoked with a single PickingItem.
        super(1);
        this.fragment = pickingDialog;
    }
}
