package app.session

import java.util.Locale

/**
 * Track labels and the preferred audio and subtitle languages from the settings
 * ("default"/"off", "en", "fa"), matched against a track's language code or name.
 */
object LanguageTrackHelper {

    /** OFF: no subtitles; DEFAULT: the stream's own choice; LANGUAGE: the first track in [LanguagePreference.languages]. */
    enum class PreferenceMode { OFF, DEFAULT, LANGUAGE }

    data class LanguagePreference(val mode: PreferenceMode, val languages: List<String>)

    /** The codes and names a settings key stands for, e.g. "fa" also matches "fas", "per" and "Persian". */
    private fun languagesFor(key: String): List<String> = when (key) {
        "en" -> listOf("en", "eng", "English")
        "fa" -> listOf("fa", "fas", "per", "Persian")
        else -> listOf(key)
    }

    fun subtitlePreference(settings: SettingsPreferences): LanguagePreference {
        val key = settings.defaultSubtitleLanguage
        return if (key == "off") LanguagePreference(PreferenceMode.OFF, emptyList())
        else LanguagePreference(PreferenceMode.LANGUAGE, languagesFor(key))
    }

    fun audioPreference(settings: SettingsPreferences): LanguagePreference {
        val key = settings.defaultAudioLanguage
        return if (key == "default") LanguagePreference(PreferenceMode.DEFAULT, emptyList())
        else LanguagePreference(PreferenceMode.LANGUAGE, languagesFor(key))
    }

    /** True when the track's language code or name names one of the preference's languages. */
    fun matches(preference: LanguagePreference?, language: String?, name: String?): Boolean {
        if (preference == null || preference.mode != PreferenceMode.LANGUAGE) return false
        val lang = language.orEmpty().lowercase(Locale.ROOT)
        val label = name.orEmpty().lowercase(Locale.ROOT)
        return preference.languages.any { wanted ->
            val w = wanted.lowercase(Locale.ROOT)
            lang == w || lang.startsWith("$w-") || (w.length > 3 && label.contains(w))
        }
    }

    /** "English" for a track with only a language, "Track 2 [en]" when the name lacks it. */
    fun formatTrackLabel(language: String?, name: String?): String {
        val lang = language.orEmpty().trim()
        val label = name.orEmpty().trim()
        return when {
            label.isEmpty() -> lang
            lang.isEmpty() || label.contains(lang, ignoreCase = true) -> label
            else -> "$label [$lang]"
        }
    }
}
