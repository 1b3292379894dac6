package com.example.unitv.rules

import android.content.ContextWrapper
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.startup.ResumeChannel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** ResumeChannel: when the saved live channel comes back at a start (each start is a new context). */
@RunWith(RobolectricTestRunner::class)
class ResumeChannelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val cats = listOf(LiveCategory("2", "Esportes"), LiveCategory("1", "Notícias"))
    private val j101 = LiveStream(101, "Jornal 24 Horas", "1")
    private val n102 = LiveStream(102, "Notícias Brasil", "1")
    private fun start(user: String = "teste") = ContextWrapper(app).also {
        app.getSharedPreferences("UnitVPrefs", 0).edit().putString("baseUrl", "http://s1").putString("username", user).commit()
    }
    private fun armed() = start().also { ResumeChannel.arm(it) }

    @Test
    fun restoreRules() {
        ResumeChannel.save(start(), n102)
        val s = start()
        assertEquals(listOf(cats[1], null), List(2) { ResumeChannel.category(s, cats) }) // once per start
        assertEquals(null, ResumeChannel.stream(s, listOf(n102))) // not armed
        ResumeChannel.arm(s)
        assertEquals(null, ResumeChannel.stream(s, listOf(LiveStream(201, "Esporte Total", "2")))) // other category: still armed
        assertEquals(listOf(n102, null), List(2) { ResumeChannel.stream(s, listOf(j101, n102)) })

        // Dropped when its category comes without it, by a channel or category chosen meanwhile.
        val gone = armed().also { ResumeChannel.stream(it, listOf(j101)) }
        val cancelled = armed().also { ResumeChannel.cancel(it) }
        val saved = armed().also { ResumeChannel.save(it, j101) }
        listOf(gone, cancelled, saved).forEach { assertEquals(null, ResumeChannel.stream(it, listOf(j101, n102))) }

        // Kept per server and account.
        assertEquals(null, ResumeChannel.category(start("outro"), cats))
        assertEquals(j101, armed().let { ResumeChannel.stream(it, listOf(j101, n102)) })
    }
}
