/*
 * Plays a live stream URL received through the intent in a full-screen ExoPlayer, and lets the
 * user switch channels from a D-pad-driven overlay of categories and channels. The player is
 * created and released in lifecycle callbacks chosen by API level, and the position and
 * playWhenReady are carried over between player instances. Every URL is played through
 * prepareAndPlay, which picks an HLS or progressive source and attaches LiveRecovery. Playback
 * errors go first to LiveRecovery, then to up to two retries, and finally to an error icon.
 * Picking a channel builds its URL from stored credentials, behind a PIN prompt when PinProtector
 * flags the channel name.
 */
package com.example.unitv.activities

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.DefaultLoadControl
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.hls.HlsMediaSource
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.adapters.CanalAdapter
import com.example.unitv.adapters.CategoriaAdapter
import com.example.unitv.adapters.Categorizable
import com.example.unitv.models.LiveStream
import com.example.unitv.recovery.LiveRecovery
import com.example.unitv.utils.AppStorage
import com.example.unitv.utils.FavoritesManager
import com.example.unitv.utils.PinProtector
import com.example.unitv.weather.WeatherPanel

class PlayerActivity : AppCompatActivity() {

    private lateinit var playerView: PlayerView
    private lateinit var progressBar: ProgressBar
    private lateinit var channelListOverlay: LinearLayout
    private lateinit var recyclerCategorias: RecyclerView
    private lateinit var recyclerCanais: RecyclerView
    private lateinit var canalAdapter: CanalAdapter
    private lateinit var categoriaAdapter: CategoriaAdapter
    /**
     * True while the Favoritos pseudo-category is selected, so that a favourite change in the
     * channel list filters the list again.
     */
    private var mostrandoFavoritos = false

    private var player: ExoPlayer? = null
    private var playbackPosition: Long = 0L
    private var playWhenReady = true
    /**
     * Counts consecutive failed attempts and is reset to 0 on STATE_READY, in initializePlayer and
     * on a channel switch. With maxRetries at 2, a URL gets its first attempt plus two retries
     * before the error icon shows.
     */
    private var retryCount = 0
    private val maxRetries = 2

    /**
     * Holds the URL being played, and prepareAndPlay overwrites it on every call; the retries and
     * the wrong-PIN path replay from it.
     */
    var primaryUrl: String? = null
    private var fallbackUrl: String? = null
    private var isFallbackAttempted = false
    /**
     * Id of the synthetic favourites category that setupChannelListOverlay puts first in the
     * category list.
     */
    private val FAVORITOS_ID = "-1"
    private val FAVORITOS_NOME = "Favoritos"

    companion object {
        const val EXTRA_PRIMARY_URL  = "extra_primary_url"
        const val EXTRA_FALLBACK_URL = "extra_fallback_url"
    }

    /**
     * Compares each streamId as a string with the stored favourite ids, keeping baseList order;
     * for example, streamId 123 matches the stored id "123".
     */
    private fun aplicarFiltroFavoritos(baseList: List<LiveStream>) {
        val favoritos = FavoritesManager.getFavoriteLiveIds(this)
        val filtrados = baseList.filter { favoritos.contains(it.streamId.toString()) }
        canalAdapter.updateData(filtrados)
    }

    /**
     * On API 30+ the bars are hidden through the insets controller and come back briefly on a
     * swipe; older versions use the deprecated sticky immersive flags. It runs from onResume, so
     * it is applied again after every return to the foreground.
     */
    private fun hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.let { c ->
                c.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
                c.systemBarsBehavior = WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        // The screen stays awake for the life of the activity, and onDestroy clears the flag.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        playerView = findViewById(R.id.player_view)
        progressBar = findViewById(R.id.progress_bar)
        channelListOverlay = findViewById(R.id.channel_list_overlay)
        recyclerCategorias = findViewById(R.id.recycler_categorias_player)
        recyclerCanais = findViewById(R.id.recycler_canais_player)

        primaryUrl = intent.getStringExtra(EXTRA_PRIMARY_URL)
        fallbackUrl = intent.getStringExtra(EXTRA_FALLBACK_URL)
        setupInfobarFromIntent()

        // Without a URL the activity finishes before setupChannelListOverlay runs, so the overlay
        // adapters stay unset.
        if (primaryUrl.isNullOrBlank()) {
            Toast.makeText(this, "Erro: URL do canal não encontrada.", Toast.LENGTH_LONG).show()
            finish()
            return
        }
        setupChannelListOverlay()
    }

