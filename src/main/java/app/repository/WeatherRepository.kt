/*
 * Picks a location for weather, fetches current conditions for it, and stores both in the shared
 * settings preferences. resolveLocation chooses coordinates by the user's mode: manual mode uses
 * geocodeCity, other modes use IP lookup, and the timezone table is the fallback. It writes lat,
 * lon and city to preferences. fetchWeather reads only those keys, so it fails with "No location
 * data available" until resolveLocation has stored coordinates. Both return a Result and log
 * failures instead of throwing.
 */
package app.repository

import app.api.NetworkServices
import logging.AppLogger
import app.session.SettingsPreferences
import com.elrenix.mobile.api.getCurrentWeather
import com.elrenix.mobile.data.models.LocationData
import com.elrenix.mobile.data.models.WeatherData
import java.util.TimeZone

/**
 * WeatherRepository - Manages weather data fetching and caching
 */
class WeatherRepository(private val cache: SettingsPreferences) {

    /** The settings that hold the cached weather, as the home screen's loader reads them. */
    val preferences: SettingsPreferences get() = cache

    /**
     * The city table is keyed by exact timezone ID, so only the twelve listed zones map to a
     * nearby city.
     */
    companion object {
        // Known city coordinates for timezone → location fallback
        private val CITY_LOCATIONS = mapOf(
            "America/New_York" to LocationData("New York", 40.71, -74.01),
            "America/Chicago" to LocationData("Chicago", 41.88, -87.63),
            "America/Denver" to LocationData("Denver", 39.74, -104.99),
            "America/Los_Angeles" to LocationData("Los Angeles", 34.05, -118.24),
            "Europe/London" to LocationData("London", 51.51, -0.13),
            "Europe/Paris" to LocationData("Paris", 48.86, 2.35),
            "Europe/Berlin" to LocationData("Berlin", 52.52, 13.41),
            "Asia/Dubai" to LocationData("Dubai", 25.2, 55.27),
            "Asia/Kolkata" to LocationData("Mumbai", 19.08, 72.88),
            "Asia/Shanghai" to LocationData("Shanghai", 31.23, 121.47),
            "Asia/Tokyo" to LocationData("Tokyo", 35.68, 139.69),
            "Australia/Sydney" to LocationData("Sydney", -33.87, 151.21)
        )

        private val FALLBACK_LOCATION = LocationData("London", 51.51, -0.13)

        /**
         * Reads the default JVM timezone, for example "Asia/Kolkata" gives Mumbai, while an
         * unlisted zone such as "Europe/Madrid" gives London.
         */
        fun getLocationForTimeZone(): LocationData {
            val tzId = TimeZone.getDefault().id
            return CITY_LOCATIONS[tzId] ?: FALLBACK_LOCATION
        }
    }

