/*
 * Reads and writes the playback, subtitle, buffer and weather settings in one private preferences
 * file. Each setter stores its value with apply and logs it. Every setter except the subtitle sync
 * delay also passes a camel-case key and the value to the static listener through notifyChanged.
 * Numeric settings are clamped to fixed ranges on write, on read, or both. Colour and background
 * settings are stored as keys and turned into ARGB ints on read, with unknown keys falling back to
 * the default colour.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import logging.AppLogger;

import java.util.List;

/**
 * Manages user settings/preferences persistence.
 */
public final class SettingsPreferences {

    public final SharedPreferences prefs;

    /**
     * Static, so one listener serves every instance. It is volatile so a change made on another
     * thread is seen by the next notify.
     */
    public static volatile SettingListener syncListener;
    /**
     * While this is true, notifyChanged calls no listener, so settings written in that time are
     * stored but not reported.
     */
    public static volatile boolean applyingFromServer;

    /**
     * Callback for settings changes.
     */
    public interface SettingListener {
        void onSettingChanged(String key, Object value);
    }

    /** Helper to notify listener of changes (respects muted state). */
    public static void notifyChanged(String key, Object value) {
        // The listener is copied to a local first, so a concurrent reset to null between the check
        // and the call cannot cause a null dereference.
        if (!applyingFromServer) {
            SettingListener l = syncListener;
            if (l != null) {
                l.onSettingChanged(key, value);
            }
        }
    }

    // Audio sync delay range (-1000ms to +1000ms)
    private static final int AUDIO_SYNC_DELAY_MIN = -1000;
    private static final int AUDIO_SYNC_DELAY_MAX = 1000;

    // Subtitle sync delay range (-5000ms to +5000ms)
    private static final int SUBTITLE_SYNC_DELAY_MIN = -5000;
    private static final int SUBTITLE_SYNC_DELAY_MAX = 5000;

    // Delay stepper values in milliseconds
    public static final List<Integer> DELAY_OPTIONS_MS = CollectionsKt.listOf(
            -1000, -750, -500, -400, -300, -200, -150, -100, -50, 0,
            50, 100, 150, 200, 300, 400, 500, 750, 1000
    );

    private static final String KEY_RESUME_PLAYBACK = "resume_playback";
    private static final String KEY_AUDIO_SYNC_DELAY_MS = "audio_sync_delay_ms";
    private static final String KEY_SUBTITLE_SYNC_DELAY_MS = "subtitle_sync_delay_ms";
    private static final String KEY_AUTO_PLAY_NEXT = "auto_play_next";
    private static final String KEY_DEFAULT_AUDIO_LANGUAGE = "default_audio_language";
    private static final String KEY_DEFAULT_SUBTITLE_LANGUAGE = "default_subtitle_language";
    private static final String KEY_SUBTITLE_BACKGROUND = "subtitle_background";
    private static final String KEY_SUBTITLE_BACKGROUND_COLOR = "subtitle_background_color";
    private static final String KEY_SUBTITLE_COLOR = "subtitle_color";
    private static final String KEY_SUBTITLE_SIZE = "subtitle_size";
    private static final String KEY_VIDEO_DECODER = "video_decoder";
    private static final String KEY_VOD_BUFFER_MS = "vod_buffer_ms";
    /**
     * Marks that the one-time VOD buffer migration in getVodBufferMs has run. It is set even if
     * the migration throws.
     */
    private static final String KEY_VOD_BUFFER_MIGRATION_V1 = "vod_buffer_migration_v1";
    private static final String KEY_TV_BUFFER_MS = "tv_buffer_ms";
    private static final String KEY_VOD_VIEW_MODE = "vod_view_mode";
    private static final String KEY_WEATHER_LOCATION_MODE = "weather_location_mode";
    private static final String KEY_WEATHER_MANUAL_CITY = "weather_manual_city";

    public SettingsPreferences(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("settings_prefs", Context.MODE_PRIVATE);
        this.prefs = prefs;
    }

