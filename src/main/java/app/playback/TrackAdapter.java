/*
 * RecyclerView list of track options. TrackAdapter takes TrackInfo rows through c, lets DiffUtil
 * work out what changed, and binds each row's name and a selected marker into a TrackViewHolder. A
 * tap on a row's container sends that row's TrackInfo to the onTrackSelected function given at
 * construction, which the adapter shares with every holder.
 */
package app.playback;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import app.activation.KeyDispatcher;
import app.network.TextFormatHelper;
import kotlin.jvm.internal.Intrinsics;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.TrackInfo;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

public final class TrackAdapter extends ListAdapter {
    /**
     * Passed to each holder created, so one callback receives selections from all rows.
     */
    public final Function1<TrackInfo, Unit> onTrackSelected;

    /**
     * With these rules, a row that keeps its id but has other changed fields is rebound in place
     * rather than removed and reinserted.
     */
    public static final class TrackDiffCallback extends DiffUtil.ItemCallback {
        // Same contents: full equality
        @Override
        public final boolean areContentsTheSame(Object oldItem, Object newItem) {
            return Intrinsics.areEqual(oldItem, newItem);
        }

        // Same item: matching track id
        @Override
        public final boolean areItemsTheSame(Object oldItem, Object newItem) {
            TrackInfo oldItem2 = (TrackInfo) oldItem;
            TrackInfo newItem2 = (TrackInfo) newItem;
            return oldItem2.getId() == newItem2.getId();
        }
    }

    public static final class TrackViewHolder extends RecyclerView.ViewHolder {
        public static final int itemId = 0;
        public static final int viewType = 0;
        /**
         * Set on each bind and null until the first one, which the click handler checks.
         */
        public TrackInfo track;
        public final Function1<TrackInfo, Unit> onTrackSelected;
        public final TextView indicatorView;
        public final TextView nameView;

        public TrackViewHolder(View view, Function1<? super TrackInfo, Unit> function1) {
            super(view);
            Intrinsics.checkNotNullParameter(function1, "onTrackSelected");
            this.onTrackSelected = (Function1<TrackInfo, Unit>) function1;
            // The container is used only to attach listeners and isn't kept as a field.
            View container = view.findViewById(R.id.track_item_container);
            Intrinsics.checkNotNullExpressionValue(container, "findViewById(...)");
            View indicator = view.findViewById(R.id.track_selected_indicator);
            Intrinsics.checkNotNullExpressionValue(indicator, "findViewById(...)");
            this.indicatorView = (TextView) indicator;
            View name = view.findViewById(R.id.track_name);
            Intrinsics.checkNotNullExpressionValue(name, "findViewById(...)");
            this.nameView = (TextView) name;
            // The track is read at click time, so a recycled holder reports the row it is
            // currently bound to; a tap before any bind is ignored.
            container.setOnClickListener(v -> {
                if (this.track != null) {
                    this.onTrackSelected.invoke(this.track);
                }
            });
            container.setOnKeyListener(new KeyDispatcher(4, this));
        }
    }

    public TrackAdapter(Function1<? super TrackInfo, Unit> function1) {
        super(new TrackDiffCallback());
        this.onTrackSelected = (Function1<TrackInfo, Unit>) function1;
    }

    /** Shows the given rows (ListAdapter.submitList). */
    public final void c(List<TrackInfo> tracks) {
        // The new list is diffed against the current one with TrackDiffCallback, and only the rows
        // that changed are rebound.
        submitList(tracks);
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        TrackViewHolder holder = (TrackViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        Object item = getItem(position);
        Intrinsics.checkNotNullExpressionValue(item, "getItem(...)");
        TrackInfo trackInfo = (TrackInfo) item;
        // The track is stored on the holder before the views are filled, so a click matches the
        // row being shown.
        holder.track = trackInfo;
        holder.nameView.setText(trackInfo.getName());
        // Filled circle marks the selected track
        holder.indicatorView.setText(trackInfo.isSelected() ? "●" : "○");
        // Both views also receive the selected state, so any state-based styling follows the
        // current choice alongside the marker.
        holder.nameView.setSelected(trackInfo.isSelected());
        holder.indicatorView.setSelected(trackInfo.isSelected());
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View viewInflateLayout = TextFormatHelper.inflateLayout("parent", viewGroup, R.layout.item_track_option, viewGroup, false);
        Intrinsics.checkNotNull(viewInflateLayout);
        // Every holder is built with the adapter's single callback.
        return new TrackViewHolder(viewInflateLayout, this.onTrackSelected);
    }
}
