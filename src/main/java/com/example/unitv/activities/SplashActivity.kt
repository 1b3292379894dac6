/*
 * Decides at launch where the app goes next, keeping the splash screen up in the meantime. With a
 * saved login in "UnitVPrefs", it refreshes DNS through DnsChecker and then asks the server for
 * the user's info. An active, unexpired account with enough cached streams leads to MainActivity.
 * An inactive, expired or unparseable answer wipes the saved data and leads to LoginActivity, and
 * an unsuccessful response leads to ErrorActivity. If the request throws, the decision falls back
 * on the user and streams cached by CacheManager. Without a saved login it goes straight to
 * LoginActivity, and every navigation clears the task.
 */
package com.example.unitv.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.unitv.R
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.DnsChecker
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.launch
import java.util.Date
import java.util.concurrent.CancellationException

class SplashActivity : AppCompatActivity() {

    /**
     * Bound in onCreate and used again by logoutAndNavigateToLogin.
     */
    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Esconde a ActionBar e ativa modo fullscreen
        supportActionBar?.hide()
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        setContentView(R.layout.activity_splash)
        // The same preferences file holds the login flag, username and password; logout clears all
        // of it.
        sharedPreferences = getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)

        lifecycleScope.launch {
            val isLoggedIn = sharedPreferences.getBoolean("isLoggedIn", false)
            val username = sharedPreferences.getString("username", null)
            val password = sharedPreferences.getString("password", null)

            // All three must hold: a login flag without both credentials counts as no saved login.
            if (isLoggedIn && !username.isNullOrEmpty() && !password.isNullOrEmpty()) {
                // The server check runs in the callback given to checkAndUpdateDns, inside a new
                // coroutine on the activity's lifecycle scope, so it is cancelled when the
                // activity is destroyed.
                DnsChecker.checkAndUpdateDns(sharedPreferences) {
                    lifecycleScope.launch {
                        try {
                            Log.d("SplashCheck", "Verificando status do usuário no servidor: $username")
                            val response = RetrofitClient.api.getUserInfo(username, password)
                            if (response.isSuccessful && response.body() != null) {
                                // The body is read once as raw text and parsed by hand, so
                                // malformed JSON is caught as the JsonSyntaxException below.
                                val responseString = response.body()!!.string()

                                try {
                                    val gson = Gson()
                                    val apiResponse = gson.fromJson(responseString, UserApiResponse::class.java)
                                    val userInfo = apiResponse.userInfo

                                    // The status is compared ignoring case, so "active" or
                                    // "ACTIVE" pass; any other status, or a missing userInfo, is
                                    // treated as a deactivated account.
                                    if (userInfo != null && "Active".equals(userInfo.status, ignoreCase = true)) {
                                        val expDateTimestamp = userInfo.exp_date
                                        // exp_date is in seconds while Date takes milliseconds, so
                                        // 100 becomes Date(100000); a null exp_date leaves expDate
                                        // null, which the check below treats as not expired.
                                        val expDate = expDateTimestamp?.let { Date(it * 1000) }

                                        // A missing exp_date is stored as 0.
                                        sharedPreferences.edit()
                                            .putLong("EXP_DATE", expDateTimestamp ?: 0L)
                                            .putString("USER_STATUS", userInfo.status)
                                            .apply()

                                        // The user info is cached before the expiry check, so even
                                        // an expired account's info is stored until logout clears
                                        // it.
                                        CacheManager.saveUserInfo(this@SplashActivity, userInfo)

                                        if (expDate != null && expDate.before(Date())) {
                                            Toast.makeText(this@SplashActivity, "Sua assinatura expirou.", Toast.LENGTH_LONG).show()
                                            logoutAndNavigateToLogin()
                                        } else {
                                            // Verifica se temos streams válidas
                                            val streams = CacheManager.loadStreams(this@SplashActivity)
                                            // Fewer than five cached streams counts as failure:
                                            // four streams go to ErrorActivity, five go to
                                            // MainActivity.
                                            if (!streams.isNullOrEmpty() && streams.size >= 5) {
                                                Log.d("SplashCheck", "Login válido e streams ok. Navegando para MainActivity.")
                                                navigateToMainAfterDelay()
                                            } else {
                                                Log.d("SplashCheck", "Streams inválidas ou insuficientes - indo para ErrorActivity")
                                                navigateToError()
                                            }
                                        }
                                    } else {
                                        Toast.makeText(this@SplashActivity, "Sua conta foi desativada ou a sessão expirou.", Toast.LENGTH_LONG).show()
                                        logoutAndNavigateToLogin()
                                    }
                                } catch (e: JsonSyntaxException) {
                                    Log.d("SplashCheck", "Resposta inválida do servidor. Deslogando.")
                                    Toast.makeText(this@SplashActivity, "Sessão inválida. Faça o login novamente.", Toast.LENGTH_SHORT).show()
                                    logoutAndNavigateToLogin()
                                }
                            } else {
                                Log.d("SplashCheck", "Falha ao verificar sessão. Indo para ErrorActivity.")
                                // A non-success response or an empty body goes to the error screen
                                // without logging out, unlike the parse failure above.
                                navigateToError()
                            }
                        } catch (e: Exception) {
                            // Leaving the screen cancels the check: that is no connection error.
                            if (e is CancellationException) throw e
                            // Any other exception, such as a network failure, falls back on cached
                            // data.
                            Log.e("SplashCheck", "Erro de conexão: ${e.message}. Tentando usar cache.")
                            Toast.makeText(this@SplashActivity, "Problema ao conectar com o servidor. Usando dados em cache.", Toast.LENGTH_LONG).show()

                            // With a valid user cache, the same five-stream rule applies; without
                            // one, the saved login is discarded.
                            if (CacheManager.hasValidUserCache(this@SplashActivity)) {
                                val streams = CacheManager.loadStreams(this@SplashActivity)
                                if (!streams.isNullOrEmpty() && streams.size >= 5) {
                                    Log.d("SplashCheck", "Cache válido e streams ok - navegando para MainActivity")
                                    navigateToMainAfterDelay()
                                } else {
                                    Log.d("SplashCheck", "Cache válido mas streams inválidas - indo para ErrorActivity")
                                    navigateToError()
                                }
                            } else {
                                Log.d("SplashCheck", "Nenhum cache válido encontrado. Deslogando.")
                                logoutAndNavigateToLogin()
                            }
                        }
                    }
                }
            } else {
                Log.d("SplashCheck", "Nenhum login salvo. Navegando para LoginActivity.")
                navigateToLoginAfterDelay()
            }
        }
    }

    private fun logoutAndNavigateToLogin() {
        Log.d("SplashCheck", "Limpando todos os dados do usuário e deslogando.")
        // The cache is cleared first, then every key in the preferences file, credentials
        // included, so the next launch finds no saved login.
        CacheManager.clearCache(this)
        sharedPreferences.edit().clear().apply()
        navigateToLoginAfterDelay()
    }

    private fun navigateToError() {
        // Navigates at once, with no delay, clearing the task so the splash is not left on the
        // back stack.
        val intent = Intent(this, ErrorActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }

    private fun navigateToLoginAfterDelay() {
        // Posted to the main looper after 2000 ms, which keeps the splash visible that long; the
        // activity finishes right after LoginActivity starts.
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(this@SplashActivity, LoginActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            finish()
        }, 2000)
    }

    private fun navigateToMainAfterDelay() {
        // Same as the login path but with a 5000 ms delay before MainActivity starts.
        Handler(Looper.getMainLooper()).postDelayed({
            val intent = Intent(this@SplashActivity, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            startActivity(intent)
            finish()
        }, 5000)
    }
}
