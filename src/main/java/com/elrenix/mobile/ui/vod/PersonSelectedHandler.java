/*
 * Handles a letter tap in the filter dialog. The letter is stored for the current person type
 * (ordinal 0 actor, 1 director, any other neither) and marked in the letter adapter. Then the
 * person pane is refreshed in place when all panes show; otherwise the dialog moves to its person
 * step.
 */
package com.elrenix.mobile.ui.vod;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class PersonSelectedHandler extends Lambda implements Function1 {
    public final FilterDialog dialog;

    public PersonSelectedHandler(FilterDialog filterDialog) {
        super(1);
        this.dialog = filterDialog;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        Intrinsics.checkNotNullParameter(str, "it");
        FilterDialog filterDialog = this.dialog;
        int ordinal = filterDialog.personType.ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                filterDialog.directorLetter = str;
            }
        } else {
            filterDialog.actorLetter = str;
        }
        ((FilterLetterAdapter) filterDialog.letterAdapter.getValue()).setSelectedLetter(str);
        if (filterDialog.allPanesVisible) {
            filterDialog.refreshPersonList();
        } else {
            filterDialog.showMode(FilterDialog.FilterMode.PERSON);
        }
        return Unit.INSTANCE;
    }
}
