/*
 * Drives the DNS dialog on MainActivity under Robolectric, from a signed-in state through choosing
 * an entry, answering the VPN consent and disabling it again. radio opens the dialog and returns
 * the labelled radio button, and choose clicks that button and then the dialog's positive button.
 * Consent is answered by feeding a result back to the activity, and only an accepted result leads
 * to a started LocalVpnService and a stored "selected_dns". The steps must run in this order,
 * because each assertion reads the latest toast, dialog or started service.
 */
package com.example.unitv.jobs

import android.app.Activity
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.example.unitv.Host
import com.example.unitv.R
import com.example.unitv.dns.LocalVpnService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The DNS button, VPN consent, LocalVpnService started with the DNS and stopped again. */
@RunWith(RobolectricTestRunner::class)
class DnsVpnTest {
    private val host = Host()
    /**
     * ui is built on the same host, so its host.run calls drive the same activity that radio and
     * choose click.
     */
    private val ui = LiveUi(host)

    /**
     * The DNS button is clicked on every call, so each call reads a freshly opened dialog; first
     * throws if no radio button carries the exact label.
     */
    private fun radio(main: Activity, label: String): RadioButton {
        main.findViewById<View>(R.id.btnChangeDns).performClick()
        // The run comes before getLatestDialog so that the dialog opened by the click, and not an
        // older one, is the one searched.
        host.run(100)
        return ui.all(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<RadioButton>().first { it.text == label }
    }

    private fun choose(main: Activity, label: String) {
        radio(main, label).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Gives the confirmation time to act before the caller reads the toast, prefs or the
        // started activity.
        host.run(200)
    }

    @Test
    fun dnsChoiceStartsAndStopsVpn() {
        val main = host.signIn()
        val prefs = main.getSharedPreferences("UnitVPrefs", 0)
        val app = shadowOf(host.app)
        // VpnService.prepare asks consent (Robolectric's prepare gives a consent intent); refused: nothing kept.
        choose(main, "Cloudflare (1.1.1.1)")
        // The consent screen was started for a result; returning RESULT_CANCELED to it stands for
        // the user refusing.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertEquals("Permissão de VPN negada.", ShadowToast.getTextOfLatestToast())
        assertEquals(null, app.nextStartedService)
        assertEquals(null, prefs.getString("selected_dns", null))

        choose(main, "Google DNS (8.8.8.8)")
        // Choosing alone starts nothing: the service waits for the consent result.
        assertEquals(null, app.nextStartedService)
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        val started = app.nextStartedService
        assertEquals(LocalVpnService::class.java.name, started.component!!.className)
        // The address is taken from the label's server and passed to the service as the "DNS"
        // extra, then stored under the same value.
        assertEquals("8.8.8.8", started.getStringExtra("DNS"))
        assertEquals("8.8.8.8", prefs.getString("selected_dns", null))

        // The dialog shows the kept choice; "Desativar VPN" stops the service.
        assertTrue(radio(main, "Google DNS (8.8.8.8)").isChecked)
        choose(main, "Desativar VPN")
        // Disabling goes through stopService on the same component that was started.
        assertEquals(LocalVpnService::class.java.name, app.nextStoppedService?.component?.className)
        assertEquals("VPN desativada.", ShadowToast.getTextOfLatestToast())
        // Disabling stores "none" instead of removing the key, so null still means that no choice
        // was ever kept.
        assertEquals("none", prefs.getString("selected_dns", null))
    }
}
