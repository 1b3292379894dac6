/*
 * Drives the app end to end through Host against the service at SELF. Each test signs in as a
 * person would, taps visible texts, waits with Host.run for lists, activities or the player to
 * catch up, and then checks what is shown and the extras of the intents started. The helpers share
 * one pattern: find a view by its shown text, climb to its clickable row, click it, then poll.
 * Expected titles, ids and orders come from the service's fixture data, so changing that data
 * means changing these lists.
 */
package com.example.unitv.jobs

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import com.example.unitv.Host
import com.example.unitv.R
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.activities.SeriesPlayerActivity
import com.example.unitv.activities.VodPlayerActivity
import com.example.unitv.details.MovieDetailsActivity
import com.example.unitv.details.WatchHistoryActivity
import com.example.unitv.fragments.SearchActivity
import com.example.unitv.utils.FavoritesManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * Expected URLs are built from this base; for example SELF/movie/teste/1234/1001.mp4 joins the
 * default user teste, password 1234, stream id 1001 and extension mp4.
 */
private const val SELF = "http://127.0.0.1:8090"

/**
 * Depth-first, testing a parent before its children; it returns the first match, which can be the
 * root itself, and null when nothing matches.
 */
private fun find(root: View, match: (View) -> Boolean): View? =
    if (match(root)) root else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

/** Clicks what a person clicks to choose the shown [text]: the view itself or its clickable row. */
private fun Activity.tap(text: String) {
    // Only shown TextViews whose whole text equals the label count, so a partial or hidden label
    // ends in an error that names it.
    var v = find(window.decorView) { it is TextView && it.isShown && it.text.toString() == text } ?: error("'$text' not shown")
    // Labels in list rows are often not clickable themselves, so the walk climbs to the first
    // clickable ancestor, such as the row holding the text.
    while (!v.isClickable) v = v.parent as View
    v.performClick()
}

/**
 * Drops the "›" arrow glyphs the rows carry, so a list compares as titles alone.
 */
private fun Host.list(id: Int, on: Activity = activity) = texts(on.findViewById(id)).filter { it != "›" }

/** From MainActivity: Filmes, a category, a title; returns the details sheet once loaded. */
private fun Host.openMovie(main: Activity, category: String, title: String): Activity {
    // The pauses give the section and category lists time to fill before the next tap looks for
    // its text.
    main.tap("Filmes"); run(500); main.tap(category); run(300); main.tap(title)
    // A text starting with "Sinopse" appears only once the movie's details have loaded, so its
    // presence marks the sheet as ready.
    check(run(5_000) { activity is MovieDetailsActivity && texts().any { it.startsWith("Sinopse") } }); return activity
}

/** Opens "Missão na Fronteira" from Ação and presses play: the player screen and its player. */
private fun Host.playMovie(main: Activity): Pair<Activity, Player> {
    openMovie(main, "Ação", "Missão na Fronteira").tap("▶ Assistir")
    check(run(1_000) { activity is VodPlayerActivity })
    // Fails if the PlayerView has no player attached yet.
    return activity to activity.findViewById<PlayerView>(R.id.playerView).player!!
}

private fun Host.openSeries(main: Activity, title: String) {
    // Series details open inside MainActivity, so the wait reads main's own window for the first
    // episode instead of waiting for a new activity.
    main.tap("Séries"); run(500); main.tap("Drama"); run(300); main.tap(title)
    check(run(5_000) { "E1: O Retorno" in texts(main.window.decorView) })
}

/**
 * Takes the last dialog Robolectric saw and requires that it is showing and is the PIN prompt.
 */
private fun Host.pinDialog(): AlertDialog = (ShadowDialog.getLatestDialog() as AlertDialog).also {
    assertTrue(it.isShowing && "PIN de Acesso" in texts(it.window!!.decorView))
}

