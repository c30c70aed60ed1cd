package app.vod

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.VodCategory

/**
 * RecyclerView adapter for the category chip list.
 *
 * Tracks the selected chip and exposes it through [CategorySelectable].
 * A null entry is shown as the "All" chip.
 */
class CategoryChipAdapter(
    @JvmField
    val onCategoryClick: (VodCategory?) -> Unit,
) : RecyclerView.Adapter<CategoryChipAdapter.CategoryViewHolder>(), CategorySelectable {

    /**
     * Starts with just the "All" entry, so the list is never empty and index 0 is always valid.
     */
    @JvmField
    var categories: List<VodCategory?> = listOf(null)
    @JvmField
    var selectedIndex = 0

    /** Returns the category at the selected index, or null. */
    override fun getSelectedCategory(): VodCategory? = categories.getOrNull(selectedIndex)

    /** Resets the selection to the first chip. */
    override fun clearSelection() {
        // Already on the first chip, so skip the rebinds.
        if (selectedIndex == 0) return
        val previouslySelected = selectedIndex
        selectedIndex = 0
        notifyItemChanged(previouslySelected)
        notifyItemChanged(0)
    }

    /** Replaces the chips, skipping blank, "*" and "0" ids, and puts the null "All" entry first. */
    override fun setCategories(newCategories: List<VodCategory>) {
        // "All" goes at the front. With 3 valid categories the size is 4 and "All" is
        // index 0. selectedIndex is kept; if it is now out of range, getSelectedCategory returns
        // null.
        categories = listOf<VodCategory?>(null) +
            newCategories.filter { it.id != "*" && it.id != "0" && it.id.isNotBlank() }
        notifyDataSetChanged()
    }

    /** Moves the selection by [offset]; returns the new index, or NO_POSITION if it did not change. */
    override fun moveSelection(offset: Int): Int {
        // With only the "All" chip there is nowhere to move.
        if (categories.size <= 1) return RecyclerView.NO_POSITION
        // Clamped, not wrapped. Index 1 with offset -5 gives 0; index 2 of 4 with offset +9 gives
        // 3.
        val newIndex = (selectedIndex + offset).coerceIn(0, categories.lastIndex)
        if (newIndex == selectedIndex) return RecyclerView.NO_POSITION

        val previouslySelected = selectedIndex
        selectedIndex = newIndex
        notifyItemChanged(previouslySelected)
        notifyItemChanged(selectedIndex)
        return newIndex
    }

    /**
     * A tap on the chip at [position]: it becomes the selected chip (the old and the new one are
     * redrawn) and its category goes to the callback; tapping the selected chip does nothing.
     */
    private fun select(position: Int) {
        if (position == selectedIndex) return
        val previous = selectedIndex
        selectedIndex = position
        notifyItemChanged(previous)
        notifyItemChanged(selectedIndex)
        onCategoryClick(categories[selectedIndex])
    }

    class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category_chip, parent, false) as TextView
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        val textView = holder.itemView as TextView
        // The null entry is labelled "All".
        textView.text = category?.title ?: "All"

        // Set selected state
        if (position == selectedIndex) {
            textView.setBackgroundResource(R.drawable.chip_selected_background)
            textView.setTextColor(holder.itemView.context.getColor(R.color.text_primary))
        } else {
            textView.setBackgroundResource(R.drawable.chip_unselected_background)
            textView.setTextColor(holder.itemView.context.getColor(R.color.text_secondary))
        }

        textView.setOnClickListener {
            // The position is read at click time because the holder may have been rebound since
            // this listener was set.
            val clickedPosition = holder.adapterPosition
            if (clickedPosition != RecyclerView.NO_POSITION) {
                select(clickedPosition)
            }
        }
    }

    override fun getItemCount() = categories.size
}
