/*
 * Drives the signed-in main screen end to end. It plays a live channel fullscreen and checks that
 * the info bar's weather panel asks for a city. It then picks a city through the exit button's
 * settings dialog and checks the saved coordinates and the refreshed forecast in the panel. Host
 * advances the looper and LiveUi finds and clicks views. tap only searches the dialog that opened
 * last, so each step must open its dialog before the next tap.
 */
package com.example.unitv.jobs

import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.FullscreenPreview
import com.example.unitv.Host
import com.example.unitv.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The weather city chosen in Opções › Cidade do tempo, and the panel of the info bar. */
@RunWith(RobolectricTestRunner::class)
class WeatherTest {
    private val host = Host()
    private val ui = LiveUi(host)

    /**
     * Runs after each test, because FullscreenPreview is reached as a shared object rather than
     * through the activity.
     */
    @After
    fun leaveFullscreen() = FullscreenPreview.exit()

    private fun tap(text: String) {
        // Clicks the first Button in the latest dialog whose text equals text exactly, and first
        // throws if none matches. The 100 ms run lets the click take effect before the next step.
        ui.all(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<Button>().first { it.text == text }.performClick()
        host.run(100)
    }

    @Test
    fun weatherCityAndPanel() {
        val main = host.signIn()
        val list = main.findViewById<RecyclerView>(R.id.recycler_canais)
        val bar = main.findViewById<View>(R.id.channel_info_bar)
        // The playing channel chosen again goes fullscreen, with the info bar and its weather panel.
        ui.click(list, "Notícias")
        ui.click(list, "Jornal 24 Horas")
        // Polls for up to 10 s and is true only once the bar is shown.
        assertTrue(host.run(10_000) { bar.isShown })
        ui.click(list, "Jornal 24 Horas")
        assertTrue(host.texts(bar).containsAll(listOf("Tempo na sua cidade", "Escolha em Opções › Cidade do tempo")))
        ui.key(main, KeyEvent.KEYCODE_DPAD_CENTER)

        // The exit button opens a dialog whose options include the weather city setting.
        main.findViewById<View>(R.id.imgSair).performClick()
        host.run(100)
        tap("Cidade do tempo")
        val settings = ShadowDialog.getLatestDialog().window!!.decorView
        // single fails if the settings dialog ever holds more than one text field.
        ui.all(settings).filterIsInstance<EditText>().single().setText("curitiba")
        tap("Buscar cidade")
        assertTrue(host.run(5_000) { "Curitiba — Paraná, BR" in host.texts(settings) })
        tap("Curitiba — Paraná, BR")
        val prefs = main.getSharedPreferences("EDLWeather", 0)
        // The choice is kept as four strings in EDLWeather, with the coordinates stored as text.
        assertEquals(listOf("Curitiba", "Paraná", "-25.42778", "-49.27306"), listOf("city", "region", "lat", "lon").map { prefs.getString(it, null) })

        ui.click(list, "Jornal 24 Horas")
        assertTrue(host.run(5_000) { host.texts(bar).containsAll(listOf("Curitiba", "☂  17 °C", "Chuva")) })
    }
}
