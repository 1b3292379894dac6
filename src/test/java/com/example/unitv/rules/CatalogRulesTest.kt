/*
 * Exercises the catalogue rules one at a time: recent ordering, trailer link parsing, the kids
 * filter, bold metadata headings, series category matching, the episode queue handed to the
 * player, the trailer pane's focus and Back handling at TV size, the resume prompt and the history
 * limit. The private find and tap helpers search the live view tree by visible text. The history
 * tests share one lazily built preference store, which first writes a login, so the activities
 * launched afterwards read the same server and user that name that store.
 */
package com.example.unitv.rules

import android.app.Activity
import android.content.Context
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.example.unitv.activities.SeriesPlayerActivity
import com.example.unitv.activities.VodPlayerActivity
import java.security.MessageDigest
import org.robolectric.shadows.ShadowDialog
import android.content.Intent
import android.graphics.Rect
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.example.unitv.Host
import com.example.unitv.R
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.catalog.RecentCatalog
import com.example.unitv.details.MetadataText
import com.example.unitv.details.TrailerSource
import com.example.unitv.fragments.SeriesDetalheFragment
import com.example.unitv.fragments.SeriesFragment
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.KidsFilter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/**
 * Depth-first search that checks the root before its children and returns the first view match
 * accepts, or null. Only ViewGroups are descended into.
 */
private fun find(root: View, match: (View) -> Boolean): View? =
    if (match(root)) root else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

/**
 * Finds the first shown TextView with exactly this text, then climbs to its nearest clickable
 * ancestor, since the click handler may sit on a containing row. If nothing up to the window is
 * clickable, the cast of the top parent fails.
 */
private fun Activity.tap(text: String) {
    var v = find(window.decorView) { it is TextView && it.isShown && it.text.toString() == text } ?: error("'$text' not shown")
    while (!v.isClickable) v = v.parent as View
    v.performClick()
}

