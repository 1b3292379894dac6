/*
 * Checks two storage rules on the bare application. A cached account counts as valid only with an
 * active status and an expiry still ahead. DnsChecker hands a fixed panel address to its callback
 * when no server is saved, and writes nothing.
 */
package com.example.unitv.rules

import com.example.unitv.Host
import com.example.unitv.models.UserInfo
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.DnsChecker
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** CacheManager's account validity and DnsChecker's choice with no saved server. */
@RunWith(RobolectricTestRunner::class)
class CacheRulesTest {
    private val app = Host().app

    @Test
    fun cachedAccountIsValidOnlyWhenActiveAndUnexpired() {
        // Expiry is compared in Unix seconds, so the milliseconds are divided by 1000.
        val now = System.currentTimeMillis() / 1000
        // Saves info, null included, and then asks about validity, so each call replaces the
        // account saved by the call before.
        fun valid(info: UserInfo?) = CacheManager.saveUserInfo(app, info).let { CacheManager.hasValidUserCache(app) }
        assertFalse(CacheManager.hasValidUserCache(app))
        assertEquals(true, valid(UserInfo("teste", "Active", now + 3600)))
        // Status is matched without regard to case.
        assertEquals(true, valid(UserInfo("teste", "active", now + 3600)))
        assertEquals(false, valid(UserInfo("teste", "Active", now - 60)))
        assertEquals(false, valid(UserInfo("teste", "Disabled", now + 3600)))
        assertEquals(false, valid(UserInfo("teste", null, now + 3600)))
        // A missing expiry fails just as a past one does.
        assertEquals(false, valid(UserInfo("teste", "Active", null)))
        assertEquals(false, valid(null))
        CacheManager.saveUserInfo(app, UserInfo("teste", "Active", now + 3600))
        // clearCache removes even an account that is still valid.
        CacheManager.clearCache(app)
        assertFalse(CacheManager.hasValidUserCache(app))
    }

    @Test
    fun noSavedServerGivesThePanelDefaultAndSavesNothing() {
        val prefs = app.getSharedPreferences("UnitVPrefs", 0)
        var chosen: String? = null
        runBlocking { DnsChecker.checkAndUpdateDns(prefs) { chosen = it } }
        assertEquals("http://127.0.0.1:8090/panel/", chosen)
        // The default only reaches the callback, and baseUrl stays unset.
        assertNull(prefs.getString("baseUrl", null))
    }
}
