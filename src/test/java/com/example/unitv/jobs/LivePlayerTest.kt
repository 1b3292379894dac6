/*
 * Starts PlayerActivity directly with intent extras for the stream URL, channel name and EPG
 * texts, and checks how it plays and navigates. The first launch, with no channels stored, only
 * shows that Left opens an empty overlay; after signIn a second launch fills the info bar from the
 * extras, recovers an ended stream and browses the overlay. The overlay's category and channel
 * lists take their input from LiveUi key and click calls, and picking a channel swaps the URI read
 * from the PlayerView's player. The PIN steps rely on the previous channel still playing.
 */
package com.example.unitv.jobs

import android.content.Intent
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.Host
import com.example.unitv.R
import com.example.unitv.activities.PlayerActivity
import com.example.unitv.utils.AppStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** PlayerActivity started by intent with the URL and the info-bar extras. */
@RunWith(RobolectricTestRunner::class)
class LivePlayerTest {
    private val host = Host()
    private val ui = LiveUi(host)

    @Test
    fun livePlayer() {
        // Streams are this base plus the stream id and an extension.
        val live = "http://127.0.0.1:8090/live/teste/1234/"
        // With no channels stored, Left opens an empty overlay.
        AppStorage.canais = emptyList()
        // Launched before signIn, with the channel store emptied, so the overlay has nothing to
        // list.
        val empty = host.launch(Intent(host.app, PlayerActivity::class.java).putExtra("extra_primary_url", live + "101.ts"))
        ui.key(empty, KeyEvent.KEYCODE_DPAD_LEFT)
        assertEquals(View.VISIBLE, empty.findViewById<View>(R.id.channel_list_overlay).visibility)
        // The empty instance is finished so that later launches and key events reach the new
        // activity.
        empty.finish()

        // Signing in comes before the second launch, so the overlay then has categories and
        // channels.
        host.signIn()
        val p = host.launch(Intent(host.app, PlayerActivity::class.java).putExtra("extra_primary_url", live + "101.ts")
            .putExtra("extra_channel_name", "Jornal 24 Horas")
            .putExtra("extra_epg_now_time", "10:00 - 11:00").putExtra("extra_epg_now_title", "Jornal da Manhã")
            .putExtra("extra_epg_next_time", "11:00 - 11:30").putExtra("extra_epg_next_title", "Boletim Econômico"))
        // appVisible lets the info bar report isShown.
        ui.appVisible(p)
        val video = p.findViewById<PlayerView>(R.id.player_view)
        val states = ui.states(video.player!!)
        // The first stream is the primary URL extra, unchanged.
        assertEquals(live + "101.ts", ui.uri(video))
        val bar = p.findViewById<View>(R.id.channel_info_bar)
        assertTrue(host.run(10_000) { bar.isShown })
        // The bar shows the extras as given, including both EPG times and titles.
        assertTrue(host.texts(bar).containsAll(listOf("Jornal 24 Horas", "10:00 - 11:00", "Jornal da Manhã", "11:00 - 11:30", "Boletim Econômico")))
        // The sample stream ends: LiveRecovery reopens it through prepareAndPlay.
        assertTrue(host.run(30_000) { ui.reopened(states) })

        // Left opens the overlay: Favoritos and the categories, then a category's channels.
        val overlay = p.findViewById<View>(R.id.channel_list_overlay)
        val categories = p.findViewById<RecyclerView>(R.id.recycler_categorias_player)
        val channels = p.findViewById<RecyclerView>(R.id.recycler_canais_player)
        ui.key(p, KeyEvent.KEYCODE_DPAD_LEFT)
        assertTrue(overlay.isShown)
        assertEquals(listOf("Favoritos", "Notícias", "Esportes", "Infantil", "Variedades", "Adultos"), ui.names(categories))
        ui.click(categories, "Esportes")
        assertEquals(listOf("Esporte Total", "Futebol Ao Vivo"), ui.names(channels))
        ui.click(channels, "Esporte Total")
        assertEquals(View.GONE, overlay.visibility)
        // A channel picked in the overlay plays with the .m3u8 ending, while the primary URL ended
        // in .ts.
        assertEquals(live + "201.m3u8", ui.uri(video))

        // Back closes the overlay; Right moves from the categories to the channels, then closes it.
        ui.key(p, KeyEvent.KEYCODE_DPAD_LEFT)
        // Back with the overlay open closes only the overlay, not the activity.
        ui.key(p, KeyEvent.KEYCODE_BACK)
        assertEquals(View.GONE, overlay.visibility)
        ui.key(p, KeyEvent.KEYCODE_DPAD_LEFT)
        ui.key(p, KeyEvent.KEYCODE_DPAD_RIGHT)
        // The first Right moves focus from the categories to the channel list; the second closes
        // the overlay.
        assertTrue(overlay.isShown && channels.hasFocus())
        ui.key(p, KeyEvent.KEYCODE_DPAD_RIGHT)
        assertEquals(View.GONE, overlay.visibility)

        // An adult channel asks the PIN; a wrong one, then Cancelar, brings back the channel that
        // played; 9999 plays it.
        ui.key(p, KeyEvent.KEYCODE_DPAD_LEFT)
        ui.click(categories, "Adultos")
        ui.click(channels, "Canal Adulto 24h")
        // pin returns the dialog it filled, so Cancelar is pressed on that same dialog after the
        // wrong PIN "0000".
        ui.pin("0000").getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        host.run(300)
        // Cancelling keeps the channel that was already playing.
        assertEquals(live + "201.m3u8", ui.uri(video))
        ui.key(p, KeyEvent.KEYCODE_DPAD_LEFT)
        // No category click is needed: the overlay reopens with Adultos still selected.
        ui.click(channels, "Canal Adulto 24h")
        ui.pin("9999")
        // The adult channel follows the same .m3u8 rule once 9999 is accepted.
        assertEquals(live + "501.m3u8", ui.uri(video))
    }
}
