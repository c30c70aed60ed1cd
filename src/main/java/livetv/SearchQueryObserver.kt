package livetv

import androidx.lifecycle.Observer
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment

/** A new search query refilters the channel list and scrolls it to the top. */
class SearchQueryObserver(private val fragment: MobileLiveTvFragment) : Observer<String> {
    override fun onChanged(value: String) {
        fragment.refreshChannelList(true)
    }
}
