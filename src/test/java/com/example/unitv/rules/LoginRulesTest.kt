/*
 * Launches the login screen and submits bad credentials, checking for each the toast, the status
 * line, and that nothing reaches UnitVPrefs. attempt clears earlier toasts and then waits up to 15
 * s until a toast has shown and the button is enabled again. This makes each attempt start only
 * after the previous one has finished.
 */
package com.example.unitv.rules

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.example.unitv.Host
import com.example.unitv.R
import com.example.unitv.activities.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** LoginActivity's refusals: each with its message, nothing saved, the button usable again. */
@RunWith(RobolectricTestRunner::class)
class LoginRulesTest {
    @Test
    fun emptyFieldsAndRefusedAccountsAreTurnedAway() {
        val host = Host()
        val login = host.launch(LoginActivity::class.java)
        fun attempt(user: String, pass: String): String {
            login.findViewById<EditText>(R.id.edtUser).setText(user)
            login.findViewById<EditText>(R.id.edtPass).setText(pass)
            ShadowToast.reset()
            login.findViewById<View>(R.id.btnEntrar).performClick()
            host.run(15_000) { ShadowToast.shownToastCount() > 0 && login.findViewById<View>(R.id.btnEntrar).isEnabled }
            return ShadowToast.getTextOfLatestToast()
        }
        // A password of only a space counts as empty.
        assertEquals("Preencha usuário e senha", attempt("teste", " "))
        assertEquals("Preencha usuário e senha", attempt("", "1234"))
        val refused = "Falha ao autenticar. Verifique usuário, senha ou tente mais tarde."
        // A wrong password, an expired account and a blocked one all get the same text, so the
        // reason is not told apart.
        for ((user, pass) in listOf("teste" to "errada", "expirado" to "1234", "bloqueado" to "1234")) {
            assertEquals(user, refused, attempt(user, pass))
            assertEquals(refused, login.findViewById<TextView>(R.id.statusMessage).text.toString())
        }
        // The login screen is still the current activity.
        assertTrue(host.activity === login && host.app.getSharedPreferences("UnitVPrefs", 0).all.isEmpty())
    }
}
