package com.example.unitv

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Plays the part of Android that Robolectric leaves to the caller: creates the manifest's content
 * provider, lets the main looper run through the app's delays while its network calls run for
 * real, and starts each activity the app asks for.
 */
class Host {
    private val controllers = mutableListOf<ActivityController<out Activity>>()
    val app = RuntimeEnvironment.getApplication()

    init {
        Robolectric.setupContentProvider(PicassoProvider::class.java, "com.example.unitv.com.squareup.picasso")
    }

    /** The activity shown last. */
    val activity: Activity get() = controllers.last().get()

    fun launch(intent: Intent): Activity {
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        controllers.removeAll { it.get().isFinishing.also { finishing -> if (finishing) it.pause().stop().destroy() } }
        controllers += Robolectric.buildActivity(type, intent).setup()
        return activity
    }

    fun launch(type: Class<out Activity>): Activity = launch(Intent(app, type))

    /** Runs the app for up to [ms] of its time, in 50 ms steps, until [done] holds. */
    fun run(ms: Long, done: () -> Boolean = { false }): Boolean {
        var left = ms
        while (left > 0) {
            if (done()) return true
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
            left -= 50
            shadowOf(app).nextStartedActivity?.let { if (it.component != null) launch(it) }
        }
        return done()
    }

    /** Logs in through LoginActivity as a person would and waits for MainActivity. */
    fun signIn(user: String = "teste", pass: String = "1234"): Activity {
        val login = launch(Intent(app, com.example.unitv.activities.LoginActivity::class.java))
        login.findViewById<android.widget.EditText>(com.example.unitv.R.id.edtUser).setText(user)
        login.findViewById<android.widget.EditText>(com.example.unitv.R.id.edtPass).setText(pass)
        login.findViewById<View>(com.example.unitv.R.id.btnEntrar).performClick()
        check(run(20_000) { activity is com.example.unitv.activities.MainActivity }) { "login failed: ${texts()}" }
        run(1_000)
        return activity
    }

    /** The texts a person sees on the activity's window. */
    fun texts(root: View = activity.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString()).filter { it.isNotBlank() }
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }
}
