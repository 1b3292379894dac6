/*
 * Feeds hand-built HTML to FootballData's two parsers. It checks which cards and fixtures survive,
 * which pages throw IllegalArgumentException, and how broadcaster names and event titles are
 * matched. card builds one match card with a given home team, a fixed away team and a kickoff
 * time. guide builds a guide page dated the 17th with one fixture, a given timestamp and a given
 * number of crest images.
 */
package com.example.unitv.rules

import com.example.unitv.football.FootballData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** FootballData's rules: skipped and repeated cards, rejected pages, São Paulo days, feed numbers. */
class FootballRulesTest {
    private fun card(home: String, time: String) =
        """<div class="jogo-card"><div class="time"><p>$home</p></div><div class="time"><p>Vasco</p></div><div class="hora">$time</div></div>"""
    private fun guide(at: String, crests: Int = 2) = """<input id="data" value="2026-01-17"><section class="league-card"><h3>Copa</h3>
        <article class="fixture-row"><time datetime="$at"></time>""" +
        (1..crests).joinToString("") { """<img src="$it.png" alt="Escudo Time $it">""" } + "</article></section>"

    @Test
    fun pageRules() {
        val day = "<h1>17 de janeiro de 2026</h1>"
        // Of five cards, the repeated one is kept once, and the cards at 24:00 and 9:30 are
        // skipped without failing the page. The entity in the last home name is decoded.
        val games = FootballData.parse(day + card("Flamengo", "16:00") + card("Flamengo", "16:00") + card("Grêmio", "24:00") +
            card("Santos", "9:30") + card("Santos &amp; Cia", "23:59")).games
        assertEquals(listOf("Flamengo", "Santos & Cia"), games.map { it.home })
        assertEquals(0, FootballData.parse(day).games.size)
        // A page throws when its heading is not a date, when the month name is unknown, or when a
        // card has an empty home team.
        listOf("<h1>Hoje</h1>" + card("A", "10:00"), "<h1>17 de brumário de 2026</h1>", day + card("", "10:00"))
            .forEach { assertThrows(IllegalArgumentException::class.java) { FootballData.parse(it) } }

        // 01:00 UTC on the 18th is still the 17th, 22:00, in São Paulo.
        assertEquals("22:00", FootballData.parseGuide(guide("2026-01-18T01:00:00Z")).games.single().time)
        // The guide throws for a fixture on the 18th in São Paulo when the page says the 17th, for
        // a single crest, for a timestamp that cannot be parsed, and for a page with no fixture.
        listOf(guide("2026-01-18T10:00:00-03:00"), guide("2026-01-17T10:00:00-03:00", crests = 1), guide("ontem"), guide("x").substringBefore("<article"))
            .forEach { assertThrows(IllegalArgumentException::class.java) { FootballData.parseGuide(it) } }
    }

    @Test
    fun feedNumbersAndWholeNames() {
        // Spacing and case do not matter, and a trailing word may be missing on one side, but
        // channel numbers must agree.
        listOf("ESPN 2" to "espn2", "Sport TV 3" to "SporTV3", "RecordTV" to "Record", "CazéTV YouTube" to "Cazé TV", "Disney+ Premium" to "Disney+")
            .forEach { (p, s) -> assertTrue("$p / $s", FootballData.matches(p, s)) }
        // An unnumbered name does not match a numbered one in either direction. A word is not
        // matched by a longer word that starts with it. The last two pairs, identical or with one
        // side empty, also fail.
        listOf("SporTV" to "SporTV 2", "ESPN 4" to "ESPN", "Globo" to "GloboNews", "YouTube" to "YouTube", "" to "Globo")
            .forEach { (p, s) -> assertFalse("$p / $s", FootballData.matches(p, s)) }
        val g = FootballData.Game().apply { home = "São Paulo"; away = "Grêmio" }
        // Titles are compared without accents, but each team must appear as a whole word.
        assertTrue(FootballData.eventMatch(g, "Sao Paulo x Gremio"))
        assertFalse(FootballData.eventMatch(g, "São Paulino x Grêmio"))
        assertFalse(FootballData.eventMatch(FootballData.Game().apply { home = "CSA"; away = "CRB" }, "CSA x CRB"))
    }
}
