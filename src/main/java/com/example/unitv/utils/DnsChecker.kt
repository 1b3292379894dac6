package com.example.unitv.utils

import android.content.SharedPreferences
import android.util.Log

import com.example.unitv.network.RetrofitClient

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DnsChecker {

    private val DNS_SERVER = UrlPainel.getUrl()

    suspend fun checkAndUpdateDns(
        sharedPreferences: SharedPreferences,
        onComplete: (String) -> Unit
    ) {
        // The work runs on Dispatchers.IO and onComplete is called inside it, so the callback runs
        // on a background thread, not the caller's.
        withContext(Dispatchers.IO) {
            val defaultDns = UrlPainel.getUrl()

            try {
                // 1️⃣ Lê a URL salva localmente
                val savedUrl = sharedPreferences.getString("baseUrl", null)

                // With nothing saved, the default URL is returned without contacting the server or
                // calling configureRetrofit.
                if (savedUrl.isNullOrEmpty()) {
                    // Se não houver nenhuma URL salva, devolve a URL padrão
                    Log.d("DnsChecker", "Nenhuma URL salva. Abortando verificação.")
                    onComplete(defaultDns)
                    return@withContext
                }

                // 2️⃣ Busca o cache de URLs no servidor
                val dnsApi = RetrofitClient.getDnsApi(defaultDns)
                val response = dnsApi.getDnsList()

                val urls = response.body()
                if (response.isSuccessful && !urls.isNullOrEmpty()) {

                    // 3️⃣ Compara se a URL salva está na lista
                    val foundInCache = urls.find { it == savedUrl }

                    // If the saved URL is not in the server list, the list's first entry replaces
                    // it and is persisted, so later launches start from it.
                    val finalUrl = if (foundInCache == null) {
                        // Se não encontrou no cache → escolhe a primeira disponível
                        val newUrl = urls.first()
                        sharedPreferences.edit().putString("baseUrl", newUrl).apply()
                        Log.d("DnsChecker", "DNS mudou. Atualizando cache para: $newUrl")
                        newUrl
                    } else {
                        // Se encontrou no cache → mantém
                        Log.d("DnsChecker", "DNS não mudou. Mantendo cache da URL: $savedUrl")
                        savedUrl
                    }

                    // Configura o Retrofit e continua
                    RetrofitClient.configureRetrofit(finalUrl)
                    onComplete(finalUrl)

                } else {
                    // 4️⃣ Falha ao buscar cache → mesmo assim mantém a URL salva
                    Log.d("DnsChecker", "Falha ao buscar DNS. Mantendo URL salva: $savedUrl")
                    // A failed or empty response still configures Retrofit with the saved URL.
                    RetrofitClient.configureRetrofit(savedUrl)
                    onComplete(savedUrl)
                }

            } catch (e: Exception) {
                // 5️⃣ Erro na requisição → mantém a URL salva
                Log.e("DnsChecker", "Erro ao verificar DNS: ${e.message}")
                // This path re-reads preferences, falls back to the default URL, and does not call
                // configureRetrofit.
                val savedUrl = sharedPreferences.getString("baseUrl", defaultDns) ?: defaultDns
                onComplete(savedUrl)
            }
        }
    }
}
