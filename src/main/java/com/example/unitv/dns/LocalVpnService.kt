package com.example.unitv.dns

import android.content.Intent
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.util.Log

import java.io.IOException

class LocalVpnService : VpnService() {

    private var vpnInterface: ParcelFileDescriptor? = null
    private val TAG = "LocalVpnService"

    companion object {
        const val EXTRA_DNS = "DNS"
    }

    /**
     * Each start command replaces the interface with one using the DNS from the intent; a sticky
     * restart comes with no intent and uses the DNS that MainActivity kept.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val dnsServer = intent?.getStringExtra(EXTRA_DNS)
            ?: getSharedPreferences("UnitVPrefs", MODE_PRIVATE).getString("selected_dns", null) ?: "8.8.8.8"
        Log.d(TAG, "onStartCommand chamado - DNS selecionado: $dnsServer")

        // Se já houver interface ativa, fechar
        vpnInterface?.let {
            try {
                Log.d(TAG, "VPN já estava ativa, fechando antes de reiniciar")
                it.close()
            } catch (e: IOException) {
                Log.e(TAG, "Erro ao fechar VPN antiga", e)
            }
            vpnInterface = null
        }

        val builder = Builder()
            .setSession("DNS VPN")
            .addAddress("10.0.0.2", 24)
            // No route: nothing reads the tunnel, so traffic, the DNS queries too, stays on the
            // device's network, and only the DNS server changes.
            .addDnsServer(dnsServer)

        // This returns null when VPN permission has not been granted or was revoked. The service
        // then keeps running without an interface.
        vpnInterface = builder.establish()

        if (vpnInterface != null) {
            Log.d(TAG, "VPN estabelecida com sucesso")
        } else {
            Log.e(TAG, "Falha ao estabelecer VPN")
        }

        return START_STICKY
    }

    override fun onDestroy() {
        Log.d(TAG, "onDestroy chamado - fechando VPN")
        try {
            vpnInterface?.close()
            Log.d(TAG, "VPN fechada com sucesso")
        } catch (e: IOException) {
            Log.e(TAG, "Erro ao fechar VPN", e)
        }
        super.onDestroy()
    }
}
