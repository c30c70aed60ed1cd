/*
 * Delivers the selected string from the filter dialog to whichever host implements the dialog's
 * listener, then closes the dialog. The parent fragment is tried first and the activity second.
 * When neither implements the listener, the selection is logged and dropped, and the dialog stays
 * open.
 */
package com.elrenix.mobile.ui.vod;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import timber.log.Timber;

public final class FilterSelectionDispatcher extends Lambda implements Function1 {
    public final FilterDialog dialog;

    public FilterSelectionDispatcher(FilterDialog filterDialog) {
        super(1);
        this.dialog = filterDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "it");
        int i = FilterDialog.DEFAULT_INDEX;
        FilterDialog filterDialog = this.dialog;
        androidx.fragment.app.Fragment parentFragment = filterDialog.getParentFragment();
        FilterDialog.FilterDialogListener filterDialogListener = parentFragment instanceof FilterDialog.FilterDialogListener ? (FilterDialog.FilterDialogListener) parentFragment : null;
        if (filterDialogListener == null) {
            android.app.Activity activity = filterDialog.getActivity();
            filterDialogListener = activity instanceof FilterDialog.FilterDialogListener ? (FilterDialog.FilterDialogListener) activity : null;
        }
        if (filterDialogListener == null) {
            Timber.w("MobileVodFilterDialog: no Listener attached — filter selection dropped");
            return Unit.INSTANCE;
        }
        // Ordinal 0 routes to onActorSelected and ordinal 1 to onDirectorSelected; other ordinals
        // call neither but still reach the dismissal.
        int ordinal = filterDialog.personType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                filterDialogListener.onDirectorSelected(str);
            }
        } else {
            filterDialogListener.onActorSelected(str);
        }
        
        // The dialog is dismissed only while it is added.
        if (filterDialog.isAdded()) {
            // Allowing state loss lets the dismissal commit even after the host has saved its
            // state, where a plain dismiss would throw.
            filterDialog.dismissAllowingStateLoss();
        }
        return Unit.INSTANCE;
    }
}
