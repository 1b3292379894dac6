/*
 * Tests PinProtector's PIN dialog, hosted by a login screen: repeated misses, the lock that
 * follows, and setPin's format rules. Each answer the dialog gives is collected in answers. ask
 * tells whether solicitarPin opened a fresh, showing dialog by comparing the latest dialog before
 * and after the call.
 */
package com.example.unitv.rules

import com.example.unitv.Host
import com.example.unitv.activities.LoginActivity
import com.example.unitv.jobs.LiveUi
import com.example.unitv.utils.PinProtector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** PinProtector: the lock after 5 misses, setPin's rules, and which channel names are adult. */
@RunWith(RobolectricTestRunner::class)
class PinProtectorTest {
    private val host = Host()
    private val ui = LiveUi(host)
    /**
     * The login screen serves as the dialog's host and needs no signed-in state.
     */
    private val activity = host.launch(LoginActivity::class.java)
    private val answers = mutableListOf<Boolean>()

    /** Asks the PIN; true when a new dialog opened. */
    private fun ask(): Boolean {
        val before = ShadowDialog.getLatestDialog()
        // Each answer is appended in order, true for a correct PIN.
        PinProtector.solicitarPin(activity) { answers += it }
        host.run(100)
        return ShadowDialog.getLatestDialog().let { it !== before && it.isShowing }
    }

    @Test
    fun fiveMissesLockForTwoMinutesUntilANewPin() {
        assertTrue(ask())
        // Four misses keep the dialog open and give no answer.
        repeat(4) { ui.pin("0000") }
        assertTrue(ShadowDialog.getLatestDialog().isShowing && answers.isEmpty())
        assertEquals("PIN incorreto.", ShadowToast.getTextOfLatestToast())
        // 1234 is also wrong, and as the fifth miss it closes the dialog with a false answer.
        assertFalse(ui.pin("1234").isShowing)
        assertEquals("Bloqueado por muitas tentativas.", ShadowToast.getTextOfLatestToast())
        // Locked: no dialog, and the wall clock (left running by Robolectric) says about two minutes.
        assertFalse(ask())
        // 119 or 120 s remain, depending on how much wall time the test has used.
        assertTrue(ShadowToast.getTextOfLatestToast().matches(Regex("Tente novamente em 1(19|20)s\\.")))
        // One false from the fifth miss, and one from the locked request, which answers at once.
        assertEquals(listOf(false, false), answers)

        // A PIN must be exactly four digits, so three digits, a letter, or five digits are
        // refused.
        assertFalse(PinProtector.setPin(activity, "123") || PinProtector.setPin(activity, "12a4") || PinProtector.setPin(activity, "12345"))
        assertTrue(PinProtector.setPin(activity, "4321")) // replaces 9999 and lifts the lock
        assertTrue(ask())
        // The old PIN now fails, but one miss keeps the dialog open.
        assertTrue(ui.pin("9999").isShowing)
        assertFalse(ui.pin("4321").isShowing)
        assertEquals(listOf(false, false, true), answers)
    }

    @Test
    fun adultNamesMatchWholeWordsOnly() {
        // Adult words count only as whole words, so the longer words in the second list and an
        // empty name do not match.
        listOf("Canal Adulto 24h", "PORNÔ HD", "Sexy Hot", "Canal 18+").forEach { assertTrue(it, PinProtector.canalEhAdulto(it)) }
        listOf("Nuvem TV", "Hotelaria Hoje", "Analista", "Notícias Brasil", "").forEach { assertFalse(it, PinProtector.canalEhAdulto(it)) }
    }
}
