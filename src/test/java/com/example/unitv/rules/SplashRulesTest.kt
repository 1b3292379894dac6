/*
 * Launches SplashActivity under Robolectric after a real login made by host.signIn(), first
 * changing the stored preferences or the cached data, then checks where the splash ends, which
 * toast it shows and what stays stored. splashEndsOn starts the splash through the shared Host,
 * then has host.run wait, with a bound of 15_000, until host.activity is of the wanted class.
 * Later checks in one test build on the state that the earlier launch left.
 */
package com.example.unitv.rules

import android.os.Looper
import com.example.unitv.Host
import com.example.unitv.activities.ErrorActivity
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SplashActivity
import com.example.unitv.models.UserInfo
import com.example.unitv.utils.CacheManager
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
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
            // Signs in again on each pass, since the previous pass ends with the preferences
            // emptied and the cache gone.
            host.signIn()
            // Only the stored username changes after a real login, so the refusal turns on that
            // name alone.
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
        // Same test, second launch: one channel fewer than before is enough to make the splash end
        // on ErrorActivity.
        CacheManager.saveStreams(host.app, streams.take(4))
        assertTrue(splashEndsOn(ErrorActivity::class.java))
    }

    @Test
    fun unreachableServerFallsBackToAValidCacheOnly() {
        host.signIn()
        // Nothing normally listens on port 1 of the loopback address, so the account check fails
        // to connect.
        prefs.edit().putString("baseUrl", "http://127.0.0.1:1/").commit()
        assertTrue(splashEndsOn(MainActivity::class.java))
        assertEquals("Problema ao conectar com o servidor. Usando dados em cache.", ShadowToast.getTextOfLatestToast())
        assertEquals("http://127.0.0.1:1/", prefs.getString("baseUrl", null))

        val user = CacheManager.loadUserInfo(host.app)!!
        // Status stays Active, but the expiry, in epoch seconds, is now 60 seconds past, so the
        // cache no longer counts and the splash logs out.
        CacheManager.saveUserInfo(host.app, UserInfo(user.username, "Active", System.currentTimeMillis() / 1000 - 60))
        assertTrue(splashEndsOn(LoginActivity::class.java))
        assertTrue(prefs.all.isEmpty())
    }

    @Test
    fun leavingDuringTheCheckShowsAndChangesNothing() {
        host.signIn()
        ShadowToast.reset()
        shadowOf(host.app).clearNextStartedActivities()
        // Built directly rather than through host.launch, so the test holds the controller and can
        // destroy the splash itself.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The main thread runs one task at a time until the account check is sent; then the
        // splash is closed while the reply is still due.
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 10_000
        while (ShadowLog.getLogsForTag("SplashCheck").isEmpty() && System.currentTimeMillis() < end) {
            if (looper.isIdle) Thread.sleep(5) else looper.runOneTask()
        }
        splash.pause().stop().destroy()
        // Runs every task due within six more seconds of the looper's clock, giving a late reply
        // or timer its chance to act.
        looper.idleFor(Duration.ofSeconds(6))
        assertEquals(0, ShadowToast.shownToastCount())
        assertNull(shadowOf(host.app).nextStartedActivity)
        assertTrue(prefs.getBoolean("isLoggedIn", false))
    }
}
