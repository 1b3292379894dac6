/*
 * Loads a remote background image into this FrameLayout and keeps a copy in the app cache
 * directory. A worker thread makes a conditional GET based on the cached file's modification time.
 * A 200 response replaces the cache, while a 304, any other status or an exception falls back to
 * the cached file if one exists. Decoding runs on the worker thread, and only the background
 * assignment is posted to the UI thread.
 */
package com.example.unitv.activities

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import com.example.unitv.utils.UrlPainel
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

class BackgroundView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * The URL is read once per view instance, and init starts the download, so every inflation
     * makes one request.
     */
    private val imageUrl = UrlPainel.getBackgroundUrl()
    private val cacheFileName = "bg_cached.png"

    init {
        loadBackground()
    }

    private fun loadBackground() {
        val cacheFile = File(context.cacheDir, cacheFileName)

        Thread {
            try {
                val url = URL(imageUrl)
                val connection = url.openConnection() as HttpURLConnection
                // Five-second limits stop a dead server from holding the thread; a timeout lands
                // in the catch and uses the cache.
                connection.connectTimeout = 5000
                connection.readTimeout = 5000

                // Se já temos um cache, envie o If-Modified-Since
                if (cacheFile.exists()) {
                    // The cached file's modification time is when it was last written here, so the
                    // server compares against the local download time.
                    connection.ifModifiedSince = cacheFile.lastModified()
                }

                connection.connect()

                when (connection.responseCode) {
                    HttpURLConnection.HTTP_NOT_MODIFIED -> {
                        // Servidor diz que imagem não mudou
                        if (cacheFile.exists()) applyBackground(cacheFile)
                    }
                    HttpURLConnection.HTTP_OK -> {
                        // Nova imagem disponível, baixar e salvar; copied beside the cache and
                        // moved in whole, so a broken download leaves the cached image as it was.
                        val inputStream: InputStream = connection.inputStream
                        val partFile = File(context.cacheDir, "$cacheFileName.part")
                        inputStream.use { input -> FileOutputStream(partFile).use { input.copyTo(it) } }
                        partFile.renameTo(cacheFile)

                        applyBackground(cacheFile)
                    }
                    else -> {
                        if (cacheFile.exists()) applyBackground(cacheFile)
                    }
                }

            } catch (e: Exception) {
                Log.e("BackgroundView", "Erro ao carregar imagem de fundo", e)
                if (cacheFile.exists()) applyBackground(cacheFile)
            }
        }.start()
    }

    private fun applyBackground(cacheFile: File) {
        // applyBackground is called from the worker thread, so decoding stays off the UI thread
        // and only the assignment is posted.
        val bmp = BitmapFactory.decodeFile(cacheFile.absolutePath)
        val bgDrawable = BitmapDrawable(resources, bmp)

        post {
            background = bgDrawable
        }
    }
}
