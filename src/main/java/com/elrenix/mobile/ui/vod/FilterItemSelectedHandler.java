/*
 * Handles a tap on a category row in the filter dialog: it stores the category id for the dialog's
 * current person type, resets that type's letter to "All", marks the row selected, and then either
 * refreshes the letter and person panes in place or moves the dialog to its letter step.
 */
package com.elrenix.mobile.ui.vod;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class FilterItemSelectedHandler extends Lambda implements Function1 {
    public final FilterDialog dialog;

    public FilterItemSelectedHandler(FilterDialog filterDialog) {
        super(1);
        this.dialog = filterDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        FilterCategoryAdapter.FilterCategoryUi filterCategoryUi = (FilterCategoryAdapter.FilterCategoryUi) obj;
        Intrinsics.checkNotNullParameter(filterCategoryUi, "it");
        FilterDialog filterDialog = this.dialog;
        String id = filterCategoryUi.id;
        
        int ordinal = filterDialog.personType.ordinal();
        // Ordinal 0 updates the actor fields and ordinal 1 the director fields; any other ordinal
        // stores nothing but still updates the selection and panes below.
        if (ordinal != 0) {
            if (ordinal == 1) {
                filterDialog.directorCategoryId = id;
                filterDialog.directorLetter = "All";
            }
        } else {
            filterDialog.actorCategoryId = id;
            filterDialog.actorLetter = "All";
        }
        
        ((FilterCategoryAdapter) filterDialog.categoryAdapter.getValue()).setSelectedId(id);
        if (filterDialog.allPanesVisible) {
            filterDialog.refreshLetterList();
            filterDialog.refreshPersonList();
        } else {
            filterDialog.showMode(FilterDialog.FilterMode.LETTER);
        }
        return Unit.INSTANCE;
    }
}
