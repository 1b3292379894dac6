package com.example.unitv.activities

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.example.unitv.utils.UrlPainel
import java.io.File

class LogoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private val imageUrl = UrlPainel.getLogoUrl()
    private val cachedFileName = "logo_cached.png"
    private val metadataFileName = "logo_meta.txt"

    init {
        loadLogo()
    }

    private fun loadLogo() {
        val cachedFile = File(context.cacheDir, cachedFileName)
        val metadataFile = File(context.cacheDir, metadataFileName)

        // Android forbids network I/O on the main thread, so it runs here; view updates go back
        // through post, which runs them on the UI thread.
        Thread {
            try {
                val url = java.net.URL(imageUrl)
                val connection = url.openConnection() as java.net.HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000

                // Configurar headers para validação de cache
                if (metadataFile.exists()) {
                    val lines = metadataFile.readText().split("\n")
                    lines.getOrNull(0)?.let {
                        connection.setRequestProperty("If-None-Match", it)
                    }
                    lines.getOrNull(1)?.let {
                        connection.setRequestProperty("If-Modified-Since", it)
                    }
                }

                connection.connect()

                // The server sends 304 only in answer to the conditional headers above, so the
                // file cached by an earlier 200 is shown.
                if (connection.responseCode == java.net.HttpURLConnection.HTTP_NOT_MODIFIED) {
                    // Carregar imagem do cache se não foi modificada
                    post {
                        setImageBitmap(BitmapFactory.decodeFile(cachedFile.absolutePath))
                    }
                    return@Thread
                } else if (connection.responseCode == java.net.HttpURLConnection.HTTP_OK) {
                    // Salvar imagem no cache
                    val inputStream = connection.inputStream
                    // The image is saved before its headers, so metadata is written only after the
                    // copy finished without throwing. It is copied beside the cache and moved in
                    // whole, so a broken download leaves the cached image as it was.
                    val partFile = File(context.cacheDir, "$cachedFileName.part")
                    inputStream.use { input -> partFile.outputStream().use { input.copyTo(it) } }
                    partFile.renameTo(cachedFile)

                    // Salvar headers para validação futura
                    metadataFile.writeText(
                        "${connection.getHeaderField("ETag") ?: ""}\n" +
                                "${connection.getHeaderField("Last-Modified") ?: ""}"
                    )

                    // Carregar a nova imagem
                    post {
                        Glide.with(context)
                            .load(cachedFile)
                            .into(this)
                    }
                } else if (cachedFile.exists()) {
                    // Any other answer, such as 404 or 500, also shows the last cached image.
                    post {
                        setImageBitmap(BitmapFactory.decodeFile(cachedFile.absolutePath))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Fallback para cache se houver falha na rede
                if (cachedFile.exists()) {
                    // Any exception, including a 5 s timeout, shows the last cached image if one
                    // exists.
                    post {
                        setImageBitmap(BitmapFactory.decodeFile(cachedFile.absolutePath))
                    }
                }
            }
        }.start()
    }
}
