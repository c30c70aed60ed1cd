/*
 * Drives a sidebar list of VOD categories with one selected row. The list starts with a null entry
 * drawn as "All": the constructor and setCategories both put it at index 0, ahead of the real
 * categories. selectedIndex marks the chosen row. clearSelection, moveSelection and a tap each
 * move it and redraw just the old and new rows with the "selection_state" payload. The
 * three-argument bind handles that payload by toggling the selected state only. Only a tap passes
 * the category on through onCategorySelected.
 */
package app.vod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.beldatix.DispatchingClickListener;
import app.network.TextFormatHelper;
import kotlin.collections.CollectionsKt;
import com.elrenix.mobile.R;
import com.elrenix.mobile.data.models.VodCategory;
import com.elrenix.mobile.ui.vod.CategorySelectedHandler;

import java.util.ArrayList;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.text.StringsKt;
import kotlin.collections.MapsKt;

public final class CategoryAdapter extends RecyclerView.Adapter implements CategorySelectable {
    /**
     * Position of the selected row, starting at 0, the "All" entry. moveSelection keeps it within
     * 0..last index, and getSelectedCategory turns a value outside the list into null.
     */
    public int selectedIndex;
    /**
     * Receives the tapped row's category, which is null for the "All" row at position 0.
     */
    public final Function1<VodCategory, Unit> onCategorySelected;
    public List<VodCategory> categories;
    // Per-category counts; always empty, so the count view stays hidden.
    public final java.util.Map categoryCounts;

    public CategoryAdapter(CategorySelectedHandler onCategorySelected) {
        this.onCategorySelected = onCategorySelected;
        // Until setCategories runs, the adapter shows a single "All" row.
        this.categories = java.util.Collections.singletonList(null);
        this.categoryCounts = MapsKt.emptyMap();
    }

    @Override
    public VodCategory getSelectedCategory() {
        int size = this.categories.size();
        int index = this.selectedIndex;
        VodCategory category;
        // An index past the end yields null, the same as the "All" row. For example, 5 after a
        // reload left four entries gives null.
        if (index >= 0 && index < size) {
            category = this.categories.get(index);
        } else {
            category = null;
        }

        return category;
    }

    @Override
    public void clearSelection() {
        int previous = this.selectedIndex;
        // Already on the "All" row, so nothing changes and no redraw is posted.
        if (previous == 0) {
            return;
        }

        this.selectedIndex = 0;
        // Both the old and the new row are notified, so one loses the selected look and the other
        // gains it. The payload keeps each bind partial.
        this.notifyItemChanged(previous, "selection_state");
        this.notifyItemChanged(0, "selection_state");
    }

    @Override
    public void setCategories(List<VodCategory> newCategories) {
        Intrinsics.checkNotNullParameter(newCategories, "newCategories");
        List<VodCategory> filtered = new ArrayList<>();
        for (VodCategory category : newCategories) {
            boolean keep = true;
            // Entries with a blank id, "*" or "0" are dropped. For example, ids ["", "*", "12"]
            // give [null, category 12], where null is the "All" row.
            if (StringsKt.isBlank(category.getId())) {
                keep = false;
            } else if (Intrinsics.areEqual(category.getId(), "*")) {
                keep = false;
            } else if (Intrinsics.areEqual(category.getId(), "0")) {
                keep = false;
            }
            if (keep) {
                filtered.add(category);
            }
        }
        List allEntry = java.util.Collections.singletonList(null);
        // selectedIndex is not reset here, so it keeps its number against the new list.
        this.categories = CollectionsKt.plus(allEntry, filtered);
        this.notifyDataSetChanged();
    }

    @Override
    public int moveSelection(int delta) {
        // With only the "All" row there is nowhere to move, and -1 means the selection did not
        // change.
        if (this.categories.size() <= 1) {
            return -1;
        }

        // The target is clamped, not wrapped. With 5 entries, selected 3 and delta +3, 6 becomes 4
        // and 4 is returned; a further +1 gives 4 again and returns -1. Unlike a tap, this does
        // not call onCategorySelected.
        int target = kotlin.ranges.RangesKt.coerceIn(this.selectedIndex + delta, 0, CollectionsKt.getLastIndex(this.categories));
        int previous = this.selectedIndex;
        if (target == previous) {
            return -1;
        }

        this.selectedIndex = target;
        this.notifyItemChanged(previous, "selection_state");
        this.notifyItemChanged(target, "selection_state");
        return target;
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        CategoryViewHolder holder = (CategoryAdapter.CategoryViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        VodCategory category = this.categories.get(position);
        if (category != null && category.getId() != null) {
            this.categoryCounts.getClass();
        }

        boolean selected;
        if (position == this.selectedIndex) {
            selected = true;
        } else {
            selected = false;
        }

        String title;
        // The null "All" entry, or a category without a title, is shown as "All", and the same
        // text becomes the content description.
        if (category == null || (title = category.getTitle()) == null) {
            title = "All";
        }

        TextView titleView = holder.titleView;
        titleView.setText(title);
        holder.itemView.setSelected(selected);
        titleView.setSelected(selected);
        // The count view is always hidden.
        holder.countView.setVisibility(View.GONE);
        holder.itemView.setContentDescription(title);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextFormatHelper.inflateLayout("parent", parent, R.layout.item_category_sidebar_mobile, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List payloads) {
        CategoryViewHolder holder = (CategoryAdapter.CategoryViewHolder) viewHolder;
        Intrinsics.checkNotNullParameter(holder, "holder");
        Intrinsics.checkNotNullParameter(payloads, "payloads");
        // Only the "selection_state" payload is handled here. Any other payload, or none, goes to
        // super, which calls the two-argument bind for a full rebind.
        boolean selectionChanged = payloads.contains("selection_state");
        // Starts true and is cleared for every row except selectedIndex.
        boolean selected = true;
        if (selectionChanged) {
            if (position != this.selectedIndex) {
                selected = false;
            }

            holder.itemView.setSelected(selected);
            holder.titleView.setSelected(selected);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    /**
     * A tap on the row at position: it becomes the selected row (only the two rows whose state
     * changes are redrawn) and its category goes to onCategorySelected; a tap on the selected row
     * does nothing.
     */
    public final void onRowClick(int position) {
        if (position == RecyclerView.NO_POSITION || position == this.selectedIndex) {
            return;
        }
        int previous = this.selectedIndex;
        this.selectedIndex = position;
        notifyItemChanged(previous, "selection_state");
        notifyItemChanged(position, "selection_state");
        this.onCategorySelected.invoke(this.categories.get(position));
    }

    /**
     * Holds the title and count views of one row. As an inner class it reaches the adapter through
     * CategoryAdapter.this.
     */
    public final class CategoryViewHolder extends RecyclerView.ViewHolder {
        public static final int DEFAULT_VALUE = 0;
        public final TextView titleView;
        public final TextView countView;

        public CategoryViewHolder(View view) {
            super(view);
            View title = view.findViewById(R.id.category_text);
            Intrinsics.checkNotNullExpressionValue(title, "findViewById(...)");
            this.titleView = (TextView) title;
            View count = view.findViewById(R.id.category_count);
            Intrinsics.checkNotNullExpressionValue(count, "findViewById(...)");
            this.countView = (TextView) count;
            // The position is read at click time with getBindingAdapterPosition, so a row that
            // moved since creation reports its current place. NO_POSITION is screened out in
            // onRowClick.
            view.setOnClickListener(v -> CategoryAdapter.this.onRowClick(getBindingAdapterPosition()));
        }
    }
}
