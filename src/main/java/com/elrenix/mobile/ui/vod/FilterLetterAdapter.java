/*
 * Shows letters for filtering, each enabled or disabled, with one letter highlighted as selected.
 * DIFF_CALLBACK matches rows by letter and compares them by the letter plus the enabled state. The
 * selected letter is kept in selectedLetter, apart from the rows. setSelectedLetter notifies only
 * the previous and new letter rows with a "selection" payload, which the payload bind overload
 * handles by rerunning LetterViewHolder.bind alone. Row clicks go to a ClickDispatcher built with
 * the holder and this adapter.
 */
package com.elrenix.mobile.ui.vod;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.elrenix.mobile.R;

import home.ClickDispatcher;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.network.ApiAuthenticator;
import app.network.TextFormatHelper;

import java.util.List;

public final class FilterLetterAdapter extends ListAdapter<FilterLetterAdapter.FilterLetterUi, FilterLetterAdapter.LetterViewHolder> {

    /**
     * equals covers both fields, so toggling enabled for the same letter counts as a content
     * change and rebinds the row.
     */
    public static final class FilterLetterUi {
        public final String letter;
        public final boolean enabled;

        public FilterLetterUi(String letter, boolean enabled) {
            this.letter = letter;
            this.enabled = enabled;
        }

        @Override
        public final boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof FilterLetterUi)) {
                return false;
            }
            FilterLetterUi other = (FilterLetterUi) o;
            if (!Intrinsics.areEqual(letter, other.letter)) {
                return false;
            }
            return enabled == other.enabled;
        }

        @Override
        public final int hashCode() {
            // letter must be non-null here, because hashCode is called on it directly.
            int result = letter.hashCode() * 31;
            return Boolean.hashCode(enabled) + result;
        }

        @Override
        public final String toString() {
            return "FilterLetterUi(letter=" + letter + ", enabled=" + enabled + ")";
        }
    }

    public static final DiffUtil.ItemCallback<FilterLetterUi> DIFF_CALLBACK =
            new DiffUtil.ItemCallback<>() {
                @Override
                public boolean areContentsTheSame(
                        FilterLetterUi oldItem,
                        FilterLetterUi newItem) {
                    return Intrinsics.areEqual(oldItem, newItem);
                }

                @Override
                public boolean areItemsTheSame(
                        FilterLetterUi oldItem,
                        FilterLetterUi newItem) {
                    // Identity is the letter string alone, so enabling or disabling a letter
                    // updates its row in place.
                    return Intrinsics.areEqual(oldItem.letter, newItem.letter);
                }
            };

    /**
     * Receives the letter as a String rather than as the row model.
     */
    public final Function1<String, Unit> onLetterSelected;
    /**
     * The highlighted letter, or null. Set it through setSelectedLetter so that the affected rows
     * are rebound.
     */
    public String selectedLetter;

    public FilterLetterAdapter(PersonSelectedHandler onLetterSelected) {
        super(DIFF_CALLBACK);
        this.onLetterSelected = onLetterSelected;
    }

    public final class LetterViewHolder extends RecyclerView.ViewHolder {
        /** The constant the shared click dispatcher reads. */
        public static final int DEFAULT_VALUE = 0;
        public final TextView letterView;

        public LetterViewHolder(View itemView) {
            super(itemView);
            letterView = itemView.findViewById(R.id.letter_text);

            itemView.setOnClickListener(new ClickDispatcher(this, 4, FilterLetterAdapter.this));
        }

        public final void bind(FilterLetterUi ui) {
            // A disabled letter is never shown as selected, even when it equals selectedLetter.
            itemView.setSelected(ui.enabled && Intrinsics.areEqual(ui.letter, selectedLetter));
        }
    }

    public final void setSelectedLetter(String newLetter) {
        // Equal values, including two nulls, return early, so nothing is notified.
        if (Intrinsics.areEqual(newLetter, selectedLetter)) return;
        String oldLetter = selectedLetter;
        selectedLetter = newLetter;

        // Example: in a list A to Z, moving from "B" to "M" notifies positions 1 and 12 with a
        // "selection" payload. A letter that is not in the current list is skipped.
        List<FilterLetterUi> current = getCurrentList();
        if (oldLetter != null) {
            int idx = -1;
            for (int i = 0, size = current.size(); i < size; i++) {
                if (Intrinsics.areEqual(current.get(i).letter, oldLetter)) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) notifyItemChanged(idx, "selection");
        }
        if (newLetter != null) {
            int idx = -1;
            for (int i = 0, size = current.size(); i < size; i++) {
                if (Intrinsics.areEqual(current.get(i).letter, newLetter)) {
                    idx = i;
                    break;
                }
            }
            if (idx != -1) notifyItemChanged(idx, "selection");
        }
    }

    @Override
    public final LetterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = TextFormatHelper.inflateLayout("parent", parent, R.layout.item_filter_letter, parent, false);
        return new LetterViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(LetterViewHolder holder, int position) {
        FilterLetterUi ui = getItem(position);
        holder.letterView.setText(ui.letter);
        // Disabled letters are drawn at 35% opacity and marked disabled. The bind call at the end
        // also resets the selected state for recycled holders.
        holder.itemView.setAlpha(ui.enabled ? 1.0f : 0.35f);
        holder.itemView.setEnabled(ui.enabled);
        // Enabled letters read as "Letter " plus the letter. Disabled ones pass those strings and
        // a "(no names)" suffix to concat3.
        holder.itemView.setContentDescription(
                ui.enabled ? ApiAuthenticator.concat2("Letter ", ui.letter)
                        : TextFormatHelper.concat3("Letter ", ui.letter, " (no names)"));
        holder.bind(ui);
    }

    @Override
    public final void onBindViewHolder(LetterViewHolder holder, int position, List<Object> payloads) {
        // A "selection" payload refreshes only the selected state. Anything else falls back to
        // super, which runs the full bind above.
        if (payloads.contains("selection")) {
            FilterLetterUi ui = getItem(position);
            holder.bind(ui);
        } else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }
}
