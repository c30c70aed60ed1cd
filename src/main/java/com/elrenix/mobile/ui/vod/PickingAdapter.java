/*
 * Lists options as label rows, each carrying a raw value and a display label, and marks the row
 * whose raw value equals selectedValue. Diffing matches rows by raw value and compares both
 * fields. setSelectedValue rebinds only the old and new rows with a "selection" payload, which the
 * three-argument bind handles by updating the selected state alone. getSelectedIndex gives callers
 * the current selection's position. Row clicks go to a SleepTimerRowListener built with the holder
 * and this adapter, and clickAt passes the item at a position to onPicked.
 */
package com.elrenix.mobile.ui.vod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.network.TextFormatHelper;
import app.listeners.SleepTimerRowListener;

import java.util.List;

public final class PickingAdapter extends ListAdapter<PickingAdapter.PickingItem, PickingAdapter.PickingViewHolder> {

    /**
     * equals covers both fields, while DIFF_CALLBACK identity uses rawValue alone.
     */
    public static final class PickingItem {
        public final String rawValue;
        public final String displayLabel;

        @Override
        public final String toString() {
            return "PickingItem(rawValue=" + rawValue + ", displayLabel=" + displayLabel + ")";
        }

        public PickingItem(String rawValue, String displayLabel) {
            this.rawValue = rawValue;
            this.displayLabel = displayLabel;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof PickingItem)) {
                return false;
            }
            PickingItem other = (PickingItem) o;
            if (!Intrinsics.areEqual(rawValue, other.rawValue)) {
                return false;
            }
            if (!Intrinsics.areEqual(displayLabel, other.displayLabel)) {
                return false;
            }
            return true;
        }

        @Override
        public final int hashCode() {
            // rawValue and displayLabel must be non-null here, because hashCode is called on them
            // directly.
            int result = rawValue.hashCode() * 31;
            return displayLabel.hashCode() + result;
        }
    }

    public static final DiffUtil.ItemCallback<PickingItem> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<>() {
                @Override
                public boolean areContentsTheSame(
                        PickingItem oldItem,
                        PickingItem newItem) {
                    return Intrinsics.areEqual(oldItem, newItem);
                }

                @Override
                public boolean areItemsTheSame(
                        PickingItem oldItem,
                        PickingItem newItem) {
                    // Rows with the same raw value are treated as the same entry, so a relabelled
                    // option updates in place.
                    return Intrinsics.areEqual(oldItem.rawValue, newItem.rawValue);
                }
            };

    public final Function1<PickingItem, Unit> onPicked;
    /**
     * Raw value of the picked option, or null. Change it through setSelectedValue so that the rows
     * are rebound.
     */
    public String selectedValue;

    public PickingAdapter(Function1<? super PickingItem, Unit> onPicked) {
        super(DIFF_CALLBACK);
        // This unchecked cast narrows the wildcard type. It holds because a callback that accepts
        // a supertype of PickingItem also accepts PickingItem.
        this.onPicked = (Function1<PickingItem, Unit>) onPicked;
    }

    public final int getSelectedIndex() {
        // Returns -1 when nothing is selected, or when the selected value is not in the current
        // list, for example after a list without it was submitted.
        if (selectedValue == null) return -1;
        List<PickingItem> list = getCurrentList();
        // This is a linear scan, and the first match wins if raw values repeat.
        for (int i = 0, size = list.size(); i < size; i++) {
            if (Intrinsics.areEqual(list.get(i).rawValue, selectedValue)) return i;
        }
        return -1;
    }

    public final void setSelectedValue(String newValue) {
        // Equal values, including two nulls, return early.
        if (Intrinsics.areEqual(newValue, selectedValue)) return;
        String oldValue = selectedValue;
        selectedValue = newValue;

        // Example: with raw values ["15", "30", "60"] and a change from "30" to "60", positions 1
        // and 2 are notified. The old row clears its highlight and the new row gains it.
        List<PickingItem> current = getCurrentList();
        if (oldValue != null) {
            int idx = -1;
            for (int i = 0, size = current.size(); i < size; i++) {
                if (Intrinsics.areEqual(current.get(i).rawValue, oldValue)) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) notifyItemChanged(idx, "selection");
        }
        if (newValue != null) {
            int idx = -1;
            for (int i = 0, size = current.size(); i < size; i++) {
                if (Intrinsics.areEqual(current.get(i).rawValue, newValue)) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) notifyItemChanged(idx, "selection");
        }
    }

    /** A click on the row at position: the entry goes to onPicked. */
    public final void clickAt(int position) {
        // Expects a position inside the current list, because getItem throws for any other
        // position.
        this.onPicked.invoke(getItem(position));
    }

    public final class PickingViewHolder extends RecyclerView.ViewHolder {
        public final TextView labelView;

        public PickingViewHolder(View itemView) {
            super(itemView);
            labelView = itemView.findViewById(R.id.picking_label);

            itemView.setOnClickListener(new SleepTimerRowListener(this, 5, PickingAdapter.this));
        }
    }

    @Override
    public final PickingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextFormatHelper.inflateLayout("parent", parent, R.layout.item_picking_row, parent, false);
        return new PickingViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(PickingViewHolder holder, int position) {
        PickingItem item = getItem(position);
        holder.labelView.setText(item.displayLabel);
        holder.itemView.setContentDescription(item.displayLabel);
        // The full bind sets the label, the spoken description and the selected state together, so
        // a recycled row never keeps a stale highlight.
        holder.itemView.setSelected(Intrinsics.areEqual(item.rawValue, selectedValue));
    }

    @Override
    public final void onBindViewHolder(PickingViewHolder holder, int position, List<Object> payloads) {
        // On the payload path only the selected state changes, and the label is left untouched.
        if (payloads.contains("selection")) {
            PickingItem item = getItem(position);
            holder.itemView.setSelected(Intrinsics.areEqual(item.rawValue, selectedValue));
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
