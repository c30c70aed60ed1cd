/*
 * Click handler for one alphabet chip, holding the adapter, the view holder that was clicked and
 * the chip it shows.
 */
package app.karaoke;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.ui.karaoke.MobileKaraokeFragment;

public final class SongClickListener implements View.OnClickListener {
    public final MobileKaraokeFragment.AlphabetAdapter adapter;
    public final MobileKaraokeFragment.AlphabetAdapter.AlphabetViewHolder holder;
    public final MobileKaraokeFragment.AlphabetChip item;

    public SongClickListener(MobileKaraokeFragment.AlphabetAdapter alphabetAdapter, MobileKaraokeFragment.AlphabetAdapter.AlphabetViewHolder alphabetViewHolder, MobileKaraokeFragment.AlphabetChip alphabetChip) {
        this.adapter = alphabetAdapter;
        this.holder = alphabetViewHolder;
        this.item = alphabetChip;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        MobileKaraokeFragment.AlphabetAdapter adapter = this.adapter;
        RecyclerView.ViewHolder holder = this.holder;
        // Move the selection to the clicked chip and redraw the old and the new one.
        int previousPosition = adapter.selectedPosition;
        // For example, with chip 2 selected and chip 5 tapped, selectedPosition becomes 5 and
        // items 2 and 5 are redrawn; tapping the selected chip redraws the same item twice.
        adapter.selectedPosition = holder.getAdapterPosition();
        adapter.notifyItemChanged(previousPosition);
        adapter.notifyItemChanged(adapter.selectedPosition);
        // The chip callback runs after the redraw requests and receives only the chip's id.
        adapter.onChipClick.invoke(this.item.id);
    }
}
