package com.example.unitv.rules

import com.example.unitv.Host
import com.example.unitv.activities.ErrorActivity
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.UserInfo
import com.example.unitv.utils.CacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** SplashActivity's branches for a saved login, each seeded after a real login. */
@RunWith(RobolectricTestRunner::class)
class SplashRulesTest {
    private val host = Host()
    private val prefs get() = host.app.getSharedPreferences("UnitVPrefs", 0)

    private fun splashEndsOn(type: Class<*>): Boolean {
        host.launch(SplashActivity::class.java)
        return host.run(15_000) { type.isInstance(host.activity) }
    }

    @Test
    fun refusedAccountsAreLoggedOutAndForgotten() {
        for (user in listOf("expirado", "bloqueado")) {
            host.signIn()
            prefs.edit().putString("username", user).commit()
            assertTrue(user, splashEndsOn(LoginActivity::class.java))
            assertEquals("Sua conta foi desativada ou a sessão expirou.", ShadowToast.getTextOfLatestToast())
            assertTrue(prefs.all.isEmpty())
            assertNull(CacheManager.loadStreams(host.app))
        }
    }

    @Test
    fun fiveCachedChannelsAreEnoughAndFourAreNot() {
        host.signIn()
        val streams = CacheManager.loadStreams(host.app)!!
        CacheManager.saveStreams(host.app, streams.take(5))
        assertTrue(splashEndsOn(MainActivity::class.java))
        CacheManager.saveStreams(host.app, streams.take(4))
        assertTrue(splashEndsOn(ErrorActivity::class.java))
    }

    @Test
    fun unreachableServerFallsBackToAValidCacheOnly() {
        host.signIn()
        prefs.edit().putString("baseUrl", "http://127.0.0.1:1/").commit()
        assertTrue(splashEndsOn(MainActivity::class.java))
        assertEquals("Problema ao conectar com o servidor. Usando dados em cache.", ShadowToast.getTextOfLatestToast())
        assertEquals("http://127.0.0.1:1/", prefs.getString("baseUrl", null))

        val user = CacheManager.loadUserInfo(host.app)!!
        CacheManager.saveUserInfo(host.app, UserInfo(user.username, "Active", System.currentTimeMillis() / 1000 - 60))
        assertTrue(splashEndsOn(LoginActivity::class.java))
        assertTrue(prefs.all.isEmpty())
    }
}
