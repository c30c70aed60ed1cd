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

import e6.l_2;

import collections.k_2;

/**
 * One click listener shared by several lists. kind picks the branch and fixes the types of target
 * and payload, so a mismatched pair throws ClassCastException. Kinds 0 to 4 are carousel card,
 * genre chip, my-lists item, episode and letter; any other value is a VOD card.
 */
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
                k_2.f("this$0", cardViewHolder);
                k_2.f("this$1", carouselAdapter);
                int adapterPosition = cardViewHolder.getAdapterPosition();
                // -1 means the holder is no longer bound to a position, so the click is dropped.
                if (adapterPosition != -1) {
                    // The carousel reports far more positions than cards, and the modulo maps
                    // back; e.g. position 7 with 3 cards opens card 1.
                    Object card = carouselAdapter.items.get(adapterPosition % carouselAdapter.items.size());
                    ((l_2) carouselAdapter.onItemClick).invoke(card);
                    return;
                }
                return;
            case 1:
                GenreChipAdapter.ChipViewHolder chipViewHolder = (GenreChipAdapter.ChipViewHolder) target;
                GenreChipAdapter genreChipAdapter = (GenreChipAdapter) payload;
                k_2.f("$holder", chipViewHolder);
                k_2.f("this$0", genreChipAdapter);
                int chipPosition = chipViewHolder.getAdapterPosition();
                if (chipPosition != -1) {
                    int previousIndex = genreChipAdapter.selectedIndex;
                    // Tapping the already selected chip does nothing. Otherwise both the old and
                    // the new chip are redrawn before the callback.
                    if (chipPosition != previousIndex) {
                        genreChipAdapter.selectedIndex = chipPosition;
                        genreChipAdapter.notifyItemChanged(previousIndex);
                        genreChipAdapter.notifyItemChanged(genreChipAdapter.selectedIndex);
                        Object genre = genreChipAdapter.genres.get(genreChipAdapter.selectedIndex);
                        ((l_2) genreChipAdapter.onGenreClick).invoke(genre);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                MobileMyListsFragment.VodGridAdapter vodGridAdapter = (MobileMyListsFragment.VodGridAdapter) target;
                FavoriteItem favoriteItem = (FavoriteItem) payload;
                int gridViewType = MobileMyListsFragment.VodGridAdapter.VodCardViewHolder.DEFAULT_VIEW_TYPE;
                k_2.f("this$0", vodGridAdapter);
                k_2.f("$item", favoriteItem);
                vodGridAdapter.onItemClick.invoke(favoriteItem);
                return;
            case 3:
                EpisodeAdapter episodeAdapter = (EpisodeAdapter) target;
                VodFileOption vodFileOption = (VodFileOption) payload;
                int episodeDefault = EpisodeAdapter.EpisodeViewHolder.DEFAULT_VALUE;
                k_2.f("this$0", episodeAdapter);
                k_2.f("$episode", vodFileOption);
                // Episode clicks are forwarded only while no id is selected.
                if (episodeAdapter.selectedId == null) {
                    episodeAdapter.onEpisodeClick.invoke(vodFileOption);
                    return;
                }
                return;
            case 4:
                FilterLetterAdapter.LetterViewHolder letterViewHolder = (FilterLetterAdapter.LetterViewHolder) target;
                FilterLetterAdapter filterLetterAdapter = (FilterLetterAdapter) payload;
                int letterDefault = FilterLetterAdapter.LetterViewHolder.DEFAULT_VALUE;
                k_2.f("this$0", letterViewHolder);
                k_2.f("this$1", filterLetterAdapter);
                int bindingAdapterPosition = letterViewHolder.getBindingAdapterPosition();
                if (bindingAdapterPosition != -1) {
                    FilterLetterAdapter.FilterLetterUi filterLetterUi = (FilterLetterAdapter.FilterLetterUi) filterLetterAdapter.e(bindingAdapterPosition);
                    // Disabled letters swallow the click.
                    if (filterLetterUi.enabled) {
                        filterLetterAdapter.onLetterSelected.invoke(filterLetterUi.letter);
                        return;
                    }
                    return;
                }
                return;
            default:
                VodCardAdapter vodCardAdapter = (VodCardAdapter) target;
                VodItem vodItem = (VodItem) payload;
                int cardViewType = VodCardAdapter.VodCardViewHolder.viewType;
                k_2.f("this$0", vodCardAdapter);
                k_2.f("$item", vodItem);
                vodCardAdapter.onItemClick.invoke(vodItem);
                return;
        }
    }
}
