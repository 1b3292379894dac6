package com.example.unitv

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start: launches the manifest's launcher activity, runs the app for unitv.start.seconds of
 * its time, then prints the activity shown with its visible texts and saves target/start.png.
 * Run by start.sh (not part of the test run).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val host = Host()
        host.launch(host.app.packageManager.getLaunchIntentForPackage(host.app.packageName)!!)
        host.run(System.getProperty("unitv.start.seconds", "15").toLong() * 1000)
        val window = host.activity.window.decorView
        val bitmap = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Tela: ${host.activity.javaClass.name}")
        host.texts().forEach { println("  $it") }
        println("Imagem: ${png.absolutePath}")
    }
}
