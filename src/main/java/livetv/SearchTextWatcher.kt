package livetv

import android.text.Editable
import android.text.TextWatcher
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment

/**
 * Debounced search field: the text goes to the view model's search input once typing has paused
 * for [DEBOUNCE_MS]; each change cancels the search still pending.
 */
class SearchTextWatcher(private val fragment: MobileLiveTvFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

    override fun afterTextChanged(s: Editable?) {
        val text = s?.toString().orEmpty()
        fragment.pendingSearchRunnable?.let { fragment.mainHandler.removeCallbacks(it) }
        val search = Runnable {
            fragment.pendingSearchRunnable = null
            fragment.channelViewModel.searchInput.value = text
        }
        fragment.pendingSearchRunnable = search
        fragment.mainHandler.postDelayed(search, DEBOUNCE_MS)
    }

    companion object {
        const val DEBOUNCE_MS = 300L
    }
}
