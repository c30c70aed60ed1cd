/*
 * Handles a pick in PickingDialog's year list. When canApply() allows it, the item's raw value
 * becomes yearFilter, the year adapter's selection moves to it, and submitFilter() runs; otherwise
 * the pick changes nothing.
 */
package com.elrenix.mobile.ui.vod;

import com.elrenix.mobile.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class YearPickListener extends Lambda implements Function1 {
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
            // Taken before yearFilter is overwritten, so it shows whether this pick changes the
            // filter; a repeated pick resubmits silently.
            boolean z = !Intrinsics.areEqual(item.rawValue, pickingDialog.yearFilter);
            pickingDialog.yearFilter = item.rawValue;
            ((PickingAdapter) pickingDialog.yearAdapter.getValue()).setSelectedValue(item.rawValue);
            // The "*" entry never shows a toast.
            if (z && !Intrinsics.areEqual(item.rawValue, "*")) {
                String string = pickingDialog.getString(R.string.toast_picking_year_applied, item.displayLabel);
                Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
                pickingDialog.showToast(string);
            }
            // Runs on every applied pick, whether or not the value changed.
            pickingDialog.submitFilter();
            unit = Unit.INSTANCE;
        }
        return unit;
    }

    public YearPickListener(PickingDialog pickingDialog) {
        // Arity 1: invoked with one PickingItem.
        super(1);
        this.fragment = pickingDialog;
    }
}
