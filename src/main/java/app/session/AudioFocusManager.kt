package app.session

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

/**
 * Audio focus for one player: [requestFocus] before playing, [abandonFocus] when done. Focus
 * changes reach [onFocusLoss] and [onFocusGain] through [AudioFocusListener].
 */
class AudioFocusManager(
    context: Context,
    @JvmField val onFocusLoss: () -> Unit,
    @JvmField val onFocusGain: () -> Unit,
) {
    private val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private var request: AudioFocusRequestCompat? = null

    /** True when focus was granted. */
    fun requestFocus(): Boolean {
        val focusRequest = request ?: AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributesCompat.Builder().setUsage(AudioAttributesCompat.USAGE_MEDIA).build()
            )
            .setOnAudioFocusChangeListener(AudioFocusListener(this))
            .build()
            .also { request = it }
        return AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) ==
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonFocus() {
        request?.let { AudioManagerCompat.abandonAudioFocusRequest(audioManager, it) }
    }

    /** Abandons focus and drops the request, so no focus change reaches the callbacks any more. */
    fun clear() {
        abandonFocus()
        request = null
    }
}
