/*
 * One View.OnClickListener serves the click handling of several adapters across screens; kind
 * decides how target and payload are cast and which callback runs. Kinds 0, 1, 4, 5 and the
 * default pass payload, an item fixed when the listener was made, straight to the target's
 * callback. Kinds 2, 3, 6 and 7 instead treat target as a view holder and payload as its adapter,
 * and look the item up from the holder's position at click time. Every branch returns right after
 * its work, so exactly one branch runs per click.
 */
package app.beldatix;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.data.models.AudioTrack;
import com.elrenix.mobile.data.models.KaraokeSong;
import com.elrenix.mobile.data.models.RadioStation;
import com.elrenix.mobile.data.models.VodItem;
import com.elrenix.mobile.ui.karaoke.MobileKaraokeFragment;
import com.elrenix.mobile.ui.mylists.MobileMyListsFragment;
import com.elrenix.mobile.ui.radio.MobileRadioFragment;
import com.elrenix.mobile.ui.settings.MobileSettingsFragment;
import com.elrenix.mobile.ui.vod.FilterCategoryAdapter;
import com.elrenix.mobile.ui.vod.VodAdapter;

import app.livetv.ChannelAdapter;
import app.vod.CategoryAdapter;
import kotlin.jvm.functions.Function1;

// Shared click listener; kind selects which adapter's click handling runs.
public final class DispatchingClickListener implements View.OnClickListener {
    /**
     * Values 0 to 7 have their own cases and any other value falls to the VodAdapter branch; a
     * kind that does not match the objects passed in fails with ClassCastException at the casts.
     */
    public final int kind;
    /**
     * Holds the adapter or handler whose callback runs, or the view holder whose position is read,
     * depending on kind; payload holds the bound item or that holder's adapter.
     */
    public final Object target;
    public final Object payload;

    public DispatchingClickListener(final Object target, final int kind, final Object o) {
        this.kind = kind;
        this.target = target;
        this.payload = o;
    }

    @Override
    public final void onClick(final View view) {
        int kind = this.kind;
        Object payload = this.payload;
        Object target = this.target;
        switch(kind) {
        case 0: {
            NowPlayingTrackAdapter adapter = (NowPlayingTrackAdapter) target;
            AudioTrack track = (AudioTrack) payload;
            adapter.onTrackClick.invoke(track);
            return;
        }
        case 1: {
            MobileKaraokeFragment.SongAdapter adapter = (MobileKaraokeFragment.SongAdapter) target;
            KaraokeSong song = (KaraokeSong) payload;
            adapter.onSongClick.invoke(song);
            return;
        }
        case 2: {
            RecyclerView.ViewHolder holder = (ChannelAdapter.ChannelViewHolder) target;
            ChannelAdapter adapter = (ChannelAdapter) payload;
            // The position is read at click time, so a list that changed after binding still maps
            // to the current item; -1 (no position) ignores the click.
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != -1) {
                Object item = adapter.getCurrentList().get(adapterPosition);
                ((Function1) adapter.onChannelTap).invoke(item);
            }
            return;
        }
        case 3: {
            RecyclerView.ViewHolder holder = (MobileMyListsFragment.FilterChipAdapter.FilterChipViewHolder) target;
            MobileMyListsFragment.FilterChipAdapter adapter = (MobileMyListsFragment.FilterChipAdapter) payload;
            int adapterPosition = holder.getAdapterPosition();
            if (adapterPosition != -1) {
                int previous = adapter.selectedPosition;
                // Re-tapping the selected chip does nothing; otherwise the old and new rows are
                // both redrawn. For example, moving from chip 2 to chip 5 sets selectedPosition to
                // 5, redraws rows 2 and 5, and reports the first component of filter 5.
                if (adapterPosition != previous) {
                    adapter.selectedPosition = adapterPosition;
                    adapter.notifyItemChanged(previous);
                    adapter.notifyItemChanged(adapter.selectedPosition);
                    // Read after selectedPosition is updated, so this is the key of the newly chosen
                    // filter.
                    Object value = adapter.filters.get(adapter.selectedPosition).getFirst();
                    ((Function1) adapter.onFilterSelected).invoke(value);
                }
            }
            return;
        }
        case 4: {
            MobileRadioFragment.RadioStationHandler adapter = (MobileRadioFragment.RadioStationHandler) target;
            RadioStation station = (RadioStation) payload;
            adapter.onStationClick.invoke(station);
            return;
        }
        case 5: {
            MobileSettingsFragment.SettingsAdapter adapter = (MobileSettingsFragment.SettingsAdapter) target;
            MobileSettingsFragment.SettingItem.Tap item = (MobileSettingsFragment.SettingItem.Tap) payload;
            adapter.onTap.invoke(item);
            return;
        }
        case 6: {
            RecyclerView.ViewHolder holder = (CategoryAdapter.CategoryViewHolder) target;
            CategoryAdapter adapter = (CategoryAdapter) payload;
            int bindingAdapterPosition = holder.getBindingAdapterPosition();
            if (bindingAdapterPosition != -1) {
                int previous = adapter.selectedIndex;
                if (bindingAdapterPosition != previous) {
                    adapter.selectedIndex = bindingAdapterPosition;
                    // Both the old and new rows get the selection_state payload with their change
                    // notice, and only a real change of index reports a category.
                    adapter.notifyItemChanged(previous, "selection_state");
                    adapter.notifyItemChanged(bindingAdapterPosition, "selection_state");
                    Object category = adapter.categories.get(bindingAdapterPosition);
                    ((Function1) adapter.onCategorySelected).invoke(category);
                }
            }
            return;
        }
        case 7: {
            RecyclerView.ViewHolder holder = (FilterCategoryAdapter.CategoryViewHolder) target;
            FilterCategoryAdapter adapter = (FilterCategoryAdapter) payload;
            int bindingAdapterPosition = holder.getBindingAdapterPosition();
            if (bindingAdapterPosition != -1) {
                FilterCategoryAdapter.FilterCategoryUi entry = (FilterCategoryAdapter.FilterCategoryUi) adapter.getCurrentList().get(bindingAdapterPosition);
                // A disabled category drops the click without calling onCategorySelected.
                if (entry.enabled) {
                    adapter.onCategorySelected.invoke(entry);
                }
            }
            return;
        }
        default: {
            // Reached for kind 8 and any other value outside 0 to 7.
            VodAdapter adapter = (VodAdapter) target;
            VodItem item = (VodItem) payload;
            adapter.onItemClick.invoke(item);
            return;
        }
        }
    }
}
