package app.vod

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.VodFileOption

/**
 * RecyclerView adapter for season chips.
 */
class SeasonChipAdapter(
    @JvmField
    val onChipClick: (VodFileOption) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Setting options or selectedIndex does not notify the adapter, so callers must trigger the
     * rebind.
     */
    @JvmField
    var options = listOf<VodFileOption>()
    @JvmField
    var selectedIndex = 0

    /**
     * A tap on the season chip at [position]: it becomes the selected chip (the old and the new
     * one are redrawn) and its season goes to the callback; tapping the selected chip does nothing.
     */
    private fun select(position: Int) {
        if (position == RecyclerView.NO_POSITION || position == selectedIndex) return
        val previous = selectedIndex
        selectedIndex = position
        notifyItemChanged(previous)
        notifyItemChanged(selectedIndex)
        onChipClick(options[selectedIndex])
    }

    class ChipViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * The layout root must be a TextView, or this cast throws.
         */
        return ChipViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_category_chip, parent, false) as TextView)
    }

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val option = options[position]
        val textView = holder.itemView as TextView

        // A blank name falls back to "Season N" built from seasonNumber.
        textView.text = option.name.takeIf { it.isNotBlank() } ?: "Season ${option.seasonNumber}"

        // Visual feedback for selected season
        if (position == selectedIndex) {
            textView.setBackgroundResource(R.drawable.chip_selected_background)
            textView.setTextColor(textView.context.getColor(R.color.text_primary))
        } else {
            // Both branches set the style because a recycled view may still carry the selected
            // look.
            textView.setBackgroundResource(R.drawable.chip_unselected_background)
            textView.setTextColor(textView.context.getColor(R.color.text_secondary))
        }

        // Rebound on every bind so the listener captures this position's current option.
        textView.setOnClickListener { select(holder.adapterPosition) }
    }
}
