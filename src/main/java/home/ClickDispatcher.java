/*
 * One click listener class shared by several adapters. kind picks the branch and how target and
 * payload are cast, so a mismatched kind throws ClassCastException. Kinds 0, 1 and 4 read the
 * holder's position at click time and ignore the click when it is -1. Kinds 2, 3 and the default
 * pass the item captured at creation to the adapter's callback.
 */
package home;

import android.view.View;

import com.elrenix.mobile.data.models.FavoriteItem;
import com.elrenix.mobile.data.models.VodFileOption;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.mylists.MobileMyListsFragment;
import com.elrenix.mobile.ui.vod.FilterLetterAdapter;

import app.livetv.GenreChipAdapter;
import app.vod.EpisodeAdapter;
import app.vod.VodCardAdapter;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

public final class ClickDispatcher implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object payload;

    public ClickDispatcher(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch (kind) {
            case 0:
                CarouselAdapter.CardViewHolder cardViewHolder = (CarouselAdapter.CardViewHolder) target;
                CarouselAdapter carouselAdapter = (CarouselAdapter) payload;
                Intrinsics.checkNotNullParameter(cardViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(carouselAdapter, "this$1");
                // The position is read when the click happens, so it is current even after items
                // move. The modulo matches CarouselAdapter's binding: position 10003 with 6 cards
                // gives card 1.
                int adapterPosition = cardViewHolder.getAdapterPosition();
                if (adapterPosition != -1) {
                    Object card = carouselAdapter.items.get(adapterPosition % carouselAdapter.items.size());
                    ((Function1) carouselAdapter.onItemClick).invoke(card);
                    return;
                }
                return;
            case 1:
                GenreChipAdapter.ChipViewHolder chipViewHolder = (GenreChipAdapter.ChipViewHolder) target;
                GenreChipAdapter genreChipAdapter = (GenreChipAdapter) payload;
                Intrinsics.checkNotNullParameter(chipViewHolder, "$holder");
                Intrinsics.checkNotNullParameter(genreChipAdapter, "this$0");
                int chipPosition = chipViewHolder.getAdapterPosition();
                if (chipPosition != -1) {
                    // Tapping the already selected chip does nothing. Otherwise the index is
                    // updated, both the old and the new chip are redrawn, and the genre at the new
                    // index is reported.
                    int previousIndex = genreChipAdapter.selectedIndex;
                    if (chipPosition != previousIndex) {
                        genreChipAdapter.selectedIndex = chipPosition;
                        genreChipAdapter.notifyItemChanged(previousIndex);
                        genreChipAdapter.notifyItemChanged(genreChipAdapter.selectedIndex);
                        Object genre = genreChipAdapter.genres.get(genreChipAdapter.selectedIndex);
                        ((Function1) genreChipAdapter.onGenreClick).invoke(genre);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                MobileMyListsFragment.VodGridAdapter vodGridAdapter = (MobileMyListsFragment.VodGridAdapter) target;
                FavoriteItem favoriteItem = (FavoriteItem) payload;
                Intrinsics.checkNotNullParameter(vodGridAdapter, "this$0");
                Intrinsics.checkNotNullParameter(favoriteItem, "$item");
                vodGridAdapter.onItemClick.invoke(favoriteItem);
                return;
            case 3:
                EpisodeAdapter episodeAdapter = (EpisodeAdapter) target;
                VodFileOption vodFileOption = (VodFileOption) payload;
                Intrinsics.checkNotNullParameter(episodeAdapter, "this$0");
                Intrinsics.checkNotNullParameter(vodFileOption, "$episode");
                // The episode callback fires only while selectedId is null; once any id is
                // selected, clicks are ignored.
                if (episodeAdapter.selectedId == null) {
                    episodeAdapter.onEpisodeClick.invoke(vodFileOption);
                    return;
                }
                return;
            case 4:
                FilterLetterAdapter.LetterViewHolder letterViewHolder = (FilterLetterAdapter.LetterViewHolder) target;
                FilterLetterAdapter filterLetterAdapter = (FilterLetterAdapter) payload;
                Intrinsics.checkNotNullParameter(letterViewHolder, "this$0");
                Intrinsics.checkNotNullParameter(filterLetterAdapter, "this$1");
                int bindingAdapterPosition = letterViewHolder.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    // The binding-adapter position indexes this adapter's own current list. A
                    // disabled letter is ignored, and an enabled one reports its letter.
                    FilterLetterAdapter.FilterLetterUi filterLetterUi = filterLetterAdapter.getCurrentList().get(bindingAdapterPosition);
                    if (filterLetterUi.enabled) {
                        filterLetterAdapter.onLetterSelected.invoke(filterLetterUi.letter);
                        return;
                    }
                    return;
                }
                return;
            // Every kind outside 0 to 4 ends up here and is treated as a VodCardAdapter click.
            default:
                VodCardAdapter vodCardAdapter = (VodCardAdapter) target;
                VodItem vodItem = (VodItem) payload;
                Intrinsics.checkNotNullParameter(vodCardAdapter, "this$0");
                Intrinsics.checkNotNullParameter(vodItem, "$item");
                vodCardAdapter.onItemClick.invoke(vodItem);
                return;
        }
    }
}
