package livetv

import androidx.activity.OnBackPressedCallback
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment

/** Back closes the search bar; enabled only while the bar is open. */
class SearchBackCallback(private val fragment: MobileLiveTvFragment) : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() {
        fragment.hideSearchBar()
    }
}
