/*
 * Shows cached weather at once, then rechecks every thirty minutes while the coroutine is active.
 * Cached values come from shared preferences. Fresh data comes from resolving the location and
 * then fetching weather on the IO dispatcher, and is bound on the main dispatcher. The layout
 * fades in only in carousel mode.
 */
package com.elrenix.mobile.ui.home

import android.view.View
import android.widget.LinearLayout
import com.elrenix.mobile.data.models.WeatherData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

class WeatherCacheLoader(
    private val originalFragment: MobileHomeFragment,
    private val view: View,
    private val layout: LinearLayout
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(p1: CoroutineScope) {
        // Without a weather repository the loader neither binds the cache nor starts the refresh
        // loop.
        val repo = originalFragment.weatherRepository ?: return

        // 1. Try to load from cache
        val preferences = repo.preferences
        // A weather code of -1 means nothing is cached, and a last-updated time of 0 also rejects
        // the cache, so both must be present before any other field is read.
        val cachedCode = preferences.sharedPreferences.getInt("weather_cached_code", -1)
        val cached: WeatherData? = if (cachedCode != -1) {
            val prefs = preferences.sharedPreferences
            val cachedLastUpdated = prefs.getLong("weather_last_updated", 0L)
            if (cachedLastUpdated != 0L) {
                val humidity = prefs.getInt("weather_cached_humidity", -1)
                val windSpeed = prefs.getFloat("weather_cached_wind_speed", -1.0f)
                val pressure = prefs.getFloat("weather_cached_pressure", -1.0f)
                // Apparent temperature uses Float.MIN_VALUE as its missing marker instead of -1,
                // so a stored -1.0 reads back as a real value.
                val apparentTemp = prefs.getFloat("weather_cached_apparent_temp", Float.MIN_VALUE)
                val windDirection = prefs.getInt("weather_cached_wind_direction", -1)
                val temp = prefs.getFloat("weather_cached_temp", 0.0f).toDouble()
                // A missing is-day flag defaults to day, and a missing temperature, city or
                // coordinate falls back to 0 or an empty string rather than null.
                val isDay = prefs.getInt("weather_cached_is_day", 1) == 1
                val city = prefs.getString("weather_cached_city", "") ?: ""
                val lat = prefs.getFloat("weather_cached_lat", 0.0f).toDouble()
                val lon = prefs.getFloat("weather_cached_lon", 0.0f).toDouble()
                // Sentinel values mark fields that were never cached
                WeatherData(
                    temp,
                    cachedCode,
                    isDay,
                    city,
                    lat,
                    lon,
                    cachedLastUpdated,
                    if (humidity != -1) humidity else null,
                    if (windSpeed == -1.0f) null else windSpeed.toDouble(),
                    if (pressure == -1.0f) null else pressure.toDouble(),
                    if (apparentTemp == Float.MIN_VALUE) null else apparentTemp.toDouble(),
                    if (windDirection != -1) windDirection else null
                )
            } else {
                null
            }
        } else {
            null
        }
        if (cached != null) {
            MobileHomeFragment.bindWeather(originalFragment, view, cached)

            // Only show weather in carousel mode
            if (originalFragment.layoutMode == MobileHomeFragment.LayoutMode.CAROUSEL) {
                // Alpha is set to 0 before the layout is shown, so it fades in over 150 ms instead
                // of appearing at once.
                layout.alpha = 0f
                layout.visibility = View.VISIBLE
                layout.animate().alpha(1f).setDuration(150).start()
            }
        }

        // 2. Periodic update loop
        while (p1.isActive) {
            val lastUpdated = repo.preferences.sharedPreferences.getLong("weather_last_updated", 0L)
            // Stale means never updated or older than 1,800,000 ms (30 minutes). For example, an
            // update 10 minutes ago gives 600,000 ms, which is not stale, so nothing is fetched
            // this round.
            val isStale = lastUpdated == 0L || (System.currentTimeMillis() - lastUpdated) > 1800000L

            if (isStale) {
                withContext(Dispatchers.IO) {
                    // Weather is fetched only if the location resolves. A failure in either step
                    // is dropped, and the loop tries again after the next delay.
                    repo.resolveLocation().onSuccess {
                        repo.fetchWeather().onSuccess { freshWeather ->
                            withContext(Dispatchers.Main) {
                                // The fragment may have been detached during the network calls, so
                                // binding is skipped in that case.
                                if (originalFragment.isAdded) {
                                    MobileHomeFragment.bindWeather(originalFragment, view, freshWeather)
                                    // The visibility check stops the fade from replaying when the
                                    // cached pass already showed the layout.
                                    if (originalFragment.layoutMode == MobileHomeFragment.LayoutMode.CAROUSEL && layout.visibility != View.VISIBLE) {
                                        layout.alpha = 0f
                                        layout.visibility = View.VISIBLE
                                        layout.animate().alpha(1f).setDuration(150).start()
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Wait 30 minutes before the next check
            delay(1800000L)
        }
    }
}
