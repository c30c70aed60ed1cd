/*
 * Robolectric tests of the weather widget in a landscape phone configuration. Each test reads the
 * temperature, condition and details once the widget is visible and names the expected city. One
 * test changes the JVM default time zone before opening the screen. A manual city the geocoder
 * does not know must then fall back to that zone's city.
 */
package com.elrenix.mobile.home

import android.view.View
import app.session.SettingsPreferences
import com.elrenix.mobile.R
import com.elrenix.mobile.main.MainScreen
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import java.util.TimeZone

/** The home screen's weather widget (landscape phone: the carousel with the widget), against the weather stand-ins. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
class WeatherWidgetTest {

    /**
     * This is captured when the test instance is built, before any test changes it, so restoreZone
     * can put it back for later tests.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    /**
     * The wait also matches the city name, because the widget can still show an earlier city, as
     * after the manual city changes. The result is temperature, condition and details in that
     * order.
     */
    private fun shownWeather(screen: MainScreen, city: String): Triple<String, String, String> {
        screen.waitFor("weather for $city") {
            screen.view<View>(R.id.weather_widget).visibility == View.VISIBLE && screen.text(R.id.weather_city) == city
        }
        return Triple(screen.text(R.id.weather_temp), screen.text(R.id.weather_condition), screen.text(R.id.weather_details))
    }

    @Test
    fun autoLocationShowsTheForecastOfTheAddressCity() {
        // The IP stand-in places 127.0.0.1 in London (13.5 °C, overcast, 78 %).
        val screen = MainScreen.open()
        val (temp, condition, details) = shownWeather(screen, "London")
        // The 13.5 °C reading is rounded to a whole degree, giving 14°C.
        assertEquals("14°C", temp)
        assertEquals("Overcast", condition)
        assertEquals(true, details.contains("78"))
    }

    @Test
    fun manualCityIsGeocodedAndAnUnknownOneFallsBackToTheTimeZone() {
        // The zone is set before the screen opens; it decides the fallback city used later in this
        // test.
        TimeZone.setDefault(TimeZone.getTimeZone("Australia/Sydney"))
        val settings = SettingsPreferences(RuntimeEnvironment.getApplication())
        val screen = MainScreen.open {
            settings.weatherLocationMode = "manual"
            settings.weatherManualCity = "Toronto"
        }
        assertEquals("8°C", shownWeather(screen, "Toronto").first)

        // A city the geocoder doesn't know: the device zone's city (Sydney, 19.6 °C).
        settings.weatherManualCity = "Atlantis"
        // The screen is not reopened, so the open screen must take up the new manual city. Its
        // 19.6 °C then shows as 20°C.
        screen.idle()
        assertEquals("20°C", shownWeather(screen, "Sydney").first)
    }
}
