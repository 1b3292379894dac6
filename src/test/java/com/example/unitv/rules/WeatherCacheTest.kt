/*
 * Checks when WeatherPanel reuses the reading stored in "EDLWeather": show writes a Curitiba
 * reading of a given age and cache key, then reveal() shows either that reading or a newly fetched
 * one.
 */
package com.example.unitv.rules

import android.app.Activity
import com.example.unitv.Host
import com.example.unitv.weather.WeatherPanel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** WeatherPanel: a stored reading of the same city is shown for 20 minutes, then fetched again. */
@RunWith(RobolectricTestRunner::class)
class WeatherCacheTest {
    @Test
    fun readingKeptTwentyMinutes() {
        val host = Host()
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val prefs = activity.getSharedPreferences("EDLWeather", 0)
        val panel = WeatherPanel(activity, null).also(activity::setContentView)
        // The default key is the stored lat and lon joined by a comma. The stored 99 °C differs
        // from the fetched 17 °C, so the texts show which reading was used.
        fun show(minutesAgo: Long, key: String = "-25.42778,-49.27306") {
            prefs.edit().putString("city", "Curitiba").putString("lat", "-25.42778").putString("lon", "-49.27306")
                .putString("cache_key", key).putString("temperature", "99 °C").putInt("code", 0).putBoolean("day", true)
                .putLong("fetched", System.currentTimeMillis() - minutesAgo * 60_000).commit()
            panel.reveal()
        }
        show(19)
        assertEquals(listOf("Curitiba", "☀  99 °C", "Céu limpo", "Open-Meteo"), host.texts(panel))
        show(21)
        assertTrue(host.run(5_000) { host.texts(panel) == listOf("Curitiba", "☂  17 °C", "Chuva", "Open-Meteo") })
        assertEquals("17 °C", prefs.getString("temperature", null))
        // This reading is one minute old but keyed to other coordinates, so a fetch follows
        // anyway.
        show(1, key = "-23.5475,-46.63611") // a reading of another city
        assertTrue(host.run(5_000) { "☂  17 °C" in host.texts(panel) })
    }
}
