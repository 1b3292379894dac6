/*
 * Starts SplashActivity as a launcher would and follows where it routes: to LoginActivity when
 * nobody is signed in, to MainActivity after signIn, and to ErrorActivity when the cached
 * catalogue is short. Each check waits with host.run for the next current activity, so the timing
 * bounds in the calls are part of what is tested. The error screen's three buttons are then
 * pressed: retry, go to login and exit.
 */
package com.example.unitv.jobs

import android.view.View
import com.example.unitv.Host
import com.example.unitv.R
import com.example.unitv.activities.ErrorActivity
import com.example.unitv.activities.LoginActivity
import com.example.unitv.activities.MainActivity
import com.example.unitv.activities.SplashActivity
import com.example.unitv.utils.CacheManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Start routing and the error screen, each from SplashActivity as the launcher starts it. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val host = Host()
    /**
     * A getter, so each use reads the app's current preferences.
     */
    private val prefs get() = host.app.getSharedPreferences("UnitVPrefs", 0)

    @Test
    fun splashRoutesToLoginOrMainAndMovesToAListedServer() {
        host.launch(SplashActivity::class.java)
        assertFalse(host.run(1_500) { host.activity is LoginActivity })
        // The splash routes to login not within the first 1.5 s, but within the next 1.5 s.
        assertTrue(host.run(1_500) { host.activity is LoginActivity })

        host.signIn()
        // The stored server is made unreachable so the splash has to try the listed servers.
        prefs.edit().putString("baseUrl", "http://gone.example/").commit()
        host.launch(SplashActivity::class.java)
        assertFalse(host.run(4_500) { host.activity is MainActivity })
        // Main must not open within 4.5 s, but within a further 15 s, and the working server
        // replaces the stored one.
        assertTrue(host.run(15_000) { host.activity is MainActivity })
        assertEquals("http://127.0.0.1:8090/", prefs.getString("baseUrl", null))
    }

    @Test
    fun errorScreenShowsAccountAndRetryOpensMain() {
        host.signIn()
        val ctx = host.app
        // With the cached stream list cut to three, the splash routes to ErrorActivity.
        CacheManager.saveStreams(ctx, CacheManager.loadStreams(ctx)!!.take(3))
        host.launch(SplashActivity::class.java)
        assertTrue(host.run(15_000) { host.activity is ErrorActivity })
        val exp = Date(CacheManager.loadUserInfo(ctx)!!.exp_date!! * 1000)
        assertTrue(host.texts().containsAll(listOf("Usuário: teste",
            "Vencimento: " + SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(exp))))

        host.activity.findViewById<View>(R.id.btnRetry).performClick()
        assertTrue(host.run(15_000) { host.activity is MainActivity })
        // Retry fetches the catalogue again, bringing the stream count back to 8.
        assertEquals(8, CacheManager.loadStreams(ctx)!!.size)

        // The error screen is launched directly here, without a failure, to test its login button.
        host.launch(ErrorActivity::class.java).findViewById<View>(R.id.btnGoLogin).performClick()
        assertTrue(host.run(1_000) { host.activity is LoginActivity })
        val error = host.launch(ErrorActivity::class.java)
        error.findViewById<View>(R.id.btnExitApp).performClick()
        assertTrue(error.isFinishing)
    }
}
