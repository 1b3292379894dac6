/*
 * Walks through the live-channel screen of MainActivity against the local test server, using
 * LiveUi to click list rows, send keys and read the player's URI and playback states. A channel is
 * picked from a category, played in the preview and checked for its info bar and EPG, then
 * recovered after the stream ends. The test then goes fullscreen, marks a favourite, restarts the
 * app to find the last channel restored and unlocks an adult channel with the PIN. The steps share
 * one signed-in host and depend on each other's stored state, so their order matters.
 */
package com.example.unitv.jobs

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.FullscreenPreview
import com.example.unitv.Host
import com.example.unitv.R
import com.example.unitv.activities.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Live channels in CanaisFragment, the section MainActivity opens with. */
@RunWith(RobolectricTestRunner::class)
class LiveChannelsTest {
    private val host = Host()
    private val ui = LiveUi(host)

    /**
     * FullscreenPreview is reached through its type, not through an activity, so it is left after
     * the test to keep fullscreen from carrying over to the next test.
     */
    @After
    fun leaveFullscreen() = FullscreenPreview.exit()

    @Test
    fun liveChannels() {
        // appVisible is needed here, because otherwise the info bar's isShown never turns true.
        var main = host.signIn().also(ui::appVisible)
        val list = main.findViewById<RecyclerView>(R.id.recycler_canais)
        val video = main.findViewById<PlayerView>(R.id.exoPlayerView)
        val bar = main.findViewById<View>(R.id.channel_info_bar)
        fun text(id: Int) = main.findViewById<TextView>(id).text.toString()
        // Favoritos always heads the category list, before the server's categories in their order.
        assertEquals(listOf("Favoritos", "Notícias", "Esportes", "Infantil", "Variedades", "Adultos"), ui.names(list))
        ui.click(list, "Notícias")
        assertEquals(listOf("Jornal 24 Horas", "Notícias Brasil"), ui.names(list))

        // Plays in the preview; the info bar shows the name and the decoded EPG now and next.
        val states = ui.states(video.player!!)
        ui.click(list, "Jornal 24 Horas")
        assertTrue(ui.uri(video).endsWith("/live/teste/1234/101.ts"))
        // Waits up to 10 s until the player is ready, the bar is on screen and the next-programme
        // text is filled in.
        assertTrue(host.run(10_000) { Player.STATE_READY in states && bar.isShown && text(R.id.txtEpgProximo).isNotEmpty() })
        val titles = listOf("Jornal da Manhã", "Boletim Econômico", "Entrevista do Dia", "Jornal da Tarde", "Debate Nacional")
        val now = titles.indexOf(text(R.id.txtEpgAgora))
        // The current programme depends on the real clock, so the test finds its index and expects
        // the following title, wrapping around: if "Debate Nacional" (index 4) is on now, "Jornal
        // da Manhã" (index 0) must be next.
        assertTrue(now >= 0 && host.texts(bar).containsAll(listOf("Jornal 24 Horas", titles[(now + 1) % 5])))
        // The sample stream ends: LiveRecovery reopens it.
        assertTrue(host.run(30_000) { ui.reopened(states) })

        // The same channel again goes fullscreen; OK comes back.
        val left = main.findViewById<View>(R.id.left_panel)
        ui.click(list, "Jornal 24 Horas")
        // Clicking the channel that is already playing hides the left panel, which is the
        // fullscreen state.
        assertEquals(View.GONE, left.visibility)
        ui.key(main, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(View.VISIBLE, left.visibility)

        // A long click marks a favourite, listed under Favoritos.
        (0 until list.childCount).map(list::getChildAt).first { host.texts(it).first() == "Notícias Brasil" }.performLongClick()
        // The long click's work runs before the row texts are read.
        host.run(200)
        // Single-character texts are filtered out, except the star, which follows "Notícias
        // Brasil" because that row gained it.
        assertEquals(listOf("Jornal 24 Horas", "Notícias Brasil", "★"), host.texts(list).filter { it.length > 1 || it == "★" })
        // Left returns focus from the channels to the categories, where Favoritos can be clicked.
        ui.key(main, KeyEvent.KEYCODE_DPAD_LEFT)
        ui.click(list, "Favoritos")
        assertEquals(listOf("Notícias Brasil"), ui.names(list))
        ui.click(list, "Notícias Brasil")
        // A channel without EPG data shows this placeholder in the bar instead of programme
        // titles.
        assertTrue(host.run(3_000) { "Programação não disponível" in host.texts(bar) })

        // Next start: the last channel comes back in its category.
        main.finish()
        // Restarts through the launcher intent, as a device would, rather than opening
        // MainActivity directly.
        host.launch(host.app.packageManager.getLaunchIntentForPackage(host.app.packageName)!!)
        // The stream ending in 102 is the one from the last channel played, "Notícias Brasil".
        assertTrue(host.run(30_000) { host.activity is MainActivity && ui.uri(host.activity.findViewById(R.id.exoPlayerView)).endsWith("/102.ts") })
        main = host.activity
        val list2 = main.findViewById<RecyclerView>(R.id.recycler_canais)
        // The channel is restored in its own category, Notícias, even though it was picked from
        // Favoritos.
        assertEquals(listOf("Jornal 24 Horas", "Notícias Brasil"), ui.names(list2))

        // The adult channel plays only after the PIN (9999 until changed).
        ui.key(main, KeyEvent.KEYCODE_DPAD_LEFT)
        ui.click(list2, "Adultos")
        ui.click(list2, "Canal Adulto 24h")
        // Before the PIN is entered the previous stream keeps playing.
        assertTrue(ui.uri(main.findViewById(R.id.exoPlayerView)).endsWith("/102.ts"))
        ui.pin("9999")
        assertTrue(ui.uri(main.findViewById(R.id.exoPlayerView)).endsWith("/live/teste/1234/501.ts"))
    }
}
