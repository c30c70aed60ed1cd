/*
 * Binds a list of genres to chip-style TextViews, one chip per entry, with a null entry shown as
 * "All". The chip whose position equals selectedIndex gets the selected background and primary
 * text colour, and every other chip gets the unselected style. A tap reports that chip's genre, or
 * null for the "All" chip, to onGenreClick. The adapter never changes selectedIndex itself, so the
 * caller has to update it and rebind for the highlight to move.
 */
package app.livetv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.ChannelGenre

class GenreChipAdapter(
    @JvmField
    val onGenreClick: (ChannelGenre?) -> Unit,
) : RecyclerView.Adapter<GenreChipAdapter.ChipViewHolder>() {
    class ChipViewHolder(view: View) : RecyclerView.ViewHolder(view)

    @JvmField
    var selectedIndex: Int = 0
    @JvmField
    var genres: List<ChannelGenre?> = listOf(null)

    override fun getItemCount() = genres.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        // The layout's root view must be a TextView, or this cast throws ClassCastException.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_category_chip, parent, false) as TextView
        return ChipViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        val genre = genres[position]
        val textView = holder.itemView as TextView
        textView.text = genre?.title ?: "All"
        if (position == selectedIndex) {
            textView.setBackgroundResource(R.drawable.chip_selected_background)
            textView.setTextColor(textView.getContext().getColor(R.color.text_primary))
        } else {
            textView.setBackgroundResource(R.drawable.chip_unselected_background)
            textView.setTextColor(textView.getContext().getColor(R.color.text_secondary))
        }
        textView.setOnClickListener {
            // The position is read when the chip is tapped, not captured at bind time, so a chip
            // that has moved reports its current entry. NO_POSITION (for example while the item is
            // being removed) is ignored.
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) onGenreClick(genres[pos])
        }
    }
}
