/*
 * Plays one movie fullscreen in landscape with ExoPlayer and toggles it as a favourite. onCreate
 * sets up the window and the favourite button for the id in the intent. onStart reuses or builds
 * the player, loads the URL made from the saved server and credentials, prepares it and starts
 * WatchHistory. onStop stops WatchHistory and pauses; onDestroy stops it again, detaches the view
 * and releases the player. isFavorite mirrors FavoritesManager for the button.
 */
package com.example.unitv.activities

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer
import com.example.unitv.R
import com.example.unitv.databinding.ActivityVodPlayerBinding
import com.example.unitv.details.WatchHistory
import com.example.unitv.utils.FavoritesManager

class VodPlayerActivity : AppCompatActivity() {

    private lateinit var binding: ActivityVodPlayerBinding
    private var player: ExoPlayer? = null
    private var isFavorite = false

    /** Monta URL .../movie/user/pass/<id>.<ext> (ext sem ponto) */
    private fun buildMovieMediaItem(id: Int, extNoDot: String, title: String?): MediaItem {
        val sp = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        val baseUrl = (sp.getString("baseUrl", "") ?: "").trimEnd('/') + "/"
        val user    = sp.getString("username", "") ?: ""
        val pass    = sp.getString("password", "") ?: ""
        val url = "${baseUrl}movie/$user/$pass/$id.$extNoDot"

        // WatchHistory reads the id from mediaId and the title from the metadata.
        return MediaItem.Builder()
            .setMediaId(id.toString())
            .setUri(Uri.parse(url))
            .setMediaMetadata(MediaMetadata.Builder().setTitle(title).build())
            .build()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Fullscreen / paisagem
        supportActionBar?.hide()
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        // Sensor landscape follows the device between the two landscape directions but never turns
        // to portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

        binding = ActivityVodPlayerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.playerView.keepScreenOn = true

        // A missing id gives -1 here. The favourite state is still read for it, and onStart then
        // finishes the screen.
        setupFavoriteButton(intent.getIntExtra("extra_vod_id", -1))
    }

    override fun onStart() {
        super.onStart()
        // The player survives onStop and is released only in onDestroy.
        if (player == null) player = ExoPlayer.Builder(this).build()
        binding.playerView.player = player

        val vodTitle = intent.getStringExtra("extra_vod_name") ?: "Filme"
        val vodId    = intent.getIntExtra("extra_vod_id", -1)
        // ".mp4" and "mp4" both give a single dot in the URL. A missing extension falls back to
        // mp4.
        val vodExt   = (intent.getStringExtra("extra_vod_ext") ?: "mp4").removePrefix(".")

        if (vodId <= 0) { finish(); return }

        player?.apply {
            // onStart runs again after every onStop, so the item is set anew each time, and
            // resetPosition true drops the earlier position.
            setMediaItem(buildMovieMediaItem(vodId, vodExt, vodTitle), true)
            prepare()
            // Paired with the WatchHistory.stop calls in onStop and onDestroy.
            WatchHistory.start(this@VodPlayerActivity, this, false)
        }
    }

    override fun onStop() {
        super.onStop()
        WatchHistory.stop(this)
        // Pausing keeps the player and its media, which onStart reuses when the screen returns.
        player?.pause()
    }

    override fun onDestroy() {
        WatchHistory.stop(this)
        // The view lets go of the player before release, and the null below lets a later onStart
        // build a fresh one.
        binding.playerView.player = null
        player?.release()
        player = null
        super.onDestroy()
    }

    private fun setupFavoriteButton(vodId: Int) {
        isFavorite = FavoritesManager.isFavoriteMovie(this, vodId)
        updateFavoriteButtonUi()

        binding.btnFavVod.setOnClickListener {
            if (isFavorite) {
                FavoritesManager.removeFavoriteMovie(this, vodId)
                Toast.makeText(this, "Filme removido dos favoritos.", Toast.LENGTH_SHORT).show()
            } else {
                FavoritesManager.addFavoriteMovie(this, vodId)
                Toast.makeText(this, "Filme adicionado aos favoritos.", Toast.LENGTH_SHORT).show()
            }
            // The flag is flipped locally after the store call rather than re-read, so it alone
            // drives the icon and the next click's branch.
            isFavorite = !isFavorite
            updateFavoriteButtonUi()
        }
    }

    private fun updateFavoriteButtonUi() {
        binding.btnFavVod.setImageResource(if (isFavorite) R.drawable.fav_on else R.drawable.fav_off)
        binding.btnFavVod.contentDescription = if (isFavorite) "Favorito" else "Favoritar"
    }
}
