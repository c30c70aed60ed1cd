/*
 * Shows filter categories in a RecyclerView, each row with a label, an optional count and a
 * selected state, and reports taps on enabled rows to onCategorySelected. ListAdapter diffs each
 * submitted list with DIFF_CALLBACK, which matches rows by id and compares them by full equality.
 * The selection is kept in selectedId, apart from the row models. setSelectedId notifies only the
 * old and new rows with a "selection" payload, and the payload bind overload then reruns only
 * CategoryViewHolder.bind instead of the full bind. Disabled rows are dimmed, marked disabled and
 * ignored on tap.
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
import app.beldatix.DispatchingClickListener;
import app.network.ApiAuthenticator;
import app.network.TextFormatHelper;
import util.Coroutines;

import java.util.List;

public final class FilterCategoryAdapter extends ListAdapter<FilterCategoryAdapter.FilterCategoryUi, FilterCategoryAdapter.CategoryViewHolder> {

    /**
     * Row model with final fields. equals covers all four fields, so any change in label, count or
     * enabled state makes DiffUtil rebind the row.
     */
    public static final class FilterCategoryUi {
        public final String id;
        public final String displayLabel;
        public final int count;
        public final boolean enabled;

        /**
         * Count comes first in the parameter list, ahead of id, so callers pass (count, id, label,
         * enabled).
         */
        public FilterCategoryUi(int count, String id, String displayLabel, boolean enabled) {
            this.id = id;
            this.displayLabel = displayLabel;
            this.count = count;
            this.enabled = enabled;
        }

        @Override
        public final int hashCode() {
            // id and displayLabel must be non-null here, because hashCode is called on them
            // directly.
            int result = id.hashCode() * 31;
            result = (result + displayLabel.hashCode()) * 31;
            result = ApiAuthenticator.hashStep(count, result, 31);
            return Boolean.hashCode(enabled) + result;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof FilterCategoryUi)) {
                return false;
            }
            FilterCategoryUi other = (FilterCategoryUi) o;
            if (!Intrinsics.areEqual(id, other.id)) {
                return false;
            }
            if (!Intrinsics.areEqual(displayLabel, other.displayLabel)) {
                return false;
            }
            if (count != other.count) {
                return false;
            }
            return enabled == other.enabled;
        }

        @Override
        public final String toString() {
            return "FilterCategoryUi(id=" + id + ", displayLabel=" + displayLabel + ", count=" + count + ", enabled=" + enabled + ")";
        }
    }

    public static final DiffUtil.ItemCallback<FilterCategoryUi> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<>() {
                @Override
                public boolean areContentsTheSame(
                        FilterCategoryUi oldItem,
                        FilterCategoryUi newItem) {
                    return Intrinsics.areEqual(oldItem, newItem);
                }

                @Override
                public boolean areItemsTheSame(
                        FilterCategoryUi oldItem,
                        FilterCategoryUi newItem) {
                    // Identity is the id alone, so a row whose label or count changes is updated
                    // in place instead of being removed and reinserted.
                    return Intrinsics.areEqual(oldItem.id, newItem.id);
                }
            };

    public final Function1<FilterCategoryUi, Unit> onCategorySelected;
    /**
     * Id of the highlighted row, or null for none. Change it through setSelectedId so that the
     * affected rows are rebound.
     */
    public String selectedId;

    public FilterCategoryAdapter(FilterItemSelectedHandler onCategorySelected) {
        super(DIFF_CALLBACK);
        this.onCategorySelected = onCategorySelected;
    }

    /** A tap on the row at position; a disabled category swallows it. */
    public final void onRowClick(int position) {
        // getBindingAdapterPosition returns NO_POSITION when the holder is no longer bound to a
        // row, and getItem cannot take -1.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        FilterCategoryUi ui = getItem(position);
        if (ui.enabled) {
            this.onCategorySelected.invoke(ui);
        }
    }

    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView countView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.category_name);
            countView = itemView.findViewById(R.id.category_count);

            // The position is read at click time rather than captured here, because holders are
            // reused for different rows.
            itemView.setOnClickListener(v -> onRowClick(getBindingAdapterPosition()));
        }

        public final void bind(FilterCategoryUi ui) {
            // A disabled row never shows as selected, even when its id equals selectedId.
            itemView.setSelected(ui.enabled && Intrinsics.areEqual(ui.id, selectedId));
        }
    }

    public final void setSelectedId(String newId) {
        // An unchanged value, including null to null, returns early, so no rows are notified.
        if (Intrinsics.areEqual(newId, selectedId)) return;
        String oldId = selectedId;
        selectedId = newId;

        // Example: with rows [a, b, c] and the selection moving from "a" to "c", rows 0 and 2 get
        // a "selection" payload and row 1 is left alone. An id that is absent from the list
        // notifies nothing.
        List<FilterCategoryUi> current = getCurrentList();
        if (oldId != null) {
            int idx = -1;
            for (int i = 0, size = current.size(); i < size; i++) {
                if (Intrinsics.areEqual(current.get(i).id, oldId)) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) notifyItemChanged(idx, "selection");
        }
        if (newId != null) {
            int idx = -1;
            for (int i = 0, size = current.size(); i < size; i++) {
                if (Intrinsics.areEqual(current.get(i).id, newId)) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) notifyItemChanged(idx, "selection");
        }
    }

    @Override
    public final CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextFormatHelper.inflateLayout("parent", parent, R.layout.item_filter_category, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(CategoryViewHolder holder, int position) {
        FilterCategoryUi ui = getItem(position);
        holder.nameView.setText(ui.displayLabel);
        // A count of zero or less hides the count view. VISIBLE is set again explicitly because a
        // recycled holder may come from a row that hid it.
        if (ui.count > 0) {
            holder.countView.setText(Coroutines.formatString(holder.itemView.getContext(), R.string.filter_category_count_format,
                    ui.count));
            holder.countView.setVisibility(View.VISIBLE);
        } else {
            holder.countView.setVisibility(View.GONE);
        }
        // Disabled rows are drawn at 35% opacity.
        holder.itemView.setAlpha(ui.enabled ? 1.0f : 0.35f);
        holder.itemView.setEnabled(ui.enabled);
        // Enabled example: a count of 12 gives the label followed by ", 12 names", and a count of
        // 0 gives only the label. Disabled rows pass the label and a no-names phrase to concat.
        holder.itemView.setContentDescription(
                ui.enabled
                        ? (ui.count > 0 ? ui.displayLabel + ", " + ui.count + " names" : ui.displayLabel)
                        : TextFormatHelper.concat(ui.displayLabel, ", no names in your library"));
        holder.bind(ui);
    }

    @Override
    public final void onBindViewHolder(CategoryViewHolder holder, int position, List<Object> payloads) {
        // Any "selection" payload in the batch takes the light path. Other payloads fall through
        // to the super call, which runs the full two-argument bind.
        if (payloads.contains("selection")) {
            FilterCategoryUi ui = getItem(position);
            holder.bind(ui);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
