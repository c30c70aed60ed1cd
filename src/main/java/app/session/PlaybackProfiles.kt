package app.session

/**
 * LibVLC playback profiles: the network caching and decoder the player is built with, from the
 * buffer settings (live TV or VOD) and the video decoder setting ("auto", "hardware", "software").
 */
object PlaybackProfiles {

    /** [label] is shown next to the codec name. */
    class Profile(
        @JvmField val label: String?,
        @JvmField val networkCachingMs: Int,
        @JvmField val softwareDecoding: Boolean,
    )

    @JvmStatic
    fun select(settings: SettingsPreferences, isLive: Boolean): Profile {
        val decoder = settings.videoDecoder
        val label = when (decoder) {
            "hardware" -> "HW"
            "software" -> "SW"
            else -> "AUTO"
        }
        val cachingMs = if (isLive) settings.tvBufferMs else settings.vodBufferMs
        return Profile(label, cachingMs, decoder == "software")
    }
}
