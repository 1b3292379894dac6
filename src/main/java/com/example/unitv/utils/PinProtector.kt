/*
 * Guards adult channels behind a four-digit parental PIN, kept with a failed-attempt counter and a
 * lock-until time in private SharedPreferences. canalEhAdulto flags a channel name by normalizing
 * it and matching keywords as whole words. solicitarPin shows a dialog whose OK button compares
 * the typed value with getPin, counts each failure, and after MAX_ATTEMPTS failures blocks entry
 * for LOCK_MILLIS. A correct PIN or setPin clears both counter and lock, and callers learn the
 * outcome only through the callback.
 */
package com.example.unitv.utils

import android.content.Context
import android.text.InputFilter
import android.text.InputType
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.edit
import java.text.Normalizer
import java.util.Locale

object PinProtector {

    private const val PREFS = "parental_pin_prefs"
    private const val KEY_PIN = "parental_pin_value"
    private const val KEY_ATTEMPTS = "parental_pin_attempts"
    private const val KEY_LOCK_UNTIL = "parental_pin_lock_until"

    private const val DEFAULT_PIN = "9999"
    private const val MAX_ATTEMPTS = 5
    /**
     * 2 * 60 * 1000 = 120000 ms, i.e. two minutes.
     */
    private const val LOCK_MILLIS = 2 * 60 * 1000L

    /**
     * Falls back to the default when no PIN has been saved or the stored value is null.
     */
    fun getPin(context: Context): String =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getString(KEY_PIN, DEFAULT_PIN) ?: DEFAULT_PIN

