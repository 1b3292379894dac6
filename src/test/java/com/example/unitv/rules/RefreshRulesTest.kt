/*
 * Signs in, then works the main screen's reload button under broken settings and during a reload
 * that is already running. reloadWith saves the AppCache contents as text and swaps one UnitVPrefs
 * value. It waits for a second toast, restores the value, and checks the cache text is unchanged.
 * A failed reload must therefore leave the cache exactly as it was.
 */
package com.example.unitv.rules

import android.view.View
import com.example.unitv.Host
import com.example.unitv.R
import com.example.unitv.utils.CacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** MainActivity's reload: one at a time, all or nothing, each failure with its own message. */
@RunWith(RobolectricTestRunner::class)
class RefreshRulesTest {
    private val host = Host()
    /**
     * A getter, so each use fetches the preferences from the app again.
     */
    private val prefs get() = host.app.getSharedPreferences("UnitVPrefs", 0)

    /** Reloads with [key] stored as [value]; returns the report shown, checking the cache stayed as it was. */
    private fun reloadWith(key: String, value: String?): String? {
        val cache = host.app.getSharedPreferences("AppCache", 0).all.toString()
        val old = prefs.getString(key, null)
        // A null value removes the key, which is how the missing password is tested.
        prefs.edit().putString(key, value).commit()
        ShadowToast.reset()
        host.activity.findViewById<View>(R.id.imgReload).performClick()
        // More than one toast means both the start notice and the report have shown.
        host.run(10_000) { ShadowToast.shownToastCount() > 1 }
        prefs.edit().putString(key, old).commit()
        // Lets work started with the restored value settle before the cache is compared.
        host.run(500)
        assertEquals(cache, host.app.getSharedPreferences("AppCache", 0).all.toString())
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun failedReloadsReportAndKeepTheCache() {
        host.signIn()
        assertEquals("Dados de login não encontrados.", reloadWith("password", null))
        assertEquals("Erro de conexão. Verifique sua internet.", reloadWith("baseUrl", "http://127.0.0.1:1/"))
        assertEquals("Não encontrado", reloadWith("baseUrl", "http://127.0.0.1:8090/panel/"))
        // A wrong password is reported as a connection error on reload, not as a login refusal.
        assertEquals("Erro de conexão. Verifique sua internet.", reloadWith("password", "errada"))
    }

    @Test
    fun secondReloadWhileOneRunsIsRefused() {
        host.signIn()
        // Cutting the cached list to two makes the full reload visible, since it is back to eight
        // once done.
        CacheManager.saveStreams(host.app, CacheManager.loadStreams(host.app)!!.take(2))
        val reload = host.activity.findViewById<View>(R.id.imgReload)
        reload.performClick()
        // The second click comes while the first reload is still running.
        reload.performClick()
        assertEquals("A lista já está sendo atualizada.", ShadowToast.getTextOfLatestToast())
        assertTrue(host.run(10_000) { CacheManager.loadStreams(host.app)!!.size == 8 })
        host.run(500)
        ShadowToast.reset()
        reload.performClick()
        assertEquals("Atualizando a lista Aguarde...", ShadowToast.getTextOfLatestToast())
        // Lets the third reload finish inside the test.
        host.run(3_000)
    }
}
