/*
 * Signs a user in by fetching a list of server URLs from a DNS endpoint and then trying every
 * server in parallel with the entered credentials. A click on the enter button leads to
 * fetchDnsAndLogin, which launches one tryLoginWithDns per URL inside a supervisor scope and opens
 * MainActivity once an attempt succeeds. All attempts of one click share an AtomicBoolean, so only
 * the first server to pass every check caches its catalogue, stores its credentials and sets the
 * app-wide Retrofit base URL. The UI helpers write to binding, so they are only usable after
 * onCreate has inflated the layout.
 */
package com.example.unitv.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.view.animation.AnimationUtils
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.databinding.ActivityLoginBinding
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.AppStorage
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.FragmentsLive
import com.example.unitv.utils.UrlPainel
import com.google.gson.Gson
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

class LoginActivity : AppCompatActivity() {

    private lateinit var binding: ActivityLoginBinding
    /**
     * Read once when the activity is constructed; onCreate checks this value and the DNS list is
     * fetched from it.
     */
    private val CacheLiveIds = UrlPainel.getUrl()

    /**
     * Zooms a view in when it gains focus and back out when it loses it, so the focused button
     * stands out during focus navigation.
     */
    private fun aplicarZoomFocus(botao: View) {
        botao.setOnFocusChangeListener { v, hasFocus ->
            val anim = if (hasFocus) {
                AnimationUtils.loadAnimation(this, R.anim.zoom_in)
            } else {
                AnimationUtils.loadAnimation(this, R.anim.zoom_out)
            }
            v.startAnimation(anim)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If FragmentsLive rejects the stored value, the activity closes before any layout is
        // inflated, so binding stays uninitialised on that path.
        if(!FragmentsLive.isCurrentUrl(CacheLiveIds)){
            finish()
            return
        }

        supportActionBar?.hide()
        // Immersive sticky mode hides the status and navigation bars and lets a swipe reveal them
        // only briefly.
        window.decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                )

        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        aplicarZoomFocus(binding.btnEntrar)

        Glide.with(this)
            .asGif()
            .load(R.drawable.loader)
            .into(binding.progressBar)

        binding.btnEntrar.setOnClickListener {
            val user = binding.edtUser.text.toString().trim()
            val pass = binding.edtPass.text.toString().trim()

            // Both fields are trimmed first, so input made only of spaces counts as empty and
            // shows the toast.
            if (user.isNotEmpty() && pass.isNotEmpty()) {
                // Em vez de fazer o login direto, vamos primeiro buscar a lista de DNS
                fetchDnsAndLogin(user, pass)
            } else {
                Toast.makeText(this, "Preencha usuário e senha", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Shows the loader and disables the button for the whole run; the finally block restores them
     * only when no attempt has claimed the login.
     */
    private fun fetchDnsAndLogin(user: String, pass: String) {
        showLoading(true)
        updateStatus("Buscando servidores DNS...")

        lifecycleScope.launch {
            // Created fresh for each click, so flags from an earlier failed run never block a new
            // one.
            val loginConcluido = AtomicBoolean(false)
            try {
                val dnsApi = RetrofitClient.getDnsApi(CacheLiveIds)
                val dnsListResponse = dnsApi.getDnsList()

                // An unsuccessful response, a null body and an empty list are all treated as "no
                // valid DNS".
                if (dnsListResponse.isSuccessful && dnsListResponse.body() != null && dnsListResponse.body()!!.isNotEmpty()) {
                    val urlList = dnsListResponse.body()!!

                    updateStatus("Autenticando... Por favor, aguarde.")

                    // Tenta todas as DNS em paralelo; a primeira que autenticar encerra as demais
                    supervisorScope {
                        for (url in urlList) {
                            // Skips launching more attempts once one has already claimed the
                            // login; attempts already running continue until cancelled.
                            if (loginConcluido.get()) continue

                            // Each attempt is a child of the supervisor scope, so an attempt
                            // failing does not cancel its siblings.
                            launch {
                                // Only the attempt that claims loginConcluido saves and returns true.
                                val loginSucesso = tryLoginWithDns(url, user, pass, loginConcluido)
                                if (loginSucesso) {
                                    withContext(Dispatchers.Main) {
                                        updateStatus("Login realizado com sucesso!")
                                        navigateToMain()
                                        // Cancelling the supervisor scope stops the remaining
                                        // attempts, and supervisorScope then ends with a
                                        // CancellationException, which is rethrown at the catch
                                        // below, so the failure message after the loop is not
                                        // shown.
                                        this@supervisorScope.cancel()
                                    }
                                }
                            }
                        }
                    }

                    // Reached only when every attempt has returned false or failed.
                    if (!loginConcluido.get()) {
                        showError("Falha ao autenticar. Verifique usuário, senha ou tente mais tarde.")
                    }
                } else {
                    showError("Nenhuma DNS válida encontrada ou falha ao buscar a lista.")
                }

            } catch (e: Exception) {
                // Rethrown so cancellation of this coroutine is not reported as a connection
                // error.
                if (e is CancellationException) throw e
                e.printStackTrace()
                showError("Erro de conexão com o servidor de DNS.")
            } finally {
                if (!loginConcluido.get()) {
                    showLoading(false)
                }
            }
        }
    }

    /**
     * Returns true only for the attempt that passes every check and claims loginConcluido; any
     * exception, including network and JSON errors, yields false.
     */
    private suspend fun tryLoginWithDns(dnsUrl: String, user: String, pass: String, loginConcluido: AtomicBoolean): Boolean {
        return try {
            val api = RetrofitClient.getApiForUrl(dnsUrl)

            val userInfoResponse = api.getUserInfo(user, pass)

            if (!userInfoResponse.isSuccessful || userInfoResponse.body() == null) return false

            val gson = Gson()
            // The body is read as raw text and parsed with Gson into UserApiResponse.
            val responseString = userInfoResponse.body()!!.string()
            val apiResponse = gson.fromJson(responseString, UserApiResponse::class.java)
            val userInfo = apiResponse.userInfo

            // The status must equal "Active", ignoring case; a missing userInfo also rejects this
            // server.
            if (userInfo == null || !"Active".equals(userInfo.status, true)) return false
            val expDate = userInfo.exp_date
            // exp_date is treated as seconds, so it is multiplied by 1000 for the
            // millisecond-based Date; a null value means no expiry.
            if (expDate != null && Date(expDate * 1000).before(Date())) return false

            coroutineScope {

                // All six requests start at once and are awaited afterwards, so the total wait is
                // about that of the slowest request.
                val catLive = async { api.getLiveCategories(user, pass) }
                val streamLive = async { api.getLiveStreams(user, pass) }
                val catVod = async { api.getVodCategories(user, pass) }
                val streamVod = async { api.getVodStreams(user, pass) }
                val seriesDeferred = async { api.getSeries(user, pass) }
                val seriesCatDeferred = async { api.getSeriesCategories(user, pass) }


                val catLiveResponse = catLive.await()
                val streamLiveResponse = streamLive.await()
                val catVodResponse = catVod.await()
                val streamVodResponse = streamVod.await()
                val seriesResponse = seriesDeferred.await()
                val seriesCatResponse = seriesCatDeferred.await()


                // Series categories are left out of this check; a failed series-category request
                // falls back to the categories built below.
                if (!catLiveResponse.isSuccessful ||
                    !streamLiveResponse.isSuccessful ||
                    !catVodResponse.isSuccessful ||
                    !streamVodResponse.isSuccessful ||
                    !seriesResponse.isSuccessful) {
                    return@coroutineScope false
                }

                val categorias = catLiveResponse.body() ?: emptyList()
                val canais = streamLiveResponse.body() ?: emptyList()
                val vodCategories = catVodResponse.body() ?: emptyList()
                val vodStreams = streamVodResponse.body() ?: emptyList()
                val series = seriesResponse.body() ?: emptyList()

                val seriesCategories: List<SeriesCategory> = if (seriesCatResponse.isSuccessful) {
                    seriesCatResponse.body() ?: emptyList()
                } else {
                    // Builds one category per distinct categoryId, named after the first series in
                    // the group or "Categoria <id>"; for example, series with ids 5, 5 and 7 give
                    // two categories, sorted by name.
                    series.groupBy { it.categoryId }.map { (id, itens) ->

                        SeriesCategory(id, itens.firstOrNull()?.categoryName ?: "Categoria $id", -1)

                    }.sortedBy { it.categoryName ?: it.categoryId }
                }

                // Rejects a server that returns no channels, no VOD and no series; empty category
                // lists alone do not.
                if (canais.isEmpty() && vodStreams.isEmpty() && series.isEmpty()) {
                    return@coroutineScope false
                }
                // The first server to get here wins; the others save nothing over its data.
                if (!loginConcluido.compareAndSet(false, true)) return@coroutineScope false
                // Runs only in the winning attempt, after compareAndSet has succeeded, so data
                // from two servers is never mixed.
                withContext(Dispatchers.IO) {
                    CacheManager.saveUserInfo(this@LoginActivity, userInfo)
                    CacheManager.saveCategories(this@LoginActivity, categorias)
                    CacheManager.saveStreams(this@LoginActivity, canais)

                    CacheManager.saveVodCategories(this@LoginActivity, vodCategories)
                    CacheManager.saveVodStreams(this@LoginActivity, vodStreams)
                    CacheManager.saveSeries(this@LoginActivity, series)
                    CacheManager.saveSeriesCategories(this@LoginActivity, seriesCategories)

                    AppStorage.userInfo = userInfo
                    AppStorage.categorias = categorias
                    AppStorage.canais = canais
                    AppStorage.vodCategories = vodCategories
                    AppStorage.vodStreams = vodStreams
                    AppStorage.series = series
                    AppStorage.seriesCategories = seriesCategories

                    // The winning server URL and the credentials are saved along with the
                    // logged-in flag; apply writes asynchronously.
                    getSharedPreferences("UnitVPrefs", MODE_PRIVATE).edit().apply {
                        putString("baseUrl", dnsUrl)
                        putString("username", user)
                        putString("password", pass)
                        putBoolean("isLoggedIn", true)
                        apply()
                    }

                    // Points the shared Retrofit client at the winning server for the rest of the
                    // app.
                    RetrofitClient.configureRetrofit(dnsUrl)
                }

                true
            }

        } catch (e: Exception) {
            false
        }
    }

    private fun navigateToMain() {
        val intent = Intent(this, MainActivity::class.java).apply {
            // Clearing the task removes this activity and any earlier ones, so Back does not
            // return to the login screen.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
        finish()
    }

    /**
     * Shows the message as a long toast and also keeps it in the status text.
     */
    private fun showError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        updateStatus(message)
    }

    private fun updateStatus(message: String) {
        binding.statusMessage.text = message
    }

    /**
     * The button is disabled while loading so a second click cannot start a parallel login run.
     */
    private fun showLoading(isLoading: Boolean) {
        binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.btnEntrar.isEnabled = !isLoading
    }
}
