/*
 * Handles a chip selection from MobileBeldaTixFragment. An "all" chip clears the genre filter and
 * reloads albums. A "genre" chip parses its id into the filter first. Both reset paging to 0
 * before loading, and any other chip type changes nothing.
 */
package com.elrenix.mobile.ui.beldatix;

import app.beldatix.BeldaTixViewModel;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class ChipFilterHandler extends Lambda implements Function1 {
    public final MobileBeldaTixFragment fragment;

    @Override
    public final Object invoke(Object obj) {
        MobileBeldaTixFragment.ChipItem chipItem = (MobileBeldaTixFragment.ChipItem) obj;
        if (Intrinsics.areEqual(chipItem.type, "all")) {
            BeldaTixViewModel viewModel = this.fragment.getViewModel();
            viewModel.genreId = 0;
            viewModel.currentPage = 0;
            viewModel.loadAlbums(0);
        } else if (Intrinsics.areEqual(chipItem.type, "genre")) {
            BeldaTixViewModel viewModel = this.fragment.getViewModel();
            // An id that cannot be parsed falls back to genre 0, which is the same value "all"
            // sets.
            Integer parsedId = kotlin.text.StringsKt.toIntOrNull(chipItem.id);
            int genreId = parsedId != null ? parsedId : 0;
            viewModel.genreId = genreId;
            viewModel.currentPage = 0;
            viewModel.loadAlbums(genreId);
        }
        // This check runs after the load call and for every chip type. The album view is reset
        // only while the loading state is true.
        if (Intrinsics.areEqual(this.fragment.getViewModel().loadingState.getValue(), Boolean.TRUE)) {
            this.fragment.resetAlbumView();
        }
        return Unit.INSTANCE;
    }

    public ChipFilterHandler(MobileBeldaTixFragment mobileBeldaTixFragment) {
        super(1);
        this.fragment = mobileBeldaTixFragment;
    }
}