/** The rules the catalogue, details, players and history rest on. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1600dp")
class CatalogRulesTest {
    private val host = Host()

    @Test
    fun recentCatalogPutsNewestFirstAndUndatedLast() {
        // Timestamps come in seconds or milliseconds, padded with spaces, missing or not numeric.
        // 1 is 1700000000 s. 2 is 1650000000000 ms, that is 1650000000 s. 5 is 1600000000 once
        // trimmed. So the order is 1, 2, 5, and then 3 (undated) and 4 (unparsable) in input
        // order.
        val movies = listOf(VodStream(1, added = "1700000000"), VodStream(2, added = "1650000000000"), VodStream(3),
            VodStream(4, added = "ontem"), VodStream(5, added = " 1600000000 "))
        assertEquals(listOf(1, 2, 5, 3, 4), RecentCatalog.movies(movies).map { it.streamId })
        // For series, edlAdded wins over lastModified. Series 2 uses 1650000000 and follows series
        // 1, even though its lastModified of 1800000000 is newer.
        val series = listOf(Series(1, lastModified = "1700000000"), Series(2, edlAdded = "1650000000", lastModified = "1800000000"), Series(3))
        assertEquals(listOf(1, 2, 3), RecentCatalog.series(series).map { it.seriesId })
    }

    @Test
    fun trailerSourceForms() {
        // Each accepted form must reduce to the same 11-character id: bare, a short link with a
        // time, a watch link whose v parameter is percent-encoded, a shorts path with a trailing
        // slash, and the embed host.
        val id = "M7lc1UVf-VE"
        for (form in listOf(id, " https://youtu.be/$id?t=3 ", "https://www.youtube.com/watch?feature=share&v=M7lc1UVf%2DVE",
                "http://m.youtube.com/shorts/$id/", "https://www.youtube-nocookie.com/embed/$id"))
            assertEquals(form, id, TrailerSource.parse(form)?.youtubeId)
        // A direct file link keeps its whole URL, query included, with no video id. The uppercase
        // extension still counts.
        val file = TrailerSource.parse("https://cdn.example/t/Trailer.MP4?sig=1")!!
        assertEquals(listOf(null, "https://cdn.example/t/Trailer.MP4?sig=1"), listOf(file.youtubeId, file.url))
        // Rejected: null, blank, a 10-character id, a channel path, a short link with a short id,
        // a non-http scheme, a page that is not a media file, and an id followed by an encoded
        // quote.
        for (bad in listOf(null, " ", "M7lc1UVf-V", "https://youtube.com/channel/$id", "https://youtu.be/abc", "ftp://cdn.example/t.mp4",
                "https://cdn.example/page.html", "https://www.youtube.com/watch?v=$id%22"))
            assertNull(bad, TrailerSource.parse(bad))
    }

    @Test
    fun kidsFilterIgnoresCaseAndAccents() {
        // A kids word anywhere in the name counts, as after the separator in the first name.
        assertTrue(KidsFilter.isKidsCategoryName("FILMES | ANIMAÇÃO") && KidsFilter.isKidsCategoryName("Infância"))
        assertFalse(KidsFilter.isKidsCategoryName("Ação") || KidsFilter.isKidsCategoryName(null))
        // isKidsVod is true when any one of its three texts matches, and nulls are skipped.
        assertTrue(KidsFilter.isKidsVod(null, "Desenho animado", null) && KidsFilter.isKidsVod("Filme", null, "Disney+"))
        assertFalse(KidsFilter.isKidsVod("Missão na Fronteira", "Ação, Suspense", "Ação"))
    }

    @Test
    fun metadataCombineHeadsEachPartInBold() {
        // Lists each bold span as a start-to-end offset pair.
        fun bold(s: CharSequence) = (s as Spanned).getSpans(0, s.length, StyleSpan::class.java).map { s.getSpanStart(it) to s.getSpanEnd(it) }
        val both = MetadataText.combine(" Plot ", "Ana")
        assertEquals("Sinopse\nPlot\n\nElenco\nAna", both.toString())
        // "Sinopse" fills 0 to 7. Adding "\nPlot\n\n" brings the offset to 14, so "Elenco" is bold
        // from 14 to 20. Both parts are trimmed.
        assertEquals(listOf(0 to 7, 14 to 20), bold(both))
        // "N/A" counts as no plot, so only the cast section is built. The text "null" is dropped
        // too, which gives an empty result.
        val cast = MetadataText.combine("N/A", " Ana ")
        assertEquals("Elenco\nAna" to listOf(0 to 6), cast.toString() to bold(cast))
        assertEquals("", MetadataText.combine(null, "null").toString())
    }

    @Test
    fun seriesCategoryMatchesByIdElseByCleanedName() {
        // Series 1 matches Drama by id 7. Series 2 has no id and matches "BR | Novelas" by name,
        // ignoring case, spaces and the part before the bar. Series 3 is named Drama but carries
        // id 8, so an id, when present, decides alone.
        CacheManager.saveSeriesCategories(host.app, listOf(SeriesCategory("7", "Drama"), SeriesCategory("99", "BR | Novelas")))
        CacheManager.saveSeries(host.app, listOf(Series(1, "Por Id", categoryId = "7"), Series(2, "Por Nome", categoryName = " NOVELAS "),
            Series(3, "Outra", categoryId = "8", categoryName = "Drama")))
        // A bare FragmentActivity hosts the fragment, so no sign-in is needed.
        val a = host.launch(FragmentActivity::class.java) as FragmentActivity
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, SeriesFragment()).commitNow()
        host.run(300)
        a.tap("Drama"); host.run(300)
        assertEquals(listOf("Por Id"), host.texts(a.findViewById(R.id.rvSeries)))
        a.tap("BR | Novelas"); host.run(300)
        assertEquals(listOf("Por Nome"), host.texts(a.findViewById(R.id.rvSeries)))
    }

    @Test
    fun seriesQueueFollowsEpisodeOrderAndSkipsBadIds() {
        // With no episodes loaded for series 9, a private method is called by reflection with one
        // season of four episodes in reverse order. The queue must therefore follow episode
        // numbers, not list order.
        val a = host.launch(Intent(host.app, SeriesDetalheActivity::class.java).putExtra("serie", Series(9, "Série X"))) as FragmentActivity
        host.run(300)
        SeriesDetalheFragment::class.java.getDeclaredMethod("setupTemporadasRecyclerView", Map::class.java).apply { isAccessible = true }
            .invoke(a.supportFragmentManager.fragments.single(), mapOf("1" to listOf(Episode("30014", 4, "", "mkv"),
                Episode("x9", 3, "Extra", "mp4"), Episode("30013", 2, "Dois", ""), Episode("30012", 1, "Um", "mkv"))))
        host.run(300)
        // "x9" is not a number, so choosing it only shows a toast and starts nothing.
        a.tap("E3: Extra")
        assertEquals("ID do episódio inválido.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(host.app).nextStartedActivity)
        a.tap("E2: Dois")
        // Episode 2 queues itself and episode 4, skipping the earlier episode 1 and the bad
        // episode 3. Its empty extension becomes mp4. Episode 4's blank title falls back to the
        // series name.
        with(shadowOf(host.app).nextStartedActivity) {
            assertEquals(listOf(30013, "Dois", "mp4", listOf(30013, 30014), listOf("mp4", "mkv"), listOf("Dois", "Série X")),
                listOf(getIntExtra("extra_ep_id", 0), getStringExtra("extra_ep_title"), getStringExtra("extra_ep_ext"),
                    getIntArrayExtra("extra_queue_ids")!!.toList(), getStringArrayListExtra("extra_queue_exts"), getStringArrayListExtra("extra_queue_titles")))
        }
    }

    /** At TV size the open pane's buttons, then the episodes, scroll into view as focus moves down. */
    @Test
    @Config(qualifiers = "w960dp-h540dp-xhdpi")
    fun backClosesTheSeriesTrailerFirst() {
        val main = host.signIn()
        // Séries, then Drama, then the series opens its details with the episodes and the trailer
        // pane.
        main.tap("Séries"); host.run(500); main.tap("Drama"); host.run(300); main.tap("Segredos do Litoral")
        assertTrue(host.run(5_000) { "E1: O Retorno" in host.texts(main.window.decorView) })
        assertTrue(host.run(2_000) { "Trailer" in host.texts(main.window.decorView) })
        val trailer = find(main.window.decorView) { it is TextView && it.text == "Trailer" }!!
        // The trailer's screen position is kept, so the test can check that closing the pane moves
        // nothing.
        val place = IntArray(2).also(trailer::getLocationOnScreen).toList()
        // Moves focus down as the D-pad would and returns the view that was found.
        fun down(from: View) = from.focusSearch(View.FOCUS_DOWN)!!.also { it.requestFocus(View.FOCUS_DOWN); host.run(300) }
        // True only when the view's full height is visible, not clipped by a scrolling parent.
        fun wholeOnScreen(v: View) = Rect().let { v.getGlobalVisibleRect(it) && it.height() == v.height }
        main.tap("Trailer"); host.run(300)
        // Focus is taken in touch mode, so the D-pad moves below start from the trailer.
        assertTrue(trailer.requestFocusFromTouch())
        val expand = down(trailer)
        assertEquals("Tela cheia", (expand as TextView).text)
        assertTrue(wholeOnScreen(expand))
        val episode = down(expand)
        assertEquals("E1: O Retorno", host.texts(episode).first())
        assertTrue(wholeOnScreen(episode))
        // The activity must consume the down event. After the up event, the expanded controls are
        // gone.
        assertTrue(main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)); host.run(300)
        assertFalse("Tela cheia" in host.texts(main.window.decorView))
        assertEquals(place, IntArray(2).also(trailer::getLocationOnScreen).toList())
        // A second Back leaves the series for the category list.
        main.onBackPressed(); host.run(300)
        assertTrue("Documentários" in host.texts(main.window.decorView))
    }

    /** The stored login and this account's history store (named by server and user). */
    private val store by lazy { host.app.run {
        // commit writes synchronously, so the login is stored before any activity launched later
        // reads it.
        getSharedPreferences("UnitVPrefs", 0).edit().putString("baseUrl", "http://127.0.0.1:8090/")
            .putString("username", "teste").putString("password", "1234").commit()
        // The store is named by the SHA-256 of the server URL without its trailing slash and the
        // username, joined by a newline and written as lowercase hex. It must agree with the login
        // above.
        val hash = MessageDigest.getInstance("SHA-256").digest("http://127.0.0.1:8090\nteste".toByteArray())
        getSharedPreferences("edl_history_" + hash.joinToString("") { "%02x".format(it) }, Context.MODE_PRIVATE)
    } }

    /**
     * Writes one history record as JSON, taking the id from the text after the underscore. updated
     * decides which records are newest.
     */
    private fun entry(key: String, position: Long, duration: Long, updated: Long = 1) = store.edit()
        .putString(key, """{"id":${key.substringAfter('_')},"position":$position,"duration":$duration,"updated":$updated}""").commit()

    /**
     * Launches the series player for one episode id and returns its player. The !! fails if none
     * is attached.
     */
    private fun episode(id: Int): Player = host.launch(Intent(host.app, SeriesPlayerActivity::class.java).putExtra("extra_ep_id", id))
        .findViewById<PlayerView>(R.id.playerViewSeries).player!!

    @Test
    fun resumePromptFollowsWatchRules() {
        // 3,905,000 ms is 3905 s, which is 1 h 5 min 5 s, the time the prompt shows.
        entry("series_30012", 3_905_000, 7_200_000)
        entry("series_30013", 114_000, 120_000) // 95 %: watched
        entry("series_30021", 9_999, 120_000) // under 10 s
        entry("series_30022", 65_000, 0) // length unknown

        val player = episode(30012)
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Continuar de onde parou?", "Você parou em 1:05:05", "Continuar", "Do início"), host.texts(prompt.window!!.decorView))
        // Playback stays paused while the prompt is open.
        assertFalse(player.playWhenReady)
        find(prompt.window!!.decorView) { it is TextView && it.text == "Continuar" }!!.performClick()
        assertTrue(player.playWhenReady && !prompt.isShowing)
        assertTrue(player.currentPosition > 1_000) // the stored point, clamped to the 2 s stand-in file

        // Watched records and those under 10 s start at once with no new dialog, so the latest
        // dialog is still the first prompt.
        for (id in listOf(30013, 30021)) {
            assertTrue(episode(id).playWhenReady)
            assertTrue(ShadowDialog.getLatestDialog() === prompt)
        }
        // An unknown length still asks.
        episode(30022)
        ShadowDialog.getLatestDialog().cancel(); host.run(100) // Back on the prompt leaves the player
        assertTrue(host.activity.isFinishing)
    }

    @Test
    fun historyKeepsTheNewest100OfEachKind() {
        // 100 movie records with updated values from 5001 to 5100, so the oldest is 5001.
        for (id in 5001..5100) entry("movie_$id", 1_000, 2_000, updated = id.toLong())
        entry("series_1", 1_000, 2_000)
        // Playing movie 1001 adds a 101st movie record, so the one updated at 5001 must go. The
        // lone series record is counted apart and kept.
        host.launch(Intent(host.app, VodPlayerActivity::class.java).putExtra("extra_vod_id", 1001).putExtra("extra_vod_name", "Missão"))
        assertTrue(host.run(6_000) { store.contains("movie_1001") })
        val keys = store.all.keys
        assertEquals(100, keys.count { it.startsWith("movie_") })
        assertFalse("movie_5001" in keys)
        assertTrue("movie_5002" in keys && "series_1" in keys)
    }
}
