package app.playback

import android.media.AudioManager
import android.view.View
import android.view.Window
import com.elrenix.mobile.R

/**
 * What both player fragments share of their controls: which buttons a stream has (live streams
 * zap between channels instead of seeking; episodes step through the host) and the brightness
 * and volume gestures' steps.
 */
fun showControlsFor(view: View, isLive: Boolean, channelCount: Int, host: PlayerMenuHost?) {
    val seekVisibility = if (isLive) View.GONE else View.VISIBLE
    view.findViewById<View>(R.id.btn_seek_back).visibility = seekVisibility
    view.findViewById<View>(R.id.btn_seek_forward).visibility = seekVisibility
    view.findViewById<View>(R.id.player_progress_row).visibility = seekVisibility
    val zapVisibility = if (isLive && channelCount > 1) View.VISIBLE else View.GONE
    view.findViewById<View>(R.id.btn_channel_prev).visibility = zapVisibility
    view.findViewById<View>(R.id.btn_channel_next).visibility = zapVisibility
    val series = host != null && host.isPlaying()
    view.findViewById<View>(R.id.btn_prev_episode).visibility =
        if (series && host!!.canSeekBack()) View.VISIBLE else View.GONE
    view.findViewById<View>(R.id.btn_next_episode).visibility =
        if (series && host!!.canSeekForward()) View.VISIBLE else View.GONE
}

/** Moves the window's brightness by [delta] (from half when it follows the system) and returns it in percent. */
fun Window.stepBrightness(delta: Float): Int {
    val attrs = attributes
    val current = if (attrs.screenBrightness < 0f) 0.5f else attrs.screenBrightness
    attrs.screenBrightness = (current + delta).coerceIn(0.01f, 1f)
    attributes = attrs
    return (attrs.screenBrightness * 100).toInt()
}

/**
 * Moves the music volume by [delta] of its range from [level] (below 0: the current volume) and
 * returns the new level, kept fractional so that small drags add up.
 */
fun AudioManager.stepMusicVolume(level: Float, delta: Float): Float {
    val max = getStreamMaxVolume(AudioManager.STREAM_MUSIC)
    val from = if (level < 0f) getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() else level
    val to = (from + delta * max).coerceIn(0f, max.toFloat())
    setStreamVolume(AudioManager.STREAM_MUSIC, to.toInt(), 0)
    return to
}