    /**
     * Fetch weather data for the cached location, then cache it.
     * Returns a Result containing the fresh WeatherData or an error.
     */
    suspend fun fetchWeather(): Result<WeatherData> {
        return try {
            val lat = cache.prefs.getFloat("weather_cached_lat", 0f).toDouble()
            val lon = cache.prefs.getFloat("weather_cached_lon", 0f).toDouble()
            val city = cache.prefs.getString("weather_cached_city", "") ?: ""

            // The defaults above are 0f, so both coordinates being zero means no location has been
            // stored. A stored point at exactly 0,0 is treated the same way.
            if (lat == 0.0 && lon == 0.0) {
                return Result.failure(Exception("No location data available"))
            }

            // Requests only the comma-separated current fields named here, and the mapping below
            // reads those fields.
            val response = NetworkServices.weatherApi.value.getCurrentWeather(
                latitude = lat, longitude = lon,
                current = "temperature_2m,weather_code,is_day,relative_humidity_2m,wind_speed_10m,pressure_msl,apparent_temperature,wind_direction_10m"
            )

            // When the response has no current block, the method returns before anything is
            // cached.
            val current = response.current ?: return Result.failure(Exception("No current weather data"))
            // isDay maps only the value 1 to true. Wind is divided by 3.6, so 36 km/h becomes 10
            // m/s. Pressure is multiplied by 0.750062, so 1013 hPa becomes about 759.8 mmHg.
            val weatherData = WeatherData(
                temperature = current.temperature,
                weatherCode = current.weatherCode,
                isDay = current.isDay == 1,
                cityName = city,
                latitude = lat,
                longitude = lon,
                lastUpdated = System.currentTimeMillis(),
                humidity = current.humidity,
                windSpeedMs = current.windSpeed?.toDouble()?.let { it / 3.6 },  // km/h → m/s
                pressureMmHg = current.pressureMsl?.toDouble()?.let { it * 0.750062 },  // hPa → mmHg
                apparentTemperature = current.apparentTemperature,
                windDirection = current.windDirection
            )

            // Cache the weather data
            cache.prefs.edit().putFloat("weather_cached_temp", weatherData.temperature.toFloat()).apply()
            // Each value uses its own edit and apply, so each is written asynchronously. The city
            // written here is the same one read from preferences at the start.
            cache.prefs.edit().putInt("weather_cached_code", weatherData.weatherCode).apply()
            cache.prefs.edit().putInt("weather_cached_is_day", if (weatherData.isDay) 1 else 0).apply()
            cache.prefs.edit().putString("weather_cached_city", weatherData.cityName).apply()
            cache.prefs.edit().putLong("weather_last_updated", weatherData.lastUpdated).apply()
            // Optional fields are written only when present, so a field missing from this response
            // keeps its earlier cached value. Humidity is truncated to an Int.
            weatherData.humidity?.let { cache.prefs.edit().putInt("weather_cached_humidity", it.toInt()).apply() }
            weatherData.windSpeedMs?.let { cache.prefs.edit().putFloat("weather_cached_wind_speed", it.toFloat()).apply() }
            weatherData.pressureMmHg?.let { cache.prefs.edit().putFloat("weather_cached_pressure", it.toFloat()).apply() }
            weatherData.apparentTemperature?.let { cache.prefs.edit().putFloat("weather_cached_apparent_temp", it.toFloat()).apply() }
            weatherData.windDirection?.let { cache.prefs.edit().putInt("weather_cached_wind_direction", it).apply() }

            Result.success(weatherData)
        } catch (e: Exception) {
            // Any exception, including network failure, is logged and returned as a failure rather
            // than thrown to the caller.
            AppLogger.error(e, "WeatherRepository: Failed to fetch weather")
            Result.failure(e)
        }
    }

    /**
     * Resolve location based on the user's mode preference.
     * Returns the resolved LocationData and caches lat/lon/city.
     */
    suspend fun resolveLocation(): Result<LocationData> {
        return try {
            val mode = cache.weatherLocationMode
            // Only the exact string "manual" selects a named city, and every other mode value goes
            // to IP geolocation.
            val location = when (mode) {
                "manual" -> {
                    val city = cache.weatherManualCity
                    if (city.isNotBlank()) {
                        // A blank city name and a city that geocodeCity cannot find both fall back
                        // to the timezone table.
                        geocodeCity(city) ?: getLocationForTimeZone()
                    } else {
                        getLocationForTimeZone()
                    }
                }
                else -> {
                    // Other modes: IP geolocation
                    try {
                        val ipResponse = NetworkServices.ipLocationApi.value.getLocation()
                        // A missing city name from the IP service is stored as "Unknown".
                        LocationData(ipResponse.city ?: "Unknown", ipResponse.lat, ipResponse.lon)
                    } catch (e: Exception) {
                        // This inner catch lets an IP lookup failure still produce a location, so
                        // the outer catch is not reached for that case.
                        AppLogger.error(e, "WeatherRepository: IP geolocation failed, using timezone fallback")
                        getLocationForTimeZone()
                    }
                }
            }

            // Cache location
            cache.prefs.edit().putFloat("weather_cached_lat", location.latitude.toFloat()).apply()
            // Coordinates are stored as Float and lose precision, and fetchWeather reads them back
            // in that form.
            cache.prefs.edit().putFloat("weather_cached_lon", location.longitude.toFloat()).apply()
            cache.prefs.edit().putString("weather_cached_city", location.cityName).apply()

            Result.success(location)
        } catch (e: Exception) {
            AppLogger.error(e, "WeatherRepository: Failed to resolve location")
            Result.failure(e)
        }
    }

    /**
     * Asks for one English-language match and returns the first result, or null when there are
     * none. Errors are logged and also return null, so resolveLocation can fall back to the
     * timezone table.
     */
    suspend fun geocodeCity(city: String): LocationData? {
        return try {
            val response = NetworkServices.geocodingApi.value.searchCity(city, count = 1, language = "en")
            response.results?.firstOrNull()?.let { result ->
                LocationData(result.name, result.latitude, result.longitude)
            }
        } catch (e: Exception) {
            AppLogger.error(e, "WeatherRepository: Failed to geocode city: $city")
            null
        }
    }
}
