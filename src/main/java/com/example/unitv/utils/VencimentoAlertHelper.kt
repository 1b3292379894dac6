/*
 * Shows a subscription expiry date in a TextView and, when that date is today or tomorrow, fetches
 * alert settings from a JSON endpoint and opens a non-cancelable dialog. verificarEExibirAlerta
 * computes the day difference, then in a main-thread coroutine calls obterAlertaStatus; the texts
 * it returns fill mensagemHoje and mensagemDias, which mostrarAlertaVencimento reads right after,
 * using built-in texts as fallback.
 */
package com.example.unitv.utils

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import com.example.unitv.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET

class VencimentoAlertHelper(private val context: Context) {

    private var mensagemHoje: String? = null
    private var mensagemDias: String? = null

    fun verificarEExibirAlerta(timestampExp: Long?, txtVencimento: TextView) {
        if (timestampExp == null) {
            txtVencimento.text = "Vencimento: N/A"
            return
        }

        // The timestamp is in seconds.
        val dataVencimento = Date(timestampExp * 1000L)
        val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
        txtVencimento.text = "Vencimento: ${sdf.format(dataVencimento)}"

        // Zerar horas para comparar apenas a data
        fun Calendar.zerarHora(): Calendar {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            return this
        }

        // Both dates are truncated to local midnight: expiry tomorrow at 23:00 gives 1, earlier
        // today gives 0, and past dates go negative and raise no alert.
        val hoje = Calendar.getInstance().zerarHora()
        val vencimento = Calendar.getInstance().apply { time = dataVencimento }.zerarHora()

        val diffMillis = vencimento.timeInMillis - hoje.timeInMillis
        val diasRestantes = (diffMillis / (1000 * 60 * 60 * 24)).toInt()

        if (diasRestantes in 0..1) {
            // Retrofit's suspend call runs the request off the main thread, so the dialog can be
            // shown directly afterwards.
            CoroutineScope(Dispatchers.Main).launch {
                val status = obterAlertaStatus()
                if (status != null && status.alerta_vencimento_ativo) {
                    mensagemHoje = status.mensagem_vencimento_hoje ?: "Sua assinatura vence hoje!"
                    mensagemDias = status.mensagem_vencimento_dias ?: "Sua assinatura vence em %d dia(s)!"

                    // Exibe o aviso
                    mostrarAlertaVencimento(diasRestantes)
                }
            }
        }
    }

    private suspend fun obterAlertaStatus(): AlertaStatusResponse? {
        return try {
            val resp = api.getAlertaStatus()
            // Non-2xx responses and any exception both yield null, which suppresses the alert.
            if (resp.isSuccessful) resp.body() else null
        } catch (e: Exception) {
            null
        }
    }

    private fun mostrarAlertaVencimento(diasRestantes: Int) {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_vencimento, null)
        val txtMsg = view.findViewById<TextView>(R.id.txtMensagemVencimento)
        val btnOk = view.findViewById<Button>(R.id.btnOkVencimento)

        // Define mensagem conforme regra
        val mensagem = when {
            // mensagemDias is a format string: "vence em %d dia(s)!" with 1 gives "vence em 1
            // dia(s)!".
            diasRestantes == 0 -> mensagemHoje
            else -> mensagemDias?.format(diasRestantes)
        } ?: if (diasRestantes == 0) "Sua assinatura vence hoje!" else "Sua assinatura vence em $diasRestantes dia(s)!"

        txtMsg.text = mensagem

        val dialog = AlertDialog.Builder(context)
            .setView(view)
            .setCancelable(false)
            .create()

        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        btnOk.setOnClickListener { dialog.dismiss() }

        dialog.show()
    }

    // ===== Retrofit setup =====
    private val retrofit = Retrofit.Builder()
        .baseUrl(UrlPainel.getUrl())
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    /**
     * Retrofit requires the base URL to end with a slash for the relative path to resolve.
     */
    private val api: PainelMasterApi = retrofit.create(PainelMasterApi::class.java)

    /**
     * Gson fills these by field name, so they must match the JSON keys exactly.
     */
    private data class AlertaStatusResponse(
        val alerta_vencimento_ativo: Boolean,
        val mensagem_vencimento_hoje: String?,
        val mensagem_vencimento_dias: String?
    )

    private interface PainelMasterApi {
        @GET("alerta_status.json")
        suspend fun getAlertaStatus(): Response<AlertaStatusResponse>
    }
}
