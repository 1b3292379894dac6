package com.example.unitv.jobs

import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.Host
import com.example.unitv.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    @Test
    fun loginOpensMainWithCatalogue() {
        val host = Host()
        host.signIn()
        assertEquals("teste", host.app.getSharedPreferences("UnitVPrefs", 0).getString("username", null))
        assertTrue(host.activity.findViewById<RecyclerView>(R.id.recycler_canais).adapter!!.itemCount > 0)
    }
}
