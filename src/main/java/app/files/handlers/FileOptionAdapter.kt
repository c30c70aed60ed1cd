package app.files.handlers

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import app.listeners.SleepTimerRowListener
import app.network.TextFormatHelper
import com.elrenix.mobile.R
import com.elrenix.mobile.data.models.VodFileOption

/**
 * Shows file options as focusable rows with a name and an optional resolution badge. Each
 * submitted list is diffed with FileOptionDiffCallback. Click and key listeners are attached once
 * per view holder and call back into this adapter.
 */
class FileOptionAdapter(
    @JvmField val onOptionSelected: (VodFileOption) -> Unit
) : ListAdapter<VodFileOption, FileOptionAdapter.FileOptionViewHolder>(FileOptionDiffCallback()) {

    @JvmField
    var onFocusRequest: (() -> Unit)? = null
    @JvmField
    var onDismissRequest: (() -> Unit)? = null

    class FileOptionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Both text views are looked up once, when the holder is created, so binding does not
         * search the view tree each time.
         */
        val nameText: TextView = view.findViewById(R.id.fileNameText)
        val qualityBadge: TextView = view.findViewById(R.id.qualityBadge)
    }

    /** The option at [position], for the key listener. */
    public override fun getItem(position: Int): VodFileOption = super.getItem(position)

    /** A click on the row at [position]: the option goes to the picker. */
    fun clickAt(position: Int) {
        // The position must lie in the current list, because getItem throws for an index outside
        // it.
        onOptionSelected(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileOptionViewHolder {
        val view = TextFormatHelper.inflateLayout("parent", parent, R.layout.item_file_option, parent, false)
        val viewHolder = FileOptionViewHolder(view)
        val container = view.findViewById<View>(R.id.fileItemContainer)

        // Listeners are attached here once per holder, not on each bind, and they are given the
        // holder and this adapter rather than an item.
        view.onFocusChangeListener = FocusScaleListener(container)
        view.setOnClickListener(SleepTimerRowListener(viewHolder, 2, this))
        view.setOnKeyListener(FileOptionKeyListener(viewHolder, this))

        return viewHolder
    }

    override fun onBindViewHolder(holder: FileOptionViewHolder, position: Int) {
        val item = getItem(position)
        
        // Reset state
        holder.qualityBadge.visibility = View.GONE
        // Holders are recycled, so the badge is hidden and its plain background restored before
        // every bind. Otherwise a 4K style from a previous item would remain.
        holder.qualityBadge.setBackgroundResource(R.drawable.quality_badge_bg)
        
        // Rows with an empty name show no text and cannot take focus, so key navigation passes
        // over them.
        if (item.name.isEmpty()) {
            holder.nameText.text = ""
            holder.itemView.isFocusable = false
            holder.itemView.isFocusableInTouchMode = false
        } else {
            holder.itemView.isFocusable = true
            holder.nameText.text = item.name
            
            // 1. Parse from name (brackets)
            val numericFromName = NUMERIC_QUALITY_REGEX.find(item.name)?.groupValues?.get(1)?.toIntOrNull()
            // The name is matched two ways: a 3 to 4 digit number in parentheses, so "(1080)"
            // gives 1080, and a case-insensitive label, so "(uhd)" becomes "UHD" and then 2160.
            // "(2160p)" fails the number pattern and is caught by the label pattern.
            val resolutionFromName = QUALITY_LABEL_REGEX.find(item.name)?.groupValues?.get(1)?.uppercase()
            
            // Map names to numbers
            val numberFromNameRaw = when (resolutionFromName) {
                "4K", "UHD", "2160P" -> 2160
                "2K" -> 1440
                else -> null
            }

            // 2. Map quality codes to resolutions
            val numericQuality = QUALITY_CODE_MAP[item.quality]
            
            // 3. Fallback to quality field if it looks like a resolution (e.g. 2160, 1440)
            val qualityAsNumber = item.quality.toIntOrNull()?.takeIf { it >= 100 }

            // Determine final quality for display and styling
            val displayQuality = numericFromName ?: numberFromNameRaw ?: numericQuality ?: qualityAsNumber
            
            // Identify if it's high-end
            val isHighQuality = displayQuality != null && displayQuality >= 2160

            // The number from the name wins, then the label, then the code in QUALITY_CODE_MAP,
            // then a quality field of 100 or more. For example, quality "6" gives 1080, while "50"
            // gives null and no badge.
            if (displayQuality != null) {
                holder.qualityBadge.visibility = View.VISIBLE
                
                // Map to resolution string
                holder.qualityBadge.text = when {
                    // Values drop to the highest tier they reach: 1440 from "(2K)" shows "1080p"
                    // and 800 shows "720p". Only values under 720 show their own number, so 480
                    // shows "480p".
                    displayQuality >= 2160 -> "4K"
                    displayQuality >= 1080 -> "1080p"
                    displayQuality >= 720 -> "720p"
                    else -> "${displayQuality}p"
                }
                
                // Apply 4K background for high quality
                if (isHighQuality) {
                    // Only values of 2160 or more get this background; otherwise the plain one set
                    // at the start of binding stays.
                    holder.qualityBadge.setBackgroundResource(R.drawable.quality_badge_4k_bg)
                }
            }
            
            // Adjust name text margin based on badge visibility
            val density = holder.itemView.resources.displayMetrics.density
            // The 12 is in dp and is scaled by screen density, so at density 2.0 the name shifts
            // 24 px when a badge shows.
            val marginStart = if (displayQuality != null) (12 * density).toInt() else 0
            // The cast needs nameText to sit in a LinearLayout; any other parent throws
            // ClassCastException.
            val params = holder.nameText.layoutParams as LinearLayout.LayoutParams
            params.marginStart = marginStart
        }
    }

    class FileOptionDiffCallback : DiffUtil.ItemCallback<VodFileOption>() {
        /**
         * Rows are matched by id, then compared with equals, so an option that keeps its id but
         * changes other fields is rebound in place.
         */
        override fun areItemsTheSame(oldItem: VodFileOption, newItem: VodFileOption): Boolean = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: VodFileOption, newItem: VodFileOption): Boolean = oldItem == newItem
    }

    companion object {
        val NUMERIC_QUALITY_REGEX = Regex("""\((\d{3,4})\)""")
        val QUALITY_LABEL_REGEX = Regex("""\((4K|UHD|2K|2160p)\)""", RegexOption.IGNORE_CASE)
        /**
         * Codes "5", "6" and "7" map to 720, 1080 and 2160; any other code falls through to the
         * numeric check.
         */
        val QUALITY_CODE_MAP = mapOf(
            "5" to 720,
            "6" to 1080,
            "7" to 2160
        )
    }
}