    /**
     * Above API 23 the player lives from onStart to onStop, so onResume finds it non-null and does
     * not build a second one. On API 23 and below it lives from onResume to onPause.
     */
    override fun onStart() { super.onStart(); if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) initializePlayer() }
    override fun onResume() { super.onResume(); hideSystemUi(); if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M || player == null) initializePlayer() }
    override fun onPause() { super.onPause(); if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) releasePlayer() }
    override fun onStop() { super.onStop(); if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) releasePlayer() }
    override fun onDestroy() {
        super.onDestroy()
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    /**
     * The load control keeps 4 s to 8 s buffered, starts playback after 1.5 s and restarts after
     * 2.5 s following a rebuffer. The fallback and retry state is reset so each new player starts
     * with a full retry budget.
     */
    private fun initializePlayer() {
        if (primaryUrl == null) return
        player = ExoPlayer.Builder(this)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setBufferDurationsMs(4_000, 8_000, 1_500, 2_500)
                    .build()
            ).build()
            .also { p ->
                p.addListener(playerListener)
                p.playWhenReady = playWhenReady
                // This reapplies the position saved by releasePlayer, which is 0 on the first
                // start.
                p.seekTo(playbackPosition)
            }
        playerView.player = player
        isFallbackAttempted = false
        retryCount = 0
        primaryUrl?.let { prepareAndPlay(it) }
    }

    /**
     * Hides the error icon, shows the spinner and records the URL as primaryUrl before building
     * the source. Cross-protocol redirects are allowed, so an http to https redirect is followed.
     */
    fun prepareAndPlay(urlToPlay: String) {
        findViewById<View>(android.R.id.icon)?.visibility = View.GONE
        progressBar.visibility = View.VISIBLE
        primaryUrl = urlToPlay

        val httpDataSourceFactory = DefaultHttpDataSource.Factory()
            .setAllowCrossProtocolRedirects(true)
            .run {
                // For example, the first attempt has retryCount 0 and gets 10000 ms; after
                // onPlayerError raises it to 1, the retry gets 5000 ms for both connect and read.
                val timeoutMs = if (retryCount == 0) 10_000 else 5_000
                setConnectTimeoutMs(timeoutMs).setReadTimeoutMs(timeoutMs)
            }
        // If the URI cannot be parsed, the user sees a toast and the activity finishes instead of
        // playing.
        val mediaItem = try {
            MediaItem.fromUri(Uri.parse(urlToPlay))
        } catch (e: Exception) {
            Toast.makeText(this, "URL do stream é inválida.", Toast.LENGTH_LONG).show()
            progressBar.visibility = View.GONE
            finish()
            LiveRecovery.attach(this, urlToPlay, null)
            return
        }
        // The match ignores case, so ".../55.M3U8" gets an HLS source. Every other URL, ".ts" or
        // not, gets a progressive source.
        val mediaSource = when {
            urlToPlay.lowercase().endsWith(".m3u8") ->
                HlsMediaSource.Factory(httpDataSourceFactory).createMediaSource(mediaItem)
            urlToPlay.lowercase().endsWith(".ts") ->
                ProgressiveMediaSource.Factory(httpDataSourceFactory).createMediaSource(mediaItem)
            else ->
                ProgressiveMediaSource.Factory(httpDataSourceFactory).createMediaSource(mediaItem)
        }
        // The safe calls make this a no-op when the player has already been released, for example
        // when a delayed retry fires after onStop.
        player?.setMediaSource(mediaSource)
        player?.prepare()
        // LiveRecovery is attached with the URL on every prepare, and releasePlayer detaches it.
        LiveRecovery.attach(this, urlToPlay, null)
    }

    /**
     * One shared listener instance, added in initializePlayer and removed in releasePlayer.
     */
    private val playerListener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: @Player.State Int) {
            when (playbackState) {
                Player.STATE_BUFFERING -> progressBar.visibility = View.VISIBLE
                // Reaching READY resets retryCount, so a later failure gets the full two retries
                // again, and it shows the info bar.
                Player.STATE_READY -> { progressBar.visibility = View.GONE; retryCount = 0; findViewById<View>(android.R.id.icon)?.visibility = View.GONE; showInfobarFor10Seconds() }
            }
        }
        override fun onPlayerError(error: PlaybackException) {
            // When LiveRecovery reports the error as handled, no retry or error icon follows.
            if (LiveRecovery.error(this@PlayerActivity, error)) return
            player?.stop()
            // Trace: the first error moves retryCount from 0 to 1 and posts a retry 2000 ms later.
            // The second moves it to 2 and retries at once. The third fails the check and shows
            // the error icon.
            if (retryCount < maxRetries) {
                retryCount++
                val url = primaryUrl
                if (url != null) {
                    // First retry waits briefly, later ones start right away
                    if (retryCount == 1) playerView.postDelayed(ConnectionRetryRunnable(this@PlayerActivity, url), 2000) else prepareAndPlay(url)
                    return
                }
            }
            findViewById<View>(android.R.id.icon)?.visibility = View.VISIBLE
            progressBar.visibility = View.GONE
        }
        fun onSeekProcessed() {}
    }

    /**
     * The delayed retry holds the URL captured when the error occurred and replays it through
     * prepareAndPlay.
     */
    private class ConnectionRetryRunnable(
        private val activity: PlayerActivity,
        private val url: String
    ) : Runnable {
        override fun run() {
            activity.prepareAndPlay(url)
        }
    }

    /**
     * Saves the position and playWhenReady before releasing so the next initializePlayer resumes
     * them, then nulls the player so onResume's null check builds a new one.
     */
    private fun releasePlayer() {
        LiveRecovery.detach(this)
        player?.let { p ->
            playbackPosition = p.currentPosition
            playWhenReady = p.playWhenReady
            p.removeListener(playerListener)
            p.release()
        }
        player = null
    }

    private fun reproduzirNovoCanal(canal: LiveStream) {
        // The current channel is stopped before any PIN prompt, so it does not keep playing behind
        // the dialog; a wrong PIN opens it again from primaryUrl.
        player?.stop()
        player?.clearMediaItems()
        // The channel name alone decides whether the PIN prompt is shown; the channel starts only
        // when the callback reports a correct PIN.
        if (PinProtector.canalEhAdulto(canal.name)) {
            PinProtector.solicitarPin(this) { pinCorreto ->
                if (pinCorreto) iniciarReproducaoDoCanal(canal)
                else { Toast.makeText(this, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show(); primaryUrl?.let { prepareAndPlay(it) } }
            }
        } else iniciarReproducaoDoCanal(canal)
    }

    private fun iniciarReproducaoDoCanal(canal: LiveStream) {
        val prefs = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val username = prefs.getString("username", ""); val password = prefs.getString("password", ""); val baseUrl = prefs.getString("baseUrl", "")
        if (username.isNullOrEmpty() || password.isNullOrEmpty() || baseUrl.isNullOrEmpty()) {
            Toast.makeText(this, "Erro nos dados do usuário ou URL.", Toast.LENGTH_LONG).show(); return
        }
        val uri = Uri.parse(baseUrl)
        // A baseUrl with no scheme falls back to http.
        val scheme = uri.scheme ?: "http"
        val authority = uri.authority ?: ""
        val primaryUrlM3u8 = "$scheme://$authority/live/$username/$password/${canal.streamId}.m3u8"
        val fallbackUrlM3u8 = "$scheme://$authority/live/$username/$password/${canal.streamId}.m3u8"
        primaryUrl = primaryUrlM3u8
        fallbackUrl = fallbackUrlM3u8
        isFallbackAttempted = false
        retryCount = 0
        prepareAndPlay(primaryUrlM3u8)
    }

    /**
     * Reads the cached channel and category lists from AppStorage. If either is empty it returns
     * early, leaving both adapters unset, which dispatchKeyEvent checks for.
     */
    private fun setupChannelListOverlay() {
        val canais = AppStorage.canais ?: emptyList()
        val categorias = AppStorage.categorias?.toList() ?: emptyList()
        if (canais.isEmpty() || categorias.isEmpty()) return
        val displayCategories = mutableListOf<Categorizable>(object : Categorizable { override val categoryId: String = FAVORITOS_ID; override val categoryName: String = FAVORITOS_NOME })
        categorias.forEach { c ->
            when (c) {
                is Categorizable -> displayCategories.add(c)
                // Categories that don't implement Categorizable are read by reflection
                else -> try {
                    // Fields are looked up by name. A missing field throws, and that category is
                    // skipped without notice; null values become empty strings.
                    val idF = c.javaClass.getDeclaredField("categoryId"); idF.isAccessible = true; val id = idF.get(c)?.toString() ?: ""
                    val nmF = c.javaClass.getDeclaredField("categoryName"); nmF.isAccessible = true; val nm = nmF.get(c)?.toString() ?: ""
                    displayCategories.add(object : Categorizable { override val categoryId: String = id; override val categoryName: String = nm })
                } catch (_: Exception) { }
            }
        }
        // Favoritos is recognised by id "-1" or by its name ignoring case; any other category
        // filters the channels by an equal categoryId.
        categoriaAdapter = CategoriaAdapter(
            displayCategories,
            { cat ->
                if (cat.categoryId == FAVORITOS_ID || cat.categoryName.equals(FAVORITOS_NOME, ignoreCase = true)) { mostrandoFavoritos = true; aplicarFiltroFavoritos(canais) }
                else { mostrandoFavoritos = false; val filtrados = canais.filter { it.categoryId == cat.categoryId }; canalAdapter.updateData(filtrados) }
            }
        )
        recyclerCategorias.layoutManager = LinearLayoutManager(this)
        recyclerCategorias.adapter = categoriaAdapter
        // The channel list stays empty until a category is chosen. A click closes the overlay and
        // gives focus back to the player before switching channels, and the two-argument callback
        // re-filters only while favourites are shown.
        canalAdapter = CanalAdapter(
            emptyList(),
            { canal -> channelListOverlay.visibility = View.GONE; playerView.requestFocus(); reproduzirNovoCanal(canal) },
            { _, _ -> if (mostrandoFavoritos) aplicarFiltroFavoritos(canais) }
        )
        recyclerCanais.layoutManager = LinearLayoutManager(this)
        recyclerCanais.adapter = canalAdapter
    }

    /**
     * Each extra is applied only when both its view and the extra exist. The titles are marked
     * selected, which TextView needs for marquee scrolling, and the logo shows the placeholder
     * while loading and on error.
     */
    private fun setupInfobarFromIntent() {
        val infoBar: View? = findViewById(R.id.channel_info_bar)
        infoBar?.findViewById<TextView>(R.id.txtNomeCanal)?.let { txt -> intent.getStringExtra("extra_channel_name")?.let { txt.text = it } }
        infoBar?.findViewById<TextView>(R.id.txtEpgAgoraPlayer)?.let { txt -> intent.getStringExtra("extra_epg_now_time")?.let { txt.text = it } }
        infoBar?.findViewById<TextView>(R.id.txtEpgAgora)?.let { txt -> intent.getStringExtra("extra_epg_now_title")?.let { txt.text = it; txt.isSelected = true } }
        infoBar?.findViewById<TextView>(R.id.txtEpgProximoPlayer)?.let { txt -> intent.getStringExtra("extra_epg_next_time")?.let { txt.text = it } }
        infoBar?.findViewById<TextView>(R.id.txtEpgProximo)?.let { txt -> intent.getStringExtra("extra_epg_next_title")?.let { txt.text = it; txt.isSelected = true } }
        infoBar?.findViewById<ImageView>(R.id.imgLogoCanal)?.let { img -> intent.getStringExtra("extra_channel_icon")?.let { Glide.with(this).load(it).placeholder(R.drawable.logo_placeholder).error(R.drawable.logo_placeholder).into(img) } }
    }

    /**
     * Cancelling the running animation first lets a new READY restart the countdown. The bar
     * returns to full opacity and fades to 0 over 250 ms after 10 s, but its visibility stays
     * VISIBLE.
     */
    fun showInfobarFor10Seconds() {
        val infoBar: View? = findViewById(R.id.channel_info_bar)
        infoBar?.let {
            it.animate().cancel()
            it.alpha = 1f
            it.visibility = View.VISIBLE
            it.animate().alpha(0f).setStartDelay(10_000).setDuration(250).start()
            WeatherPanel.show(it)
        }
    }

    /**
     * Only ACTION_DOWN is handled. With the overlay open, right moves from categories to channels
     * and then closes the overlay; left moves from channels to categories and otherwise closes it;
     * back closes it. With the overlay closed, left opens it with focus on the categories, and
     * every other key goes to the default dispatch.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (channelListOverlay.visibility == View.VISIBLE && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_DPAD_RIGHT -> return when {
                    recyclerCategorias.hasFocus() -> { recyclerCanais.requestFocus(); true }
                    recyclerCanais.hasFocus() -> { channelListOverlay.visibility = View.GONE; playerView.requestFocus(); true }
                    else -> super.dispatchKeyEvent(event)
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> return when {
                    recyclerCanais.hasFocus() -> { recyclerCategorias.requestFocus(); true }
                    else -> { channelListOverlay.visibility = View.GONE; playerView.requestFocus(); true }
                }
                KeyEvent.KEYCODE_BACK -> { channelListOverlay.visibility = View.GONE; playerView.requestFocus(); return true }
            }
        } else if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            channelListOverlay.visibility = View.VISIBLE
            recyclerCategorias.requestFocus()
            // canalAdapter is unset when setupChannelListOverlay found no channels or categories.
            if (::canalAdapter.isInitialized && canalAdapter.itemCount == 0) canalAdapter.updateData(emptyList())
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}
