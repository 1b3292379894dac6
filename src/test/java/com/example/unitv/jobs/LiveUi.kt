package com.example.unitv.jobs

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.Host
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** Steps a viewer takes in the live, weather and DNS tests. */
internal class LiveUi(val host: Host) {
    fun all(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { all(g.getChildAt(it)) } } ?: emptyList())
    fun names(list: RecyclerView) = (0 until list.childCount).map { host.texts(list.getChildAt(it)).first() }
    fun click(list: RecyclerView, name: String) {
        (0 until list.childCount).map(list::getChildAt).first { host.texts(it).firstOrNull() == name }.performClick()
        host.run(500)
    }
    fun key(a: Activity, code: Int) {
        for (action in listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP)) a.dispatchKeyEvent(KeyEvent(action, code))
        host.run(300)
    }
    fun uri(v: PlayerView) = v.player?.currentMediaItem?.localConfiguration?.uri?.toString() ?: ""
    /** Types [pin] in the PIN dialog shown last and presses OK. */
    fun pin(pin: String): AlertDialog = (ShadowDialog.getLatestDialog() as AlertDialog).apply {
        all(window!!.decorView).filterIsInstance<EditText>().single().setText(pin)
        getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        host.run(300)
    }
    /** Shows the window to its views as the window manager does on a device (Robolectric leaves it GONE). */
    fun appVisible(a: Activity) {
        ReflectionHelpers.callInstanceMethod<Any>(a.window.decorView.parent, "dispatchAppVisibility", ClassParameter(Boolean::class.javaPrimitiveType, true))
    }
    fun states(p: Player) = mutableListOf<Int>().also { l ->
        p.addListener(object : Player.Listener { override fun onPlaybackStateChanged(state: Int) { l += state } })
    }
    /** The stream ended and played again. */
    fun reopened(s: List<Int>) = Player.STATE_ENDED in s && s.lastIndexOf(Player.STATE_READY) > s.indexOf(Player.STATE_ENDED)
}
