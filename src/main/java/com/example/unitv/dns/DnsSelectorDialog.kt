/*
 * Shows a dialog of four DNS choices as a vertical group of radio buttons and, on Aplicar, hands
 * the mapped DNS value to onDnsSelected. The shown label and the value behind it are linked twice:
 * each button's id is its index in dnsOptions, and dnsMap turns that label into a value. The saved
 * value is read twice, once to pre-check a button and again at click time to decide whether
 * anything changed.
 */
package com.example.unitv.dns

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.util.Log
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

/**
 * Shows the DNS choices as radio buttons, checked from the value saved under prefDnsKey.
 * onDnsSelected runs only when the choice differs from the saved value, and saves it.
 */
class DnsSelectorDialog(
    private val context: Context,
    private val prefs: SharedPreferences,
    private val prefDnsKey: String = "selected_dns",
    private val dnsNoneValue: String = "none",
    private val onDnsSelected: (String) -> Unit
) {

    private val TAG = "DnsSelectorDialog"

    private val dnsOptions = listOf(
        "Desativar VPN",
        "Google DNS (8.8.8.8)",
        "Cloudflare (1.1.1.1)",
        "OpenDNS (208.67.222.222)"
    )

    /**
     * The values are distinct, so at most one button can match the saved value.
     */
    private val dnsMap = mapOf(
        "Desativar VPN" to dnsNoneValue,
        "Google DNS (8.8.8.8)" to "8.8.8.8",
        "Cloudflare (1.1.1.1)" to "1.1.1.1",
        "OpenDNS (208.67.222.222)" to "208.67.222.222"
    )

    fun show() {
        val builder = AlertDialog.Builder(context)
        builder.setTitle("Escolha o DNS")

        val radioGroup = RadioGroup(context).apply {
            orientation = RadioGroup.VERTICAL
            setPadding(32, 32, 32, 32)
        }

        // With nothing saved this falls back to dnsNoneValue, so the first showing checks
        // "Desativar VPN".
        val currentDns = prefs.getString(prefDnsKey, dnsNoneValue)
        Log.d(TAG, "DNS atual salvo: $currentDns")

        dnsOptions.forEachIndexed { index, label ->
            val radioButton = RadioButton(context).apply {
                text = label
                // Ids run 0 to 3, which keeps them apart from the -1 that checkedRadioButtonId
                // returns when nothing is checked.
                id = index
                textSize = 18f
                setPadding(16, 16, 16, 16)
                setTextColor(Color.BLACK)

                isFocusable = true
                isFocusableInTouchMode = true

                // Para TV, background que destaca o item em foco
                background = object : StateListDrawable() {
                    init {
                        addState(intArrayOf(android.R.attr.state_focused), ColorDrawable(Color.LTGRAY))
                        addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
                    }
                }

                isChecked = dnsMap[label] == currentDns
            }
            radioGroup.addView(radioButton)
        }

        builder.setView(radioGroup)

        builder.setPositiveButton("Aplicar") { _, _ ->
            val selectedId = radioGroup.checkedRadioButtonId
            // This is reached when no button is checked, for example when the saved value matched
            // no option and the user did not pick one.
            if (selectedId != -1) {
                val label = dnsOptions[selectedId]
                val dnsValue = dnsMap[label] ?: dnsNoneValue
                Log.d(TAG, "Opção clicada: $label")
                Log.d(TAG, "Valor DNS mapeado: $dnsValue")

                // This reads the preferences again instead of reusing currentDns, so the
                // comparison uses the value stored when the button is pressed.
                val currentSavedDns = prefs.getString(prefDnsKey, dnsNoneValue)
                if (dnsValue != currentSavedDns) {
                    // Not saved here: onDnsSelected reads the stored value to know whether a VPN
                    // is running, and stores the choice once the VPN is started or stopped.
                    Log.d(TAG, "DNS alterado de $currentSavedDns para $dnsValue")
                    onDnsSelected(dnsValue)
                } else {
                    Log.d(TAG, "DNS não mudou ($dnsValue), nenhuma ação necessária")
                }
            } else {
                Toast.makeText(context, "Nenhuma opção selecionada.", Toast.LENGTH_SHORT).show()
                Log.w(TAG, "Aplicar clicado sem selecionar DNS")
            }
        }

        // A null listener only closes the dialog, so nothing is saved or called.
        builder.setNegativeButton("Cancelar", null)
        builder.show()
    }
}
