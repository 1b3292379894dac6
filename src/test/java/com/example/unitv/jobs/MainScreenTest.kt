/*
 * Exercises MainActivity after signIn: the account labels and clock, the section buttons, cache
 * recovery and reload, the expiry alert, the options menu and exit, and the Wi-Fi button. The
 * helpers act on the host's current activity and on Robolectric's latest dialog, so every step
 * reads whatever the previous step left on screen. find walks a view tree depth first for an exact
 * text, which press uses to click dialog entries by label.
 */
package com.example.unitv.jobs

import android.app.Dialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.Host
import com.example.unitv.R
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.fragments.CanaisFragment
import com.example.unitv.fragments.FilmesFragment
import com.example.unitv.fragments.JogosFragment
import com.example.unitv.fragments.KidsFragment
import com.example.unitv.fragments.SeriesFragment
import com.example.unitv.fragments.Top10Fragment
import com.example.unitv.utils.CacheManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The main screen, the expiry alert, options and exit, and Wi-Fi on MainActivity after login. */
@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val host = Host()
    /**
     * A getter, so each use reads host.app at that moment.
     */
    private val ctx get() = host.app
    private fun click(id: Int) = host.activity.findViewById<View>(id).performClick()
    /**
     * Depth-first search; returns the first TextView whose whole text equals the given string, or
     * null when none does.
     */
    private fun View.find(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Throws if the latest dialog has no view with that exact text.
     */
    private fun press(text: String) { dialog().window!!.decorView.find(text)!!.performClick() }

    @Test
    fun mainShowsListsLabelsClockSectionsAndReloads() {
        host.signIn()
        val fmt = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        // exp_date is in seconds, so it is multiplied by 1000 before being formatted as dd/MM/yyyy
        // in the default locale.
        val exp = fmt.format(Date(CacheManager.loadUserInfo(ctx)!!.exp_date!! * 1000))
        assertTrue(host.texts().containsAll(listOf("Usuário: teste", "Vencimento: $exp")))
        val clock = SimpleDateFormat("HH:mm", Locale.getDefault())
        val now = System.currentTimeMillis()
        // The previous minute is accepted too, since the minute may roll over between the label's
        // update and this check.
        assertTrue(host.activity.findViewById<TextView>(R.id.txtHoraAtual).text.toString() in
            listOf(clock.format(Date(now)), clock.format(Date(now - 60_000))))

        val sections = mapOf(R.id.btnFilmes to FilmesFragment::class, R.id.btnSeries to SeriesFragment::class,
            R.id.btnTop10 to Top10Fragment::class, R.id.btnJogos to JogosFragment::class,
            R.id.btnKids to KidsFragment::class, R.id.btnCanais to CanaisFragment::class)
        // Each button must place its fragment type in fragment_container; the type is the failure
        // message.
        for ((button, type) in sections) {
            click(button); host.run(300)
            val shown = (host.activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.fragment_container)
            assertTrue("$type", type.isInstance(shown))
        }

        // a list missing from the cache: every list comes from the server
        ctx.getSharedPreferences("AppCache", 0).edit().remove("series").commit()
        host.launch(MainActivity::class.java)
        // Waits for the missing series list to be fetched and cached again.
        assertTrue(host.run(10_000) { CacheManager.loadSeries(ctx) != null })
        assertTrue(host.run(3_000) { host.activity.findViewById<RecyclerView>(R.id.recycler_canais).adapter!!.itemCount > 0 })

        // The cached streams are cut to two so that the reload can be seen restoring all 8.
        CacheManager.saveStreams(ctx, CacheManager.loadStreams(ctx)!!.take(2))
        click(R.id.imgReload)
        assertEquals("Atualizando a lista Aguarde...", ShadowToast.getTextOfLatestToast())
        assertTrue(host.run(10_000) { CacheManager.loadStreams(ctx)!!.size == 8 })
    }

    @Test
    fun expiringAccountSeesPanelAlertWithQrImage() {
        // The "amanha" account expires in one day, as the message checked below shows.
        host.signIn("amanha")
        assertTrue(host.run(10_000) { ShadowDialog.getLatestDialog()?.isShowing == true })
        val text = dialog().findViewById<TextView>(R.id.txtMensagemVencimento).text.toString()
        assertEquals("Sua assinatura vence em 1 dia(s). Renove pelo QR Code.", text)
        // The QR image arrives later than the text, so it is waited for.
        assertTrue(host.run(10_000) { dialog().findViewById<ImageView>(R.id.sideImage).drawable != null })
    }

    @Test
    fun optionsMenuAndBackExit() {
        host.signIn()
        click(R.id.imgSair)
        assertTrue(host.texts(dialog().window!!.decorView).containsAll(
            listOf("Opções", "Trocar de servidor", "Cidade do tempo", "Sair do aplicativo", "Voltar")))
        // This entry opens a second dialog with a "Buscar cidade" control.
        press("Cidade do tempo")
        assertTrue(dialog().isShowing && dialog().window!!.decorView.find("Buscar cidade") != null)

        // Exit asks for confirmation; SIM finishes the activity.
        click(R.id.imgSair); press("Sair do aplicativo"); press("SIM")
        assertTrue(host.activity.isFinishing)

        host.launch(MainActivity::class.java)
        click(R.id.imgSair); press("Trocar de servidor")
        assertTrue(host.texts(dialog().window!!.decorView).contains("Deseja trocar de servidor?"))
        val main = host.activity
        press("SIM")
        // peek leaves the intent queued while it is inspected.
        val next = shadowOf(ctx).peekNextStartedActivity()
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        // The flags must be exactly these two, so login starts in a new task with the old one
        // cleared.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        assertTrue(main.isFinishing)

        val again = host.launch(MainActivity::class.java) as MainActivity
        host.run(500)
        // Back can be taken by the screen before it reaches the exit prompt, so up to three
        // presses are tried; if none shows the prompt, press then fails.
        for (i in 1..3) {
            again.onBackPressedDispatcher.onBackPressed(); host.run(200)
            if (dialog().isShowing && dialog().window!!.decorView.find("Deseja sair do aplicativo?") != null) break
        }
        press("SIM")
        assertTrue(again.isFinishing)
    }

    @Test
    fun wifiButtonOpensSettingsOrSaysItCannot() {
        host.signIn()
        click(R.id.imgWifi)
        // Robolectric's package manager has nothing for this action at first, so the app shows
        // this toast.
        assertEquals("Não foi possível abrir as configurações de Wi-Fi.", ShadowToast.getTextOfLatestToast())

        val settings = ComponentName("com.android.settings", "com.android.settings.WifiSettings")
        shadowOf(ctx.packageManager).addActivityIfNotPresent(settings)
        // An implicit start only resolves an activity whose filter has the action and
        // CATEGORY_DEFAULT, so both are added.
        shadowOf(ctx.packageManager).addIntentFilterForActivity(settings, IntentFilter(Settings.ACTION_WIFI_SETTINGS).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        click(R.id.imgWifi)
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(ctx).nextStartedActivity.action)
    }
}