    /**
     * On the first call only, a stored value of 5000 ms or less is raised to 10000. The flag is
     * written in finally, so the check never repeats. The result is then clamped to 5000..20000
     * without rewriting storage. A stored 3000 becomes 10000 and is returned as 10000; a stored
     * 30000 is kept but returned as 20000.
     */
    public final int getVodBufferMs() {
        if (!prefs.getBoolean(KEY_VOD_BUFFER_MIGRATION_V1, false)) {
            try {
                // Only a value that is already stored gets migrated; with no key, the default of
                // 10000 applies anyway.
                if (prefs.contains(KEY_VOD_BUFFER_MS)) {
                    int old = prefs.getInt(KEY_VOD_BUFFER_MS, 10000);
                    if (old <= 5000) {
                        prefs.edit().putInt(KEY_VOD_BUFFER_MS, 10000).apply();
                        Log.w("ShowBoxPlayback", "vod_buffer_migrated old=" + old + " new=10000");
                    }
                }
            } finally {
                prefs.edit().putBoolean(KEY_VOD_BUFFER_MIGRATION_V1, true).apply();
            }
        }
        return RangesKt.coerceIn(prefs.getInt(KEY_VOD_BUFFER_MS, 10000), 5000, 20000);
    }

    public final void setVodBufferMs(int ms) {
        // For example, 2000 is stored as 5000 and 25000 as 20000. The clamped value is the one
        // that is logged and reported.
        int validated = RangesKt.coerceIn(ms, 5000, 20000);
        prefs.edit().putInt(KEY_VOD_BUFFER_MS, validated).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: VOD buffer set to " + validated + "ms");
        notifyChanged("vodBufferMs", validated);
    }

    public final void setTvBufferMs(int ms) {
        // The TV buffer range is 1500..10000, the same range that getTvBufferMs applies on read.
        int validated = RangesKt.coerceIn(ms, 1500, 10000);
        prefs.edit().putInt(KEY_TV_BUFFER_MS, validated).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: TV buffer set to " + validated + "ms");
        notifyChanged("tvBufferMs", validated);
    }

    public final void setVodViewMode(String mode) {
        prefs.edit().putString(KEY_VOD_VIEW_MODE, mode).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: VOD view mode set to " + mode);
        notifyChanged("vodViewMode", mode);
    }

    public final boolean isResumePlayback() {
        return prefs.getBoolean(KEY_RESUME_PLAYBACK, true);
    }

    public final void setResumePlayback(boolean value) {
        prefs.edit().putBoolean(KEY_RESUME_PLAYBACK, value).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Resume playback set to " + value);
        notifyChanged("resumePlayback", value);
    }

    public final void setAudioSyncDelayMs(int delayMs) {
        // Clamped to -1000..1000 ms, so -1500 is stored as -1000.
        int validated = RangesKt.coerceIn(delayMs, AUDIO_SYNC_DELAY_MIN, AUDIO_SYNC_DELAY_MAX);
        prefs.edit().putInt(KEY_AUDIO_SYNC_DELAY_MS, validated).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Audio sync delay set to " + validated + "ms");
        notifyChanged("audioSyncDelayMs", validated);
    }

    public final int getSubtitleSyncDelayMs() {
        return RangesKt.coerceIn(prefs.getInt(KEY_SUBTITLE_SYNC_DELAY_MS, 0), SUBTITLE_SYNC_DELAY_MIN, SUBTITLE_SYNC_DELAY_MAX);
    }

    /**
     * This setter does not call notifyChanged, so the listener is never told of this setting.
     */
    public final void setSubtitleSyncDelayMs(int delayMs) {
        int validated = RangesKt.coerceIn(delayMs, SUBTITLE_SYNC_DELAY_MIN, SUBTITLE_SYNC_DELAY_MAX);
        prefs.edit().putInt(KEY_SUBTITLE_SYNC_DELAY_MS, validated).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Subtitle sync delay set to " + validated + "ms");
    }

    public final void setAutoPlayNext(boolean value) {
        prefs.edit().putBoolean(KEY_AUTO_PLAY_NEXT, value).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Auto-play next set to " + value);
        notifyChanged("autoPlayNext", value);
    }

