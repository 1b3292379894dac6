/*
 * Shows a fixed error screen with the stored username, the subscription expiry and three
 * focus-animated buttons. Login clears the task and opens LoginActivity, and exit finishes the
 * task's activities. Retry rebuilds the API client from saved preferences and fetches the live
 * stream list. Only a successful, non-empty response is cached and leads to MainActivity; any
 * other outcome leaves the user here with a toast.
 */
package com.example.unitv.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.unitv.R
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.CacheManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class ErrorActivity : AppCompatActivity() {

    private lateinit var btnLogin: Button
    private lateinit var btnExit: Button
    private lateinit var btnRetry: Button

    private lateinit var txtMessage: TextView
    private lateinit var txtUsuarioLogado: TextView
    private lateinit var txtVencimento: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()
        // Fullscreen is set both through decor view flags and through window flags. The sticky
        // immersive flag lets a swipe reveal the system bars briefly before they hide again.
        window.decorView.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_error)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        txtMessage = findViewById(R.id.txtErrorMessage)
        txtUsuarioLogado = findViewById(R.id.txtUsuarioLogado)
        txtVencimento = findViewById(R.id.txtVencimento)

        btnLogin = findViewById(R.id.btnGoLogin)
        btnExit = findViewById(R.id.btnExitApp)
        btnRetry = findViewById(R.id.btnRetry)  // ✅ certifique-se do id no XML

        // Mensagem amigável, sem exibir erro cru da API
        txtMessage.text = "Problema ao carregar o conteúdo. Verifique sua lista ou entre em contato com o suporte."

        carregarUsuarioEExpiracao()

        // Aplicar animação de foco
        aplicarZoomFocus(btnLogin)
        aplicarZoomFocus(btnRetry)
        aplicarZoomFocus(btnExit)

        btnLogin.setOnClickListener {
            val intent = Intent(this, LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every activity in the task, so going back
            // from login cannot return here or to an earlier screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            finish()
        }

        btnExit.setOnClickListener {
            // Finishes this activity and the ones below it in the task that share its affinity.
            finishAffinity()
        }

        btnRetry.setOnClickListener {
            // ✅ Vai verificar dados e recarregar MainActivity
            tentarReconectar()
        }
    }

    private fun aplicarZoomFocus(botao: Button) {
        // Each focus change plays zoom_in or zoom_out, so the focused button stands out.
        botao.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_in))
            } else {
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.zoom_out))
            }
        }
    }

    private fun carregarUsuarioEExpiracao() {
        val prefs: SharedPreferences = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val usuario = prefs.getString("username", "Desconhecido")
        txtUsuarioLogado.text = "Usuário: $usuario"

        val userInfo = CacheManager.loadUserInfo(this)
        val expDate = userInfo?.exp_date
        // exp_date is taken as seconds since the epoch and multiplied by 1000 for Date. A null,
        // zero or negative value shows N/A.
        if (expDate != null && expDate > 0) {
            val date = Date(expDate * 1000L)
            val sdf = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            txtVencimento.text = "Vencimento: ${sdf.format(date)}"
        } else {
            txtVencimento.text = "Vencimento: N/A"
        }
    }

    private fun tentarReconectar() {
        val prefs = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val user = prefs.getString("username", null)
        val pass = prefs.getString("password", null)
        val baseUrl = prefs.getString("baseUrl", null)

        // ✅ Salvaguarda pra garantir que os dados não estejam nulos
        if (user.isNullOrEmpty() || pass.isNullOrEmpty() || baseUrl.isNullOrEmpty()) {
            Toast.makeText(this, "Dados de login ausentes. Faça login novamente.", Toast.LENGTH_LONG).show()
            return
        }

        // ✅ Testa conexão antes de voltar para MainActivity
        lifecycleScope.launch {
            try {
                // The client is rebuilt with the saved base URL before the request, so api targets
                // the stored server.
                RetrofitClient.configureRetrofit(baseUrl)
                val streams = RetrofitClient.api.getLiveStreams(user, pass)
                // A success status with an empty or null list counts as a failure.
                if (streams.isSuccessful && !streams.body().isNullOrEmpty()) {
                    CacheManager.saveStreams(this@ErrorActivity, streams.body()!!)
                    startActivity(Intent(this@ErrorActivity, MainActivity::class.java))
                    finish()
                } else {
                    Toast.makeText(this@ErrorActivity, "Sua lista ainda não está disponível.", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Any exception thrown by the configuration or the request is caught here and
                // shown as a toast with its message.
                Toast.makeText(this@ErrorActivity, "Erro ao tentar reconectar: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
