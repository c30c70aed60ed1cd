package app.playback

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.abs

/**
 * Touch gestures over the video, fed by [GestureTouchListener]: a tap toggles the controls, a
 * double tap on the left or right third seeks back or forward, a vertical drag changes the
 * brightness (left half) or the volume (right half), and a horizontal drag seeks (the full
 * width is [SEEK_RANGE_SECONDS]).
 */
class GestureController(context: Context, private val listener: Listener) {

    enum class GestureMode { NONE, BRIGHTNESS, VOLUME, SEEK }

    interface Listener {
        fun onSingleTap()
        fun onDoubleTap(forward: Boolean)
        /** [delta] is a fraction of the full range, positive upwards. */
        fun onBrightnessChange(delta: Float)
        fun onVolumeChange(delta: Float)
        /** Whole seconds to seek, negative backwards. */
        fun onSeekDrag(seconds: Int)
    }

    @JvmField var viewWidth = 0
    @JvmField var viewHeight = 0
    @JvmField var gestureActive = false
    @JvmField var gestureMode = GestureMode.NONE
    /** Set on a press and cleared once it turns into a drag, so only a still press counts as a long press. */
    @JvmField var longPressPending = false
    private var seekRemainder = 0f

    @JvmField
    val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean {
            longPressPending = true
            seekRemainder = 0f
            return true
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            listener.onSingleTap()
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            val third = viewWidth / 3f
            when {
                e.x < third -> listener.onDoubleTap(false)
                e.x > viewWidth - third -> listener.onDoubleTap(true)
                else -> listener.onSingleTap()
            }
            return true
        }

        override fun onLongPress(e: MotionEvent) {
            if (longPressPending && !gestureActive) listener.onSingleTap()
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (viewWidth <= 0 || viewHeight <= 0) return false
            longPressPending = false
            if (!gestureActive) {
                val start = e1 ?: e2
                gestureMode = when {
                    abs(distanceX) > abs(distanceY) -> GestureMode.SEEK
                    start.x < viewWidth / 2f -> GestureMode.BRIGHTNESS
                    else -> GestureMode.VOLUME
                }
                gestureActive = true
            }
            when (gestureMode) {
                GestureMode.BRIGHTNESS -> listener.onBrightnessChange(distanceY / viewHeight)
                GestureMode.VOLUME -> listener.onVolumeChange(distanceY / viewHeight)
                GestureMode.SEEK -> {
                    seekRemainder += -distanceX / viewWidth * SEEK_RANGE_SECONDS
                    val whole = seekRemainder.toInt()
                    if (whole != 0) {
                        seekRemainder -= whole
                        listener.onSeekDrag(whole)
                    }
                }
                GestureMode.NONE -> {}
            }
            return true
        }
    })

    companion object {
        const val SEEK_RANGE_SECONDS = 120f
    }
}
