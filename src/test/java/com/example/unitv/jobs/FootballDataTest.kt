/*
 * Feeds FootballData small hand-written HTML pages in the two layouts it parses, the game-card
 * page and the fixture guide, and checks the fields it extracts. The parsed games are then passed
 * to state, which combines a game's status and kickoff with a given instant, and to matches and
 * eventMatch, which compare channel and event names. Every instant is built by sp, so kickoff
 * values and the clock used for state share one time zone.
 */
package com.example.unitv.jobs

import com.example.unitv.football.FootballData
import java.time.ZoneId
import java.time.ZonedDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** FootballData's public calls on small pages written after its patterns. */
class FootballDataTest {
    /**
     * Turns a wall-clock time on 17 March 2026 in São Paulo into epoch milliseconds; the guide's
     * "-03:00" offset gives the same instant, so sp(19, 0) equals 2026-03-17T19:00-03:00.
     */
    private fun sp(h: Int, m: Int) = ZonedDateTime.of(2026, 3, 17, h, m, 0, 0, ZoneId.of("America/Sao_Paulo")).toInstant().toEpochMilli()

    @Test
    fun publicCallsGiveTheirResults() {
        // The first card has every field: score, channels and a finished status. The second has
        // only teams and a time, so the defaults can be checked.
        val page = """<h1>Jogos de <b>hoje</b>, 17 de Março de 2026</h1>
            <div class="jogo-card"><div class="time"><img src="fla.png"><p>Flamengo</p></div>
            <div class="time"><img src="vas.png"><p>Vasco</p></div><div class="hora">16:00</div>
            <div class="campeonato">Brasileirão</div><span data-canais='[{"nome":"Premiere"},{"nome":"Caz\u00e9TV"}]'></span>
            <div class="placar">2</div><div class="placar">1</div><div class="status-fim">Encerrado</div></div>
            <div class="jogo-card"><div class="time"><img src="s.png"><p>Santos</p></div>
            <div class="time"><img src="b.png"><p>Bahia</p></div><div class="hora">21:30</div></div>"""
        // The day "2026-03-17" is read from the heading text "17 de Março de 2026", not from any
        // attribute.
        val s = FootballData.parse(page)
        assertEquals("2026-03-17", s.day)
        // Destructuring needs at least two parsed games, in page order.
        val (fla, santos) = s.games
        // The two "placar" divs are joined as home × away, giving "2 × 1".
        assertEquals(listOf("Flamengo", "Vasco", "fla.png", "vas.png", "16:00", "Brasileirão", "2 × 1"),
            listOf(fla.home, fla.away, fla.homeIcon, fla.awayIcon, fla.time, fla.league, fla.score))
        assertEquals(listOf("Premiere", "CazéTV"), fla.channels)
        // With no "campeonato" div the league falls back to "Futebol", and kickoff is the heading
        // day plus "21:30" in São Paulo time.
        assertEquals(listOf("Santos", "Bahia", "Futebol", sp(21, 30)), listOf(santos.home, santos.away, santos.league, santos.kickoff))
        // The "Encerrado" status wins even at 15:00, an hour before the game's 16:00 kickoff.
        assertEquals("ENCERRADO", FootballData.state(fla, sp(15, 0)))
        assertEquals("AGENDADO", FootballData.state(santos, sp(21, 29)))
        // One minute earlier it is scheduled; at the kickoff minute itself it already counts as
        // started.
        assertEquals("HORÁRIO JÁ INICIADO", FootballData.state(santos, sp(21, 30)))

        // The guide layout reads the day from the date input, the league from h3, the teams from
        // the alt text after "Escudo", and the channel from the pill without its "tv" icon span or
        // "(sinal aberto)".
        val guide = FootballData.parseGuide("""<input type="date" id="data" value="2026-03-17">
            <section class="league-card"><h3>Paulistão</h3><article class="fixture-row">
            <time datetime="2026-03-17T19:00:00-03:00">19h</time>
            <img src="p.png" alt="Escudo Palmeiras"><img src="c.png" alt="Escudo Corinthians">
            <span class="channel-pill"><span>tv</span> Globo (sinal aberto)</span></article></section>""")
        val g = guide.games.single()
        // "19:00" comes from the datetime attribute, not from the "19h" label.
        assertEquals(listOf("2026-03-17", "Paulistão", "Palmeiras", "Corinthians", "p.png", "c.png", "19:00", listOf("Globo")),
            listOf(guide.day, g.league, g.home, g.away, g.homeIcon, g.awayIcon, g.time, g.channels))
        assertEquals(sp(19, 0), g.kickoff)

        // Names compare as channel labels: "ESPN" accepts "ESPN 1" but not "ESPN 2", and "Globo"
        // accepts the longer "TV Globo".
        assertTrue(FootballData.matches("ESPN", "ESPN 1"))
        assertFalse(FootballData.matches("ESPN", "ESPN 2"))
        assertTrue(FootballData.matches("Globo", "TV Globo"))
        // An event title matches only when it names both teams; one team alone is not enough.
        assertTrue(FootballData.eventMatch(g, "Palmeiras x Corinthians - Paulistão"))
        assertFalse(FootballData.eventMatch(g, "Palmeiras x Santos"))
    }
}