    public final String getDefaultAudioLanguage() {
        String value = prefs.getString(KEY_DEFAULT_AUDIO_LANGUAGE, "default");
        return value != null ? value : "default";
    }

    public final void setDefaultAudioLanguage(String langKey) {
        prefs.edit().putString(KEY_DEFAULT_AUDIO_LANGUAGE, langKey).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Default audio language set to " + langKey);
        notifyChanged("defaultAudioLanguage", langKey);
    }

    public final String getDefaultSubtitleLanguage() {
        String value = prefs.getString(KEY_DEFAULT_SUBTITLE_LANGUAGE, "off");
        return value != null ? value : "off";
    }

    public final void setDefaultSubtitleLanguage(String langKey) {
        prefs.edit().putString(KEY_DEFAULT_SUBTITLE_LANGUAGE, langKey).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Default subtitle language set to " + langKey);
        notifyChanged("defaultSubtitleLanguage", langKey);
    }

    public final String getSubtitleBackground() {
        String value = prefs.getString(KEY_SUBTITLE_BACKGROUND, "semi_transparent");
        return value != null ? value : "semi_transparent";
    }

    public final void setSubtitleBackground(String bgType) {
        prefs.edit().putString(KEY_SUBTITLE_BACKGROUND, bgType).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Subtitle background set to " + bgType);
        notifyChanged("subtitleBackground", bgType);
    }

    /**
     * Maps the background key to an alpha: opaque gives 255, none gives 0, and semi_transparent or
     * any unknown key gives 128. Each hash case is also checked with equals, so a different string
     * with the same hash gets 128.
     */
    public final int getSubtitleBackgroundAlpha() {
        String value = getSubtitleBackground();
        switch (value.hashCode()) {
            case -1010695135:
                if (value.equals("opaque")) {
                    return 255;
                }
                break;
            case 3387192:
                if (value.equals("none")) {
                    return 0;
                }
                break;
            case 994891265:
                // The equals result is discarded; semi_transparent reaches the shared 128 return
                // below.
                value.equals("semi_transparent");
                break;
        }
        return 128;
    }

    public final void setSubtitleBackgroundColor(String colorKey) {
        prefs.edit().putString(KEY_SUBTITLE_BACKGROUND_COLOR, colorKey).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Subtitle background color set to " + colorKey);
        notifyChanged("subtitleBackgroundColor", colorKey);
    }

    /**
     * Combines the background alpha with the colour key. dark_blue gives (0,0,64), gray gives
     * (64,64,64), and black or any unknown key gives (0,0,0). For example, semi_transparent with
     * gray gives argb(128,64,64,64).
     */
    public final int getSubtitleBackgroundArgb() {
        int alpha = getSubtitleBackgroundAlpha();
        String value = prefs.getString(KEY_SUBTITLE_BACKGROUND_COLOR, "black");
        if (value == null) {
            value = "black";
        }
        switch (value.hashCode()) {
            case -1852623997:
                if (value.equals("dark_blue")) {
                    return Color.argb(alpha, 0, 0, 64);
                }
                break;

            case 3181155:
                if (value.equals("gray")) {
                    return Color.argb(alpha, 64, 64, 64);
                }
                break;

            case 93818879:
                value.equals("black");
                break;
        }
        return Color.argb(alpha, 0, 0, 0);
    }

    public final void setSubtitleColor(String colorKey) {
        prefs.edit().putString(KEY_SUBTITLE_COLOR, colorKey).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Subtitle color set to " + colorKey);
        notifyChanged("subtitleColor", colorKey);
    }

