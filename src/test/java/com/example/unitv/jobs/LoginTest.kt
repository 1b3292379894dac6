/*
 * Signs in through Host and then checks what the login stored: the working server and account in
 * "UnitVPrefs", and every catalogue list in CacheManager's cache. The main screen's channel list
 * must also be filled from those lists.
 */
package com.example.unitv.jobs

import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.Host
import com.example.unitv.R
import com.example.unitv.utils.CacheManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Login on the listed servers saves the working one with the account and caches the lists. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun loginOpensMainWithCatalogue() {
        val host = Host()
        host.signIn()
        val prefs = host.app.getSharedPreferences("UnitVPrefs", 0)
        // The saved server keeps its trailing slash.
        assertEquals("http://127.0.0.1:8090/", prefs.getString("baseUrl", null))
        assertEquals("teste" to "1234", prefs.getString("username", null) to prefs.getString("password", null))
        assertTrue(prefs.getBoolean("isLoggedIn", false))
        val ctx = host.app
        // Any of these loaders returning null means that list was not cached at login.
        listOf(CacheManager.loadUserInfo(ctx), CacheManager.loadCategories(ctx), CacheManager.loadVodCategories(ctx),
            CacheManager.loadVodStreams(ctx), CacheManager.loadSeries(ctx), CacheManager.loadSeriesCategories(ctx)).forEach(::assertNotNull)
        // The test server's full catalogue has 8 streams; other tests shorten this list and expect
        // 8 again after a fetch.
        assertEquals(8, CacheManager.loadStreams(ctx)!!.size)
        assertTrue(host.activity.findViewById<RecyclerView>(R.id.recycler_canais).adapter!!.itemCount > 0)
    }
}