/** The movie, series, search and section screens from MainActivity; the tall screen lets every row of a list be laid out and read. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h1600dp")
class CatalogTest {
    /**
     * JUnit makes a new CatalogTest for each test method, so each test starts with its own Host
     * and its own list of activities.
     */
    private val host = Host()

    @Test
    fun moviesSection() {
        val main = host.signIn()
        main.tap("Filmes"); host.run(500)
        // Three fixed entries lead, followed by the service's movie categories.
        assertEquals(listOf("Favoritos", "Últimos assistidos", "Adicionados recentemente", "Ação", "Comédia", "Infantil", "Drama", "Adultos"),
            host.list(R.id.rvCategorias, main))
        // The spotlight is found by its tag; its first two texts are the heading and the current
        // title, and "1 / 7" is its slide counter.
        val spot = main.window.decorView.findViewWithTag<View>("edl_spotlight")
        assertEquals(listOf("FILMES EM DESTAQUE", "A Aventura do Dragãozinho"), host.texts(spot).take(2))
        assertTrue("1 / 7" in host.texts(spot))
        // Waits for the spotlight to rotate to another slide; "Assistir filme" then opens the
        // slide being shown, as the id 1001 of "Missão na Fronteira" confirms.
        assertTrue(host.run(9_000) { "Missão na Fronteira" in host.texts(spot) })
        main.tap("Assistir filme")
        assertTrue(host.run(1_000) { host.activity is MovieDetailsActivity })
        assertEquals(1001, host.activity.intent.getIntExtra("extra_vod_id", 0))

        main.tap("Adicionados recentemente"); host.run(300)
        assertEquals(listOf("A Aventura do Dragãozinho", "Missão na Fronteira", "Filme Adulto XXX", "Risos em Família",
            "Velocidade Máxima Brasil", "Turma da Floresta", "O Casamento do Ano", "O Último Verão"), host.list(R.id.rvFilmes, main))
        main.tap("Ação"); host.run(300)
        assertEquals(listOf("Missão na Fronteira", "Velocidade Máxima Brasil"), host.list(R.id.rvFilmes, main))
        // This title is flagged as adult, so tapping it raises the PIN prompt; dismissing the
        // prompt starts nothing, and the earlier details activity stays on top with id 1001.
        main.tap("Adultos"); host.run(300); main.tap("Filme Adulto XXX"); host.run(300)
        host.pinDialog().dismiss()
        assertEquals(1001, host.activity.intent.getIntExtra("extra_vod_id", 0))
        main.tap("Últimos assistidos")
        assertTrue(host.run(1_000) { host.activity is WatchHistoryActivity })
        // The default given is true, so the assertion passes only if the extra is present and
        // false.
        assertFalse(host.activity.intent.getBooleanExtra("series", true))
    }

    @Test
    fun movieDetails() {
        val details = host.openMovie(host.signIn(), "Ação", "Missão na Fronteira")
        assertEquals("mp4", details.intent.getStringExtra("extra_vod_ext"))
        assertEquals(listOf("‹ Voltar", "Missão na Fronteira", "▶ Assistir", "Trailer",
            "Sinopse\nUm agente federal enfrenta contrabandistas na divisa com o Paraguai.\n\nElenco\nAna Souza, Pedro Lima"), host.texts())
        // The first ImageView in the window is the poster, which is filled once its image download
        // completes.
        assertTrue(host.run(3_000) { (find(details.window.decorView) { it is ImageView } as ImageView).drawable != null })
        details.tap("Trailer")
        assertTrue(host.texts().containsAll(listOf("Tela cheia", "YouTube", "Fechar")))
        // Back closes the trailer overlay first and leaves the details activity open.
        details.onBackPressed()
        assertFalse("Tela cheia" in host.texts() || details.isFinishing)
        details.tap("▶ Assistir")
        assertTrue(host.run(1_000) { host.activity is VodPlayerActivity })
        with(host.activity.intent) {
            // The player receives the movie's id, name, extension and cover from the details
            // sheet.
            assertEquals(listOf(1001, "Missão na Fronteira", "mp4", "$SELF/panel/img/logo.png"),
                listOf(getIntExtra("extra_vod_id", 0), getStringExtra("extra_vod_name"), getStringExtra("extra_vod_ext"), getStringExtra("edl_cover")))
        }
    }

    @Test
    fun moviePlayer() {
        val main = host.signIn()
        val (vod, player) = host.playMovie(main)
        assertEquals("$SELF/movie/teste/1234/1001.mp4", player.currentMediaItem!!.localConfiguration!!.uri.toString())
        assertTrue(host.run(3_000) { player.isPlaying })
        val fav = vod.findViewById<View>(R.id.btnFavVod)
        // contentDescription follows the favourite state on each click; after two clicks no movie
        // is a favourite, and the third click makes this movie the only one listed under
        // Favoritos.
        fav.performClick(); assertEquals("Favorito", fav.contentDescription)
        fav.performClick(); assertEquals("Favoritar", fav.contentDescription)
        assertTrue(FavoritesManager.getFavoriteMovieIds(vod).isEmpty())
        fav.performClick()
        main.tap("Favoritos"); host.run(300)
        assertEquals(listOf("Missão na Fronteira"), host.list(R.id.rvFilmes, main))
    }

    @Test
    fun watchHistory() {
        val main = host.signIn()
        val (vod, player) = host.playMovie(main)
        // Plays for at least one second before pausing, so the stopping point is stored and later
        // shown as "Parou em 0:01".
        assertTrue(host.run(3_000) { player.currentPosition >= 1_000 })
        player.pause(); host.run(100)
        main.tap("Últimos assistidos")
        assertTrue(host.run(1_000) { host.activity is WatchHistoryActivity })
        assertEquals(listOf("‹ Voltar", "Últimos assistidos · Filmes", "Missão na Fronteira", "Parou em 0:01 de 0:02"), host.texts())
        host.activity.tap("Missão na Fronteira")
        // The history starts a new player activity rather than bringing back the earlier one.
        assertTrue(host.run(1_000) { host.activity is VodPlayerActivity && host.activity !== vod })
        with(host.activity.intent) {
            assertEquals(listOf(1001, "mp4", "$SELF/panel/img/logo.png"),
                listOf(getIntExtra("extra_vod_id", 0), getStringExtra("extra_vod_ext"), getStringExtra("edl_cover")))
        }
    }

    @Test
    fun seriesSection() {
        val main = host.signIn()
        main.tap("Séries"); host.run(500)
        assertEquals(listOf("Favoritos", "Últimos assistidos", "Adicionados recentemente", "Drama", "Comédia", "Infantil", "Documentários"),
            host.list(R.id.rvCategorias, main))
        val spot = main.window.decorView.findViewWithTag<View>("edl_spotlight")
        assertEquals(listOf("SÉRIES EM DESTAQUE", "Pequenos Exploradores"), host.texts(spot).take(2))
        main.tap("Ver temporadas")
        // "Ver temporadas" opens the series details inside main, read here through txtSerieName;
        // back then returns to the section.
        assertTrue(host.run(1_000) { main.findViewById<TextView?>(R.id.txtSerieName)?.text == "Pequenos Exploradores" })
        main.onBackPressed(); host.run(500)
        main.tap("Adicionados recentemente"); host.run(300)
        assertEquals(listOf("Pequenos Exploradores", "Segredos do Litoral", "Escritório Maluco", "Cidades do Brasil"), host.list(R.id.rvSeries, main))
        main.tap("Documentários"); host.run(300)
        assertEquals(listOf("Cidades do Brasil"), host.list(R.id.rvSeries, main))
        main.tap("Últimos assistidos")
        // Here the default is false, so the extra must be present and true.
        assertTrue(host.run(1_000) { host.activity is WatchHistoryActivity && host.activity.intent.getBooleanExtra("series", false) })
    }

    @Test
    fun seriesDetail() {
        val main = host.signIn()
        host.openSeries(main, "Segredos do Litoral")
        assertTrue(host.texts(main.window.decorView).containsAll(listOf("Segredos do Litoral",
            "Sinopse\nUma jornalista volta à cidade natal no litoral e descobre segredos da família.\n\nElenco\nHelena Prado, Caio Ramos, Vera Lúcia",
            "Temporada 1", "Temporada 2", "E1: O Retorno", "E2: A Carta", "E3: Maré Alta")))
        main.tap("Adicionar aos Favoritos")
        // Switching seasons replaces the episode list; each episode shows its title line followed
        // by its plot.
        main.tap("Temporada 2"); host.run(300)
        assertEquals(listOf("E1: Recomeço", "Um ano depois, a verdade ainda incomoda.", "E2: O Farol", "O último segredo está no farol."),
            host.list(R.id.rvEpisodios, main))
        main.tap("E1: Recomeço")
        assertTrue(host.run(1_000) { host.activity is SeriesPlayerActivity })
        with(host.activity.intent) {
            // The queue holds the tapped episode and the rest of its season; seriesPlayer checks
            // the same rule starting from a season's second episode.
            assertEquals(listOf(30021, "Recomeço", "mp4", listOf(30021, 30022), listOf("Recomeço", "O Farol"), "$SELF/panel/img/bg.jpg"),
                listOf(getIntExtra("extra_ep_id", 0), getStringExtra("extra_ep_title"), getStringExtra("extra_ep_ext"),
                    getIntArrayExtra("extra_queue_ids")!!.toList(), getStringArrayListExtra("extra_queue_titles"), getStringExtra("edl_cover")))
        }
        // The favourite button's text flips once the series is saved.
        assertTrue("Remover dos Favoritos" in host.texts(main.window.decorView))
        main.onBackPressed(); host.run(500)
        main.tap("Favoritos"); host.run(300)
        assertEquals(listOf("Segredos do Litoral"), host.list(R.id.rvSeries, main))
    }

    @Test
    fun seriesPlayer() {
        val main = host.signIn()
        host.openSeries(main, "Segredos do Litoral")
        main.tap("E2: A Carta")
        assertTrue(host.run(1_000) { host.activity is SeriesPlayerActivity })
        val player = host.activity.findViewById<PlayerView>(R.id.playerViewSeries).player!!
        // Tapping the second episode of season 1 queues it and the third episode, but not the
        // first.
        assertEquals(listOf("$SELF/series/teste/1234/30012.mp4", "$SELF/series/teste/1234/30013.mp4"),
            (0 until player.mediaItemCount).map { player.getMediaItemAt(it).localConfiguration!!.uri.toString() })
        assertTrue(host.run(3_000) { player.isPlaying })
        // The player moves on to the second item by itself and stops at the end of it.
        assertTrue(host.run(8_000) { player.currentMediaItemIndex == 1 && player.playbackState == Player.STATE_ENDED })
        main.onBackPressed(); host.run(500)
        main.tap("Últimos assistidos")
        assertTrue(host.run(1_000) { host.activity is WatchHistoryActivity })
        // The history lists the latest episode first, and both count as watched after playing to
        // the end.
        assertEquals(listOf("‹ Voltar", "Últimos assistidos · Séries", "Maré Alta", "Assistido · assistir novamente", "A Carta", "Assistido · assistir novamente"), host.texts())
    }

    @Test
    fun search() {
        val main = host.signIn()
        // Both the search key and Ctrl+F must be consumed by MainActivity and must start
        // SearchActivity.
        for (key in listOf(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH),
                KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F, 0, KeyEvent.META_CTRL_ON))) {
            assertTrue(main.dispatchKeyEvent(key))
            // nextStartedActivity removes the intent it returns, so Host.run never launches these
            // two starts; the search screen is opened afterwards by tapping "Buscar".
            assertEquals(SearchActivity::class.java.name, shadowOf(host.app).nextStartedActivity.component!!.className)
        }
        main.tap("Buscar")
        assertTrue(host.run(1_000) { host.activity is SearchActivity })
        val search = host.activity
        val input = search.findViewById<EditText>(R.id.inputSearch)
        // Setting the text and then polling for up to 3 s lets results that arrive after a delay
        // still match.
        fun type(text: String, shown: List<String>) {
            input.setText(text)
            assertTrue(host.run(3_000) { host.list(R.id.rvSearchResult, search) == shown })
        }
        // Results come grouped under "Filmes" and "Séries" headers and match the typed text
        // anywhere in a title; "adulto" finding "Filme Adulto XXX" below shows that case is
        // ignored.
        type("do", listOf("Filmes", "O Casamento do Ano", "A Aventura do Dragãozinho", "Séries", "Segredos do Litoral", "Pequenos Exploradores", "Cidades do Brasil"))
        search.tap("O Casamento do Ano")
        assertTrue(host.run(1_000) { host.activity is MovieDetailsActivity && host.activity.intent.getIntExtra("extra_vod_id", 0) == 1004 })
        type("zzz", emptyList())
        // With no matches, the empty-state view is shown.
        assertTrue(search.findViewById<View>(R.id.tvEmpty).isShown)
        type("adulto", listOf("Filmes", "Filme Adulto XXX"))
        search.tap("Filme Adulto XXX"); host.run(300)
        // The adult title raises the PIN prompt over the search screen; entering 9999 and
        // confirming opens the details of movie 1008.
        val pin = host.pinDialog()
        (find(pin.window!!.decorView) { it is EditText } as EditText).setText("9999")
        pin.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(host.run(1_000) { host.activity.intent.getIntExtra("extra_vod_id", 0) == 1008 })
        type("litoral", listOf("Séries", "Segredos do Litoral"))
        search.tap("Segredos do Litoral")
        // From the search screen a series opens in its own SeriesDetalheActivity, unlike from
        // MainActivity.
        assertTrue(host.run(5_000) { host.activity is SeriesDetalheActivity && "E1: O Retorno" in host.texts() })
        assertTrue("Segredos do Litoral" in host.texts())
    }

    @Test
    fun top10() {
        val main = host.signIn()
        main.tap("Top 10"); host.run(500)
        // The catalogue holds eight movies, so all of them appear, ordered by rating from best
        // down.
        assertEquals(listOf("A Aventura do Dragãozinho", "O Último Verão", "Missão na Fronteira", "Turma da Floresta", "Risos em Família",
            "Velocidade Máxima Brasil", "O Casamento do Ano", "Filme Adulto XXX"), host.list(R.id.rvFilmes, main))
        main.tap("O Último Verão")
        assertTrue(host.run(1_000) { host.activity is MovieDetailsActivity && host.activity.intent.getIntExtra("extra_vod_id", 0) == 1007 })
    }

    @Test
    fun kids() {
        val main = host.signIn()
        main.tap("Kids"); host.run(500)
        // Only the two movies KidsFilter accepts are listed; "Séries Kids" then swaps the series
        // into the same rvFilmes grid.
        assertEquals(listOf("A Aventura do Dragãozinho", "Turma da Floresta"), host.list(R.id.rvFilmes, main))
        main.tap("Turma da Floresta")
        assertTrue(host.run(1_000) { host.activity is MovieDetailsActivity && host.activity.intent.getIntExtra("extra_vod_id", 0) == 1006 })
        main.tap("Séries Kids"); host.run(300)
        assertEquals(listOf("Pequenos Exploradores"), host.list(R.id.rvFilmes, main))
        main.tap("Pequenos Exploradores")
        // The series opens inside main, as its first episode shown there proves.
        assertTrue(host.run(5_000) { "E1: A Trilha" in host.texts(main.window.decorView) })
    }

    @Test
    fun games() {
        val main = host.signIn()
        main.tap("Jogos"); host.run(500)
        main.findViewById<EditText>(R.id.edtUrl).setText("127.0.0.1:8090/panel/dns.json")
        main.tap("Carregar")
        val web = main.findViewById<WebView>(R.id.webView)
        assertEquals("$SELF/panel/dns.json", shadowOf(web).lastLoadedUrl)
        val progress = main.findViewById<View>(R.id.progress)
        // Robolectric's WebView loads nothing, so the test calls the client's callbacks itself to
        // check that the progress bar shows on start and hides on finish.
        shadowOf(web).webViewClient.onPageStarted(web, shadowOf(web).lastLoadedUrl, null)
        assertTrue(progress.isShown)
        shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
        assertFalse(progress.isShown)
    }
}
