/*
 * Kotlin one-argument callback that turns a list of genres into filter chips while the fragment is
 * added and has a view. With more than one genre, it builds a leading selected "All" chip plus one
 * unselected chip per genre. Otherwise it submits an empty chip list, so the chips are hidden.
 */
package app.beldatix;

import com.elrenix.mobile.data.models.AudioGenre;
import com.elrenix.mobile.ui.beldatix.MobileBeldaTixFragment;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.List;

/**
 * Rebuilds the chip list when genre data arrives.
 */
public final class GenreListObserver extends Lambda implements Function1 {
 public final MobileBeldaTixFragment fragment;
 public GenreListObserver(MobileBeldaTixFragment fragment) { super(1); this.fragment = fragment; }
 @Override public Object invoke(Object mo) { List<AudioGenre> list = (List<AudioGenre>) mo;
  if (!fragment.isAdded() || fragment.getView() == null) return Unit.INSTANCE; { {
   // Exactly one genre counts as not loaded, so a single genre never gets chips. Example: 3 genres
   // give 4 chips, while 1 genre gives none.
   fragment.categoriesLoaded = list.size() > 1;
   if (!fragment.categoriesLoaded) {
    List<MobileBeldaTixFragment.ChipItem> empty = CollectionsKt.emptyList();
    // Visibility is refreshed once immediately and again when the adapter has committed the
    // submitted list, so it is re-evaluated both before and after the list changes.
    fragment.chipAdapter.submitList(empty, () -> fragment.updateChipVisibility());
    fragment.updateChipVisibility();
   } else {
    List<MobileBeldaTixFragment.ChipItem> chips = new ArrayList<>();
    chips.add(new MobileBeldaTixFragment.ChipItem("0", "All", "all", true));
    for (AudioGenre g : list) {
     chips.add(new MobileBeldaTixFragment.ChipItem(g.getId(), g.getDisplayName(), "genre", false));
    }
    fragment.chipAdapter.submitList(chips, () -> fragment.updateChipVisibility());
    fragment.updateChipVisibility();
   } }
  return Unit.INSTANCE; } }
}
