/*
 * Drives one ExoPlayer bound to a PlayerView for live channel playback. playChannel builds the
 * stream URL from a base URL, credentials and stream id. It records that URL as currentPrimaryUrl,
 * then hands it to reproduzirStream, which installs a fresh listener and registers with
 * LiveRecovery. An error gets one retry, posted on the view after a delay, before the maintenance
 * icon and the error hook fire. currentPrimaryUrl lets late callbacks from a channel already left
 * be ignored. release nulls the player, after which the player-backed calls do nothing.
 */
package com.example.unitv

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import android.util.Log
import android.view.View
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.ui.PlayerView
import com.example.unitv.models.LiveStream
import com.example.unitv.recovery.LiveRecovery

class PlayerManager(private val context: Context, private val playerView: PlayerView) {

    /**
     * Identifies the channel last chosen. Listeners and queued retries compare their own URL
     * against it and drop events from an earlier stream.
     */
    internal var currentPrimaryUrl: String? = null
    /**
     * Retries spent on the current stream. playChannel and STATE_READY reset it to 0, and
     * onPlayerError allows only one.
     */
    private var retryCount = 0
    private var isFallbackAttempted = false
    /**
     * A retry posted on the view's queue that has not run yet. It is kept so removeCallbacks can
     * drop it when the channel changes or on release.
     */
    internal var pendingRetry: Runnable? = null
    /**
     * The listener added by the last open. It is held so it can be removed before the next one is
     * added, so listeners do not stack up.
     */
    private var streamListener: Player.Listener? = null
    private var openStartMs = 0L
    private var firstFrameLogged = false
    var onPlaybackReady: (() -> Unit)? = null
    var onPlaybackError: ((String) -> Unit)? = null

    private var player: ExoPlayer? = null

    init {
        player = ExoPlayer.Builder(context).build().apply {
            playerView.player = this
        }
    }

    /**
     * Delayed reopen of one stream. It clears pendingRetry first, because it is already running
     * and cannot be removed. It then reopens only if the user is still on that channel.
     */
    private class RetryRunnable(
        private val manager: PlayerManager,
        private val primaryUrl: String,
        private val fallbackUrl: String
    ) : Runnable {
        override fun run() {
            manager.pendingRetry = null
            if (manager.currentPrimaryUrl == primaryUrl) {
                manager.reproduzirStream(primaryUrl, fallbackUrl)
            }
        }
    }

    private fun cancelPendingRetry() {
        pendingRetry?.let { playerView.removeCallbacks(it) }
        pendingRetry = null
    }

    private fun detachStreamListener() {
        cancelPendingRetry()
        streamListener?.let { player?.removeListener(it) }
        streamListener = null
    }

    // Not internal: LiveRecovery reopens the stream by reflection under this exact JVM name, and
    // an internal fun is compiled as reproduzirStream$<module>.
    fun reproduzirStream(primaryUrl: String, fallbackUrl: String) {
        openStartMs = SystemClock.elapsedRealtime()
        firstFrameLogged = false
        Log.i("EDLMedia3", "OPEN_CHANNEL")
        // A retry re-enters here with the same URL, so the previous listener and any queued retry
        // must go before a new listener is added.
        detachStreamListener()
        val dataSourceFactory = DefaultHttpDataSource.Factory()
        val mediaItem = MediaItem.fromUri(Uri.parse(primaryUrl))

        val mediaSource = DefaultMediaSourceFactory(dataSourceFactory)
            .createMediaSource(mediaItem)
        player?.apply {
            setMediaSource(mediaSource)
            prepare()
            playWhenReady = true

            val listener = object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) {
                    if (playbackState == Player.STATE_READY && currentPrimaryUrl == primaryUrl) {
                        retryCount = 0
                        setMaintenanceVisible(false)
                        onPlaybackReady?.invoke()
                    }
                }

                override fun onPlayerError(error: PlaybackException) {
                    // LiveRecovery.error gets the first say on each error; when it returns true,
                    // none of the retry logic below runs.
                    if (LiveRecovery.error(this@PlayerManager, error)) return
                    super.onPlayerError(error)
                    if (currentPrimaryUrl != primaryUrl) return
                    player?.removeListener(this)
                    // With retryCount 0, the first error sets it to 1 and posts a reopen after
                    // 1000 ms. A second error before READY finds 1, skips this block and shows
                    // maintenance.
                    if (retryCount < 1) {
                        retryCount++
                        val delayMs = 1000L
                        val retryRunnable = RetryRunnable(this@PlayerManager, primaryUrl, fallbackUrl)
                        pendingRetry = retryRunnable
                        playerView.postDelayed(retryRunnable, delayMs)
                        return
                    }
                    setMaintenanceVisible(true)
                    onPlaybackError?.invoke("Canal temporariamente indisponivel.")
                }

                override fun onRenderedFirstFrame() {
                    recordFirstFrame()
                }

                fun onSeekProcessed() = Unit
            }
            streamListener = listener
            addListener(listener)
        }

        LiveRecovery.attach(this, primaryUrl, fallbackUrl)
    }

    private fun setMaintenanceVisible(visible: Boolean) {
        // The icon is looked up among the parent's children by android.R.id.icon. With no View
        // parent, or no such child, nothing changes.
        val container = playerView.parent as? View ?: return
        container.findViewById<View>(android.R.id.icon)?.visibility =
            if (visible) View.VISIBLE else View.GONE
    }

    fun play() {
        player?.play()
    }

    fun pause() {
        player?.pause()
    }

    fun playChannel(canal: LiveStream, user: String, pass: String, baseUrl: String) {
        LiveRecovery.detach(this)
        detachStreamListener()
        player?.apply {
            stop()
            clearMediaItems()
        }
        retryCount = 0
        isFallbackAttempted = false
        cancelPendingRetry()
        setMaintenanceVisible(false)

        val baseUri = Uri.parse(baseUrl)
        // Any path on baseUrl is dropped. A missing scheme becomes http, and a missing authority
        // leaves the host empty.
        val scheme = baseUri.scheme ?: "http"
        val authority = baseUri.authority ?: ""

        val primaryUrl = "$scheme://$authority/live/$user/$pass/${canal.streamId}.ts"

        val fallbackUrl = "$scheme://$authority/live/$user/$pass/${canal.streamId}.ts"

        currentPrimaryUrl = primaryUrl

        reproduzirStream(primaryUrl, fallbackUrl)
    }

    fun recordFirstFrame() {
        if (!firstFrameLogged) {
            firstFrameLogged = true
            Log.i("EDLMedia3", "FIRST_FRAME_MS=" + (SystemClock.elapsedRealtime() - openStartMs))
        }
    }

    /**
     * Recovery and the listener are detached before release, so no callback or queued retry
     * reaches the released player.
     */
    fun release() {
        LiveRecovery.detach(this)
        detachStreamListener()
        player?.release()
        player = null
    }
}