    fun setPin(context: Context, newPin: String): Boolean {
        // Only exactly four digit characters are accepted; a rejected value leaves the current PIN
        // and the stored counters untouched.
        if (newPin.length != 4 || newPin.any { !it.isDigit() }) return false
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
            putString(KEY_PIN, newPin)
        }
        resetAttempts(context)
        return true
    }

    // =========================
    // Lista local
    // =========================
    private val palavrasAdulto = listOf(
        "18+","18 anos","adult","XXX OnlyFans","OF",
        "adulto","adultos","amador","anal","babes",
        "bdsm","boquete","bunda","bunduda",
        "cam boy","camgirl","dominatrix",
        "erotic","erotico","erótico","fetish",
        "gay","girls","gostosa","gostoso",
        "hardcore","hentai","hot",
        "lésbica","lésbico",
        "masturba","masturbando","masturbação",
        "mature","milf",
        "nua","nu","nude","nud",
        "onlyfans","oral","orgasmo",
        "peit","peitos","pelada","pelado","penis",
        "playboy","porn","porno","pornô",
        "putaria","pênis","rabo",
        "safada","safado",
        "sex","sexo","sexo ao vivo",
        "strip","striptease","swing",
        "teen","transa","trio","vagina","webcam",
        "xxx","sextreme")

    // Normaliza (remove acento, baixa caixa)
    private fun normalize(s: String): String {
        val n = Normalizer.normalize(s, Normalizer.Form.NFD)
        // NFD splits accented letters into a base letter plus combining marks, which this regex
        // strips, so "Erótico" becomes "erotico".
        return n.replace("\\p{InCombiningDiacriticalMarks}+".toRegex(), "")
            .lowercase(Locale.getDefault())
    }

    // Palavras normalizadas
    private val palavrasAdultoNorm: List<String> by lazy {
        palavrasAdulto.map { normalize(it) }
    }

    // Casa a chave como palavra inteira, delimitada por início/fim ou caractere não alfanumérico
    private fun containsAsWordish(textNorm: String, keyNorm: String): Boolean {
        // The key must sit between the start or end of the text or a character outside a-z0-9:
        // "nu" matches "canal nu tv" but not "nudez"; Regex.escape keeps entries like "18+"
        // literal.
        val pattern = ("(^|[^a-z0-9])" + Regex.escape(keyNorm) + "([^a-z0-9]|$)")
            .toRegex(RegexOption.IGNORE_CASE)
        return pattern.containsMatchIn(textNorm)
    }

    // Verifica se o canal é adulto (normaliza nome + usa normalizadas + boundary)
    fun canalEhAdulto(nome: String): Boolean {
        if (nome.isBlank()) return false
        val canal = normalize(nome)
        return palavrasAdultoNorm.any { pal -> containsAsWordish(canal, pal) }
    }

    // =========================
    // Diálogo/fluxo
    // =========================
    fun solicitarPin(context: Context, callback: (Boolean) -> Unit) {
        if (isLocked(context)) {
            val faltaMs = lockRemaining(context)
            // Seconds are rounded down with a floor of 1, so 500 ms left still reads as 1s.
            Toast.makeText(context, "Tente novamente em ${maxOf(1L, faltaMs / 1000)}s.", Toast.LENGTH_SHORT).show()
            callback(false); return
        }

        val input = EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
            filters = arrayOf(InputFilter.LengthFilter(4))
            imeOptions = EditorInfo.IME_ACTION_DONE
            setSingleLine(true)
            hint = "PIN (4 dígitos)"
        }
        val container = FrameLayout(context).apply {
            // 16 dp in pixels; at density 2.0 this is 32 px.
            val pad = (16 * context.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, 0)
            addView(input, FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ))
        }

        // Not cancelable, so the dialog closes only through OK or Cancelar, both of which report
        // to the callback.
        val dialog = AlertDialog.Builder(context)
            .setTitle("PIN de Acesso")
            .setMessage("Digite o PIN para acessar conteúdo adulto:")
            .setView(container)
            .setCancelable(false)
            .setPositiveButton("OK", null)
            .setNegativeButton("Cancelar") { d, _ -> d.dismiss(); callback(false) }
            .create()

        // The OK listener is set after show because getButton has the button only then, and
        // replacing the builder's null listener stops AlertDialog from dismissing on every click.
        dialog.setOnShowListener {
            input.requestFocus()
            val okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            okBtn.setOnClickListener {
                val typed = input.text?.toString()?.trim().orEmpty()
                if (checkPin(context, typed)) {
                    resetAttempts(context)
                    dialog.dismiss(); callback(true)
                } else {
                    // A wrong PIN below the limit keeps the dialog open and invokes no callback;
                    // only the failure that triggers the lock closes it with false.
                    registerFailedAttempt(context)
                    input.text?.clear()
                    Toast.makeText(context, "PIN incorreto.", Toast.LENGTH_SHORT).show()
                    // apply updates the in-memory preferences at once, so the lock just written is
                    // already visible.
                    if (isLocked(context)) {
                        dialog.dismiss()
                        Toast.makeText(context, "Bloqueado por muitas tentativas.", Toast.LENGTH_SHORT).show()
                        callback(false)
                    }
                }
            }
        }
        dialog.show()
    }

    // =========================
    // Helpers
    // =========================
    private fun checkPin(context: Context, typed: String) = typed == getPin(context)

    private fun registerFailedAttempt(context: Context) {
        val sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val attempts = sp.getInt(KEY_ATTEMPTS, 0) + 1
        val edit = sp.edit().putInt(KEY_ATTEMPTS, attempts)
        // On the fifth failure the counter restarts at 0 together with the lock, so after it
        // expires another five tries are allowed.
        if (attempts >= MAX_ATTEMPTS) {
            edit.putLong(KEY_LOCK_UNTIL, System.currentTimeMillis() + LOCK_MILLIS)
            edit.putInt(KEY_ATTEMPTS, 0)
        }
        edit.apply()
    }

    /**
     * A lock-until of 0 makes lockRemaining negative, which isLocked reads as unlocked.
     */
    private fun resetAttempts(context: Context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit {
            putInt(KEY_ATTEMPTS, 0)
                .putLong(KEY_LOCK_UNTIL, 0L)
        }
    }

    private fun isLocked(context: Context): Boolean =
        lockRemaining(context) > 0L

    /**
     * With no lock stored this is 0 minus now, a negative value.
     */
    private fun lockRemaining(context: Context): Long =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .getLong(KEY_LOCK_UNTIL, 0L) - System.currentTimeMillis()
}
