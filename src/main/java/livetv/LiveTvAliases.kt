package livetv

import androidx.lifecycle.Observer
import app.livetv.EmptyMessageObserver
import app.livetv.LiveTvScrollListener
import app.livetv.ScrollToTopRunnable
import com.elrenix.mobile.ui.files.FunctionObserver
import com.elrenix.mobile.ui.livetv.MobileLiveTvFragment

/* The names MobileLiveTvFragment gives to existing Live TV helpers. */

/** Hides the keyboard when the channel list is dragged and passes scrolls to the main activity. */
typealias ChannelListScrollListener = LiveTvScrollListener

/** Runs after a channel list is submitted; scrolls it to the top when asked to. */
typealias ListSubmittedCallback = ScrollToTopRunnable

/** The error-message observer ([EmptyMessageObserver]) as a LiveData observer. */
@Suppress("FunctionName", "UNCHECKED_CAST")
fun ErrorMessageObserver(fragment: MobileLiveTvFragment): Observer<String?> =
    FunctionObserver(EmptyMessageObserver(fragment)) as Observer<String?>
