package gesture

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs

/**
 * Touch listener on the channel list: a horizontal fling steps the genre, to the left
 * [onForwardSentinel] (next genre), to the right [onBackSentinel] (previous one). Only while
 * [isFilterHidden] answers true; vertical scrolling of the list is left alone.
 */
class ChannelScrollListener(
    context: Context,
    private val isFilterHidden: Function0<*>,
    private val onForwardSentinel: Function0<*>,
    private val onBackSentinel: Function0<*>,
) : RecyclerView.SimpleOnItemTouchListener() {

    private val minDistancePx = ViewConfiguration.get(context).scaledTouchSlop * 4

    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            if (e1 == null || isFilterHidden.invoke() != true) return false
            val dx = e2.x - e1.x
            val dy = e2.y - e1.y
            // Mostly horizontal and long enough, so list scrolls and taps never step the genre.
            if (abs(dx) < minDistancePx || abs(dx) < abs(dy) * 2) return false
            if (dx < 0) onForwardSentinel.invoke() else onBackSentinel.invoke()
            return true
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        return false
    }
}
