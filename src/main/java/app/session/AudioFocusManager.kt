package app.session

import android.content.Context
import android.media.AudioManager
import androidx.media.AudioAttributesCompat
import androidx.media.AudioFocusRequestCompat
import androidx.media.AudioManagerCompat

/**
 * Requests and gives up audio focus for one player; [AudioFocusListener] turns focus changes into
 * [onFocusLoss] and [onFocusGain].
 */
class AudioFocusManager(
    context: Context,
    @JvmField val onFocusLoss: () -> Unit,
    @JvmField val onFocusGain: () -> Unit,
) {
    private val audioManager = context.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private var request: AudioFocusRequestCompat? = null

    /** True when focus was granted (or is already held). */
    fun requestFocus(): Boolean {
        val focusRequest = request ?: AudioFocusRequestCompat.Builder(AudioManagerCompat.AUDIOFOCUS_GAIN)
            .setAudioAttributes(
                AudioAttributesCompat.Builder()
                    .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                    .setContentType(AudioAttributesCompat.CONTENT_TYPE_MUSIC)
                    .build()
            )
            .setOnAudioFocusChangeListener(AudioFocusListener(this))
            .build()
        request = focusRequest
        return AudioManagerCompat.requestAudioFocus(audioManager, focusRequest) ==
            AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    fun abandonFocus() {
        request?.let { AudioManagerCompat.abandonAudioFocusRequest(audioManager, it) }
    }

    /** Gives up focus and forgets the request, for an owner that is going away. */
    fun clear() {
        abandonFocus()
        request = null
    }
}
