/*
 * Plays a series episode in a fullscreen landscape ExoPlayer, then lets the player move on to
 * later episodes. onCreate sets up the window and finds the PlayerView. onStart creates the player
 * once, reads the episode id and extension from the launching Intent, and builds a playlist: the
 * current episode, then either a parallel queue of ids, extensions and titles or a single next
 * episode. Each stream URL is built from the base URL and credentials stored in "UnitVPrefs".
 * WatchHistory is started with the player once it is prepared and is stopped in onStop and
 * onDestroy, and the player lives until onDestroy releases it.
 */
package com.example.unitv.activities

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import com.example.unitv.R
import com.example.unitv.details.WatchHistory

class SeriesPlayerActivity : AppCompatActivity() {

    companion object {
        // extras principais
        const val EXTRA_EP_TITLE   = "extra_ep_title"
        /**
         * Int extra; if it is missing or not positive, onStart finishes the activity.
         */
        const val EXTRA_EP_ID      = "extra_ep_id"
        /**
         * Extension accepted with or without a leading dot; "mp4" when absent.
         */
        const val EXTRA_EP_EXT     = "extra_ep_ext"

        // próximo episódio (quando não há fila)
        const val EXTRA_NEXT_EP_ID  = "extra_next_ep_id"
        /**
         * Read only when no usable queue is supplied.
         */
        const val EXTRA_NEXT_EP_EXT = "extra_next_ep_ext"

        // fila de episódios
        const val EXTRA_QUEUE_IDS    = "extra_queue_ids"
        /**
         * The ids come as an IntArray, while the extensions and titles are String ArrayLists
         * matched to the ids by index.
         */
        const val EXTRA_QUEUE_EXTS   = "extra_queue_exts"
        const val EXTRA_QUEUE_TITLES = "extra_queue_titles"
    }

    /**
     * Assigned in onCreate, so onStart and onDestroy depend on onCreate having run first.
     */
    private lateinit var playerView: PlayerView
    /**
     * Built in onStart only while null and released and cleared in onDestroy, so a stop/start
     * cycle reuses the same instance.
     */
    private var player: ExoPlayer? = null

    /** Monta URL .../series/user/pass/<id>.<ext> (ext sem ponto) */
    private fun buildEpisodeMediaItem(id: Int, extNoDot: String, title: String?): MediaItem {
        val sp = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val baseUrl = (sp.getString("baseUrl", "") ?: "").trimEnd('/') + "/"
        val user    = sp.getString("username", "") ?: ""
        val pass    = sp.getString("password", "") ?: ""
        val url = "${baseUrl}series/$user/$pass/$id.$extNoDot"

        return MediaItem.Builder()
            .setMediaId(id.toString())
            .setUri(Uri.parse(url))
            .setMediaMetadata(MediaMetadata.Builder().setTitle(title).build())
            .build()
    }

    /** Lê a posição salva do episódio. */
    private fun loadResumePosition(episodeId: Int): Long =
        getSharedPreferences("series_resume", MODE_PRIVATE).getLong("ep_$episodeId", 0L)

    private fun saveCurrentPosition() {
        WatchHistory.save(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fullscreen / paisagem
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        supportActionBar?.hide()
        @Suppress("DEPRECATION")
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        )
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // Sensor landscape lets the device turn between the two landscape orientations but never
        // to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        setContentView(R.layout.activity_series_player)
        playerView = findViewById(R.id.playerViewSeries)
        playerView.keepScreenOn = true
    }

    override fun onDestroy() {
        WatchHistory.stop(this)
        // The view is detached before the release so it never holds a released player.
        playerView.player = null
        player?.release()
        player = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The immersive flags are set again on every resume, so they still hold after returning to
        // the activity.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }

    override fun onStart() {
        super.onStart()
        // Only the first onStart builds a player, so the listener is attached exactly once.
        if (player == null) {
            player = ExoPlayer.Builder(this).build().apply {
                // Ao terminar um episódio, avança para o próximo da fila
                addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(playbackState: Int) {
                        // Acts only when playback has ended and a later item exists: it seeks to
                        // that item and resumes playing.
                        if (playbackState == Player.STATE_ENDED && hasNextMediaItem()) {
                            seekToNextMediaItem()
                            playWhenReady = true
                        }
                    }
                })
            }
        }
        playerView.player = player

        // Lê Intent
        val epTitle = intent.getStringExtra(EXTRA_EP_TITLE) ?: "Episódio"
        // -1 marks a missing extra, which the check below catches.
        val epId    = intent.getIntExtra(EXTRA_EP_ID, -1)
        val epExt   = (intent.getStringExtra(EXTRA_EP_EXT) ?: "mp4").removePrefix(".")

        // Without a valid episode id there is nothing to play, so the activity closes before any
        // items are set.
        if (epId <= 0) { finish(); return }

        // The current episode always goes in first, so playback starts with it.
        val items = mutableListOf<MediaItem>()

        // 1) Atual
        items += buildEpisodeMediaItem(epId, epExt, epTitle)

        // 2) Fila ou 3) apenas o próximo
        val queueIds    = intent.getIntArrayExtra(EXTRA_QUEUE_IDS)
        val queueExts   = intent.getStringArrayListExtra(EXTRA_QUEUE_EXTS)
        val queueTitles = intent.getStringArrayListExtra(EXTRA_QUEUE_TITLES)

        // The queue is used only when both ids and extensions are present and the ids are
        // non-empty; otherwise the single-next fallback applies.
        if (queueIds != null && queueExts != null && queueIds.isNotEmpty()) {
            // Titles are optional, so without them only ids and extensions limit the count: 4 ids,
            // 3 extensions and no titles give n = 3, and the fourth id is dropped.
            val n = minOf(queueIds.size, queueExts.size, queueTitles?.size ?: queueIds.size)
            for (i in 0 until n) {
                val id = queueIds[i]
                // A null extension entry falls back to "mp4".
                val ext = (queueExts[i] ?: "mp4").removePrefix(".")
                val title = queueTitles?.getOrNull(i) ?: "Episódio $id"
                if (id != epId) { // evita duplicação do atual
                    items += buildEpisodeMediaItem(id, ext, title)
                }
            }
        } else {
            // fallback: apenas o próximo
            val nextId  = intent.getIntExtra(EXTRA_NEXT_EP_ID, -1)
            val nextExt = intent.getStringExtra(EXTRA_NEXT_EP_EXT)?.removePrefix(".") ?: "mp4"
            // A missing or non-positive next id adds nothing, which leaves a one-item playlist.
            if (nextId > 0) {
                items += buildEpisodeMediaItem(nextId, nextExt, "Próximo episódio")
            }
        }

        player?.apply {
            // Passing true resets to the start of the first item; because onStart runs on each
            // return to the activity, the list is rebuilt every time and playback starts again
            // from the current episode's beginning.
            setMediaItems(items, true)
            prepare()
            // WatchHistory starts only after prepare and receives both this activity and the
            // player.
            WatchHistory.start(this@SeriesPlayerActivity, this, true)
        }
    }

    override fun onStop() {
        super.onStop()
        // WatchHistory is stopped before the pause; onDestroy stops it again.
        WatchHistory.stop(this)
        // Pausing rather than releasing keeps the player for the next onStart.
        player?.pause()
    }
}
