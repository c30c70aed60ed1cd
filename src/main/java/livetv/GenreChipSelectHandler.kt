package livetv

import app.livetv.GenreSelectHandler
import com.elrenix.mobile.data.models.ChannelGenre
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment

/**
 * A tap on a genre chip: moves the chip bar's selection to it, then selects the genre as
 * [GenreSelectHandler] does.
 */
class GenreChipSelectHandler(private val fragment: MobileLiveTvFragment) : (ChannelGenre?) -> Unit {
    private val select = GenreSelectHandler(fragment)

    override fun invoke(genre: ChannelGenre?) {
        fragment.genreChipAdapter?.let { adapter ->
            val oldIndex = adapter.selectedIndex
            val newIndex = adapter.genres.indexOf(genre)
            if (newIndex >= 0 && newIndex != oldIndex) {
                adapter.selectedIndex = newIndex
                adapter.notifyItemChanged(oldIndex)
                adapter.notifyItemChanged(newIndex)
            }
        }
        select.invoke(genre)
    }
}
