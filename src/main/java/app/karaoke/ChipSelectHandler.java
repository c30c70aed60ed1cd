/*
 * Handles a chip selection from the karaoke fragment. It clears the search field, then, if the
 * chip differs from the current filter, either reloads songs or filters the ones already held. The
 * fragment's searchInput and viewModel must be set before it runs, or an uninitialized-property
 * exception is thrown.
 */
package app.karaoke;

import android.widget.TextView;

import com.elrenix.mobile.ui.karaoke.MobileKaraokeFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Unit;

import kotlin.jvm.functions.Function1;

public final class ChipSelectHandler extends Lambda<Unit> implements Function1<String, Unit> {
    public final MobileKaraokeFragment fragment;

    public ChipSelectHandler(MobileKaraokeFragment mobileKaraokeFragment) {
        super(1);
        this.fragment = mobileKaraokeFragment;
    }

    @Override
    public final Unit invoke(String str) {
        selectChip(str);
        return Unit.INSTANCE;
    }

    private void selectChip(String chipId) {
        // A null chip id throws at once, before the search text is touched.
        Intrinsics.checkNotNullParameter(chipId, "chipId");
        TextView editText = this.fragment.searchInput;
        KaraokeViewModel karaokeViewModel = null;
        if (editText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("searchInput");
            editText = null;
        }
        // The search text is cleared even when the current chip is tapped again; any text watcher
        // on the field sees this change.
        editText.setText("");
        KaraokeViewModel karaokeViewModel2 = this.fragment.viewModel;
        if (karaokeViewModel2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("viewModel");
        } else {
            karaokeViewModel = karaokeViewModel2;
        }
        // Re-selecting the current chip stops here. For example, with "favorites" selected,
        // picking "A" reloads through loadSongs because the previous filter was Favorites.
        if (!Intrinsics.areEqual(chipId, karaokeViewModel.getSelectedFilterView().getValue())) {
            // Favorites, the case where no songs are loaded yet, and any chip after Favorites
            // (whose load left only the favourites in allSongs) go through loadSongs; any other
            // chip is filtered over the songs already held in allSongs.
            if (Intrinsics.areEqual(chipId, "favorites") || karaokeViewModel.allSongs.isEmpty()
                    || Intrinsics.areEqual(karaokeViewModel.getSelectedFilterView().getValue(), "favorites")) {
                karaokeViewModel.loadSongs(chipId, true);
            } else {
                karaokeViewModel.applyFilter(chipId);
            }
        }
    }
}
