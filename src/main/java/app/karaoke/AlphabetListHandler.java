/*
 * Turns a list of alphabet items into chips for the fragment's alphabet adapter, marking as
 * selected the chip whose id equals the view model's current filter. invoke passes the list to
 * showAlphabet. That method reduces each item to an id/title pair, builds one chip per pair and
 * submits the new list. A null list leaves the adapter unchanged.
 */
package app.karaoke;

import androidx.recyclerview.widget.ListAdapter;

import com.elrenix.mobile.data.models.KaraokeAbcItem;
import com.elrenix.mobile.ui.karaoke.MobileKaraokeFragment;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import kotlin.Pair;
import kotlin.Unit;

import kotlin.jvm.functions.Function1;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

public final class AlphabetListHandler extends Lambda<Unit> implements Function1<List<? extends KaraokeAbcItem>, Unit> {
    public final MobileKaraokeFragment fragment;

    public AlphabetListHandler(MobileKaraokeFragment mobileKaraokeFragment) {
        super(1);
        this.fragment = mobileKaraokeFragment;
    }

    @Override
    public final Unit invoke(List<? extends KaraokeAbcItem> list) {
        showAlphabet(list);
        return Unit.INSTANCE;
    }

    private void showAlphabet(List<? extends KaraokeAbcItem> list) {
        ArrayList arrayList;
        if (list != null) {
            // The pair list is presized to the size of the input list.
            arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
            for (KaraokeAbcItem karaokeAbcItem : list) {
                arrayList.add(new Pair(karaokeAbcItem.getId(), karaokeAbcItem.getTitle()));
            }
        } else {
            arrayList = null;
        }
        if (arrayList != null) {
            MobileKaraokeFragment mobileKaraokeFragment = this.fragment;
            ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
            for (Object element : arrayList) {
                Pair pair = (Pair) element;
                String id = (String) pair.getFirst();
                String title = (String) pair.getSecond();
                KaraokeViewModel karaokeViewModel = mobileKaraokeFragment.viewModel;
                // An unset viewModel throws an uninitialized-property exception, so the null
                // assignment after it is never used.
                if (karaokeViewModel == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("viewModel");
                    karaokeViewModel = null;
                }
                // The selection is re-read for each chip. With no selection, the id "*" counts as
                // selected, so an item with id "*" is highlighted by default.
                String selected = (String) karaokeViewModel.getSelectedFilterView().getValue();
                if (selected == null) {
                    selected = "*";
                }
                arrayList2.add(new MobileKaraokeFragment.AlphabetChip(id, title, Intrinsics.areEqual(id, selected)));
            }
            ListAdapter alphabetAdapter = this.fragment.alphabetAdapter;
            if (alphabetAdapter == null) {
                Intrinsics.throwUninitializedPropertyAccessException("alphabetAdapter");
                alphabetAdapter = null;
            }
            // A fresh list instance is submitted on every call, even when the items are unchanged.
            alphabetAdapter.submitList(arrayList2);
        }
    }
}