    /**
     * Returns an opaque ARGB int for the text colour. Yellow, the default, and any unknown key all
     * reach the final return.
     */
    public final int getSubtitleColorArgb() {
        String value = prefs.getString(KEY_SUBTITLE_COLOR, "yellow");
        if (value == null) {
            value = "yellow";
        }
        switch (value.hashCode()) {
            case -734239628:
                value.equals("yellow");
                break;

            case 3068707:
                if (value.equals("cyan")) {
                    return -16711681;
                }
                break;

            case 98619139:
                if (value.equals("green")) {
                    return -16711936;
                }
                break;

            case 113101865:
                if (value.equals("white")) {
                    return -1;
                }
                break;

            default:
                break;
        }
        return -256;
    }

    public final int getSubtitleSize() {
        // The setter stores any size, so the 75..150 range is enforced here: a stored 200 reads as
        // 150 and a stored 50 as 75.
        return RangesKt.coerceIn(prefs.getInt(KEY_SUBTITLE_SIZE, 100), 75, 150);
    }

    public final void setSubtitleSize(int size) {
        // Stored and reported to the listener as given, without clamping.
        prefs.edit().putInt(KEY_SUBTITLE_SIZE, size).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Subtitle size set to " + size + "%");
        notifyChanged("subtitleSize", size);
    }

    public final String getVideoDecoder() {
        String value = prefs.getString(KEY_VIDEO_DECODER, "auto");
        return value != null ? value : "auto";
    }

    public final void setVideoDecoder(String decoder) {
        prefs.edit().putString(KEY_VIDEO_DECODER, decoder).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Video decoder set to " + decoder);
        notifyChanged("videoDecoder", decoder);
    }

    public final String getWeatherLocationMode() {
        String value = prefs.getString(KEY_WEATHER_LOCATION_MODE, "auto");
        return value != null ? value : "auto";
    }

    public final String getWeatherManualCity() {
        // The default is an empty string when no manual city has been stored.
        String value = prefs.getString(KEY_WEATHER_MANUAL_CITY, "");
        return value != null ? value : "";
    }

    /** "auto" (IP location) or "manual" (the city below). */
    public final void setWeatherLocationMode(String mode) {
        prefs.edit().putString(KEY_WEATHER_LOCATION_MODE, mode).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Weather location mode set to " + mode);
        notifyChanged("weatherLocationMode", mode);
    }

    public final void setWeatherManualCity(String city) {
        prefs.edit().putString(KEY_WEATHER_MANUAL_CITY, city).apply();
        AppLogger.INSTANCE.log("SettingsPreferences: Weather manual city set to " + city);
        notifyChanged("weatherManualCity", city);
    }

    /** The plain settings store, under the name the weather loader reads. */
    public final SharedPreferences getSharedPreferences() {
        return prefs;
    }

    // Getters for the settings that had only setters, so Kotlin callers can assign them as
    // properties; each reads the key its setter writes, with the default the other readers use.

    public final int getTvBufferMs() {
        // Defaults to 3000 ms and is clamped to the same 1500..10000 range as setTvBufferMs.
        return RangesKt.coerceIn(prefs.getInt(KEY_TV_BUFFER_MS, 3000), 1500, 10000);
    }

    public final String getVodViewMode() {
        String value = prefs.getString(KEY_VOD_VIEW_MODE, "card");
        return value != null ? value : "card";
    }

    /**
     * Gives the same value as isResumePlayback, which defaults to true.
     */
    public final boolean getResumePlayback() {
        return isResumePlayback();
    }

    public final int getAudioSyncDelayMs() {
        // Also clamped on read, so a stored value outside -1000..1000 is still limited.
        return RangesKt.coerceIn(prefs.getInt(KEY_AUDIO_SYNC_DELAY_MS, 0), AUDIO_SYNC_DELAY_MIN, AUDIO_SYNC_DELAY_MAX);
    }

    public final boolean getAutoPlayNext() {
        return prefs.getBoolean(KEY_AUTO_PLAY_NEXT, true);
    }

    public final String getSubtitleColor() {
        String value = prefs.getString(KEY_SUBTITLE_COLOR, "yellow");
        return value != null ? value : "yellow";
    }

    public final String getSubtitleBackgroundColor() {
        String value = prefs.getString(KEY_SUBTITLE_BACKGROUND_COLOR, "black");
        return value != null ? value : "black";
    }
}
