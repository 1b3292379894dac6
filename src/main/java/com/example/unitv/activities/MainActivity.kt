/*
 * Runs the app's main TV screen. It fills AppStorage with user info and content lists from the
 * local cache or, if any part is missing, from the server. It swaps content fragments into
 * fragment_container and routes remote-control keys. onCreate inflates the binding first, then
 * loadInitialData picks between the cache and loadUserDataFromServer, which fetches user info and
 * then six lists in parallel on an IO coroutine and returns to the main thread to report or
 * display. DNS selection goes through DnsSelectorDialog and LocalVpnService, with the choice
 * stored under PREF_DNS in the UnitVPrefs preferences.
 */
package com.example.unitv.activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.VpnService
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.example.unitv.FullscreenPreview
import com.example.unitv.R
import com.example.unitv.databinding.ActivityMainBinding
import com.example.unitv.details.SeriesScreen
import com.example.unitv.dns.DnsSelectorDialog
import com.example.unitv.dns.LocalVpnService
import com.example.unitv.fragments.CanaisFragment
import com.example.unitv.fragments.FilmesFragment
import com.example.unitv.fragments.JogosFragment
import com.example.unitv.fragments.KidsFragment
import com.example.unitv.fragments.SeriesFragment
import com.example.unitv.fragments.Top10Fragment
import com.example.unitv.models.UserApiResponse
import com.example.unitv.network.RetrofitClient
import com.example.unitv.startup.ExitPrompt
import com.example.unitv.utils.AppStorage
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.VencimentoAlertHelper
import com.example.unitv.viewmodel.MainViewModel
import com.example.unitv.weather.OptionsMenu
import com.example.unitv.weather.RefreshGate
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * binding is assigned in onCreate before any method that touches views runs, and dnsSelectorDialog
 * in setupGlobalUI; pendingDns stays null until a VPN permission request is in flight.
 */
class MainActivity : AppCompatActivity() {

    // 1. Componentes Principais
    private lateinit var binding: ActivityMainBinding
    /**
     * Built once in setupGlobalUI; the DNS button's click listener is attached after the
     * assignment, so a click cannot reach it uninitialized.
     */
    private lateinit var dnsSelectorDialog: DnsSelectorDialog

    // 2. ViewModels e Dados
    internal val viewModel: MainViewModel by viewModels()

    // 3. Controle de Estado
    private var pendingDns: String? = null

    /**
     * Needs AppStorage.userInfo to be set already; when it is null the method returns and both
     * labels keep their previous text.
     */
    internal fun displayUserInfo() {
        val userInfo = AppStorage.userInfo ?: return

        // Exibe e atualiza o vencimento
        val helper = VencimentoAlertHelper(this)
        // A new helper is created on each call and is given both the expiry field and the TextView
        // it writes into.
        helper.verificarEExibirAlerta(userInfo.exp_date, binding.txtVencimento)

        // Sempre pega o username do SharedPreferences antes de mostrar!
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        // The name shown comes from preferences, not from userInfo; the elvis only covers
        // getString's nullable return, since the default already handles an absent key.
        val username = prefs.getString("username", "Desconhecido") ?: "Desconhecido"



        // Atualiza o TextView
        binding.txtUsuarioLogado.text = "Usuário: $username"
    }

    /**
     * All-or-nothing cache use: all seven loads must be non-null. For example, if six are cached
     * but series is null, AppStorage is left untouched and a full server refresh runs instead.
     */
    private fun loadInitialData() {
        val cachedUserInfo = CacheManager.loadUserInfo(this)
        val cachedCategories = CacheManager.loadCategories(this)
        val cachedChannels = CacheManager.loadStreams(this)
        val cachedVodCategories = CacheManager.loadVodCategories(this)
        val cachedVodStreams = CacheManager.loadVodStreams(this)
        val cachedSeriesCategories = CacheManager.loadSeriesCategories(this)
        val cachedSeries = CacheManager.loadSeries(this)

        // Validação robusta usando todos os caches disponíveis
        if (cachedCategories != null && cachedChannels != null && cachedUserInfo != null &&
            cachedVodCategories != null && cachedVodStreams != null &&
            cachedSeriesCategories != null && cachedSeries != null
        ) {

            // All seven AppStorage fields are assigned before the view model is asked to load, so
            // it never sees a mix of cached and older values.
            AppStorage.userInfo = cachedUserInfo
            AppStorage.categorias = cachedCategories
            AppStorage.canais = cachedChannels
            AppStorage.vodCategories = cachedVodCategories
            AppStorage.vodStreams = cachedVodStreams
            AppStorage.seriesCategories = cachedSeriesCategories
            AppStorage.series = cachedSeries

            viewModel.loadDataFromStorage()
            displayUserInfo()
            Log.d(TAG, "Dados carregados do cache para todos os tipos de conteúdo.")
        } else {
            // This call returns at once because the work runs on a coroutine, so the log line
            // below prints before any data arrives.
            loadUserDataFromServer()
            Log.d(TAG, "Carregando dados do servidor...")
        }
    }

    /**
     * Also reached from the reload button. When RefreshGate.begin returns false nothing starts,
     * and the loading flag and finishRefresh are both skipped.
     */
    private fun loadUserDataFromServer() {
        if (!RefreshGate.begin(this)) return
        // Set on the main thread before the coroutine launches; it is paired with the
        // finishRefresh call in the finally block below.
        viewModel.setLoading(true)

        // Every exit from this coroutine, including each return@launch below, passes through the
        // finally block, so finishRefresh runs once per started refresh.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The username and password default to an empty string and baseUrl defaults to
                // null. The check below therefore treats an absent key and a stored empty value
                // the same way, and no request is made.
                val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
                val username = prefs.getString("username", "")
                val password = prefs.getString("password", "")
                val baseUrl = prefs.getString("baseUrl", null)

                if (username.isNullOrEmpty() || password.isNullOrEmpty() || baseUrl.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        reportMissingLoginData(this@MainActivity)
                    }
                    return@launch
                }

                // Must run before RetrofitClient.api is used on the next line, so each refresh
                // targets the base URL currently stored.
                RetrofitClient.configureRetrofit(baseUrl)

                // An I/O failure here throws rather than returning a response, so it ends in the
                // outer catch and reportConnectionError instead of reportAuthError.
                val userInfoResponse = RetrofitClient.api.getUserInfo(username, password)
                if (!userInfoResponse.isSuccessful || userInfoResponse.body() == null) {
                    withContext(Dispatchers.Main) {
                        reportAuthError(userInfoResponse, this@MainActivity)
                    }
                    return@launch
                }

                // The body is read once into a string and kept, so the JsonSyntaxException handler
                // can pass the same text to reportServerMessage. For example, a plain-text error
                // reply from the server fails to parse and is shown as a server message.
                val json = userInfoResponse.body()!!.string()
                try {
                    // A reply that parses but has no user-info field yields null and goes to
                    // reportInvalidUserData, not to the parse-error path.
                    val userInfo = Gson().fromJson(json, UserApiResponse::class.java).userInfo
                    if (userInfo == null) {
                        withContext(Dispatchers.Main) {
                            reportInvalidUserData(this@MainActivity)
                        }
                        return@launch
                    }

                    // Requisições paralelas, in their own scope: a failed list reaches the catches
                    // below instead of cancelling this coroutine before its report and finally run.
                    val lists = CoroutineScope(Dispatchers.IO + SupervisorJob())
                    // Each async starts immediately, so the total wait is about the slowest fetch
                    // rather than the sum of all six. Under the SupervisorJob, one failing fetch
                    // does not cancel the others.
                    val categoriesDeferred = lists.async { fetchLiveCategories(username, password) }
                    val streamsDeferred = lists.async { fetchLiveStreams(username, password) }
                    val vodCategoriesDeferred = lists.async { fetchVodCategories(username, password) }
                    val vodStreamsDeferred = lists.async { fetchVodStreams(username, password) }
                    val seriesCategoriesDeferred = lists.async { fetchSeriesCategories(username, password) }
                    val seriesDeferred = lists.async { fetchSeries(username, password) }

                    // The await order does not change timing. An exception from a fetch is
                    // rethrown at its own await, which skips the awaits after it.
                    val categoriesResponse = categoriesDeferred.await()
                    val streamsResponse = streamsDeferred.await()
                    val vodCategoriesResponse = vodCategoriesDeferred.await()
                    val vodStreamsResponse = vodStreamsDeferred.await()
                    val seriesCategoriesResponse = seriesCategoriesDeferred.await()
                    val seriesResponse = seriesDeferred.await()

                    // Any single non-2xx list discards the whole refresh. For example, if five
                    // succeed and series fails, nothing is saved and AppStorage keeps its previous
                    // content.
                    val allResponsesSuccessful =
                        categoriesResponse.isSuccessful &&
                                streamsResponse.isSuccessful &&
                                vodCategoriesResponse.isSuccessful &&
                                vodStreamsResponse.isSuccessful &&
                                seriesCategoriesResponse.isSuccessful &&
                                seriesResponse.isSuccessful

                    if (!allResponsesSuccessful) {
                        withContext(Dispatchers.Main) {
                            reportContentListsFailed(this@MainActivity)
                        }
                        return@launch
                    }

                    // A successful response with a null body becomes an empty list, so the save
                    // still runs and that section shows no items.
                    val categories = categoriesResponse.body() ?: emptyList()
                    val streams = streamsResponse.body() ?: emptyList()
                    val vodCategories = vodCategoriesResponse.body() ?: emptyList()
                    val vodStreams = vodStreamsResponse.body() ?: emptyList()

                    // --------- TRATAÇÃO ESPECIAL PARA SERIES ---------
                    val formattedSeriesCategories = seriesCategoriesResponse.body()?.map {
                        // Only categoryId, categoryName and parentId are copied into the stored
                        // SeriesCategory type.
                        com.example.unitv.models.SeriesCategory(
                            categoryId = it.categoryId,
                            categoryName = it.categoryName,
                            parentId = it.parentId
                        )
                    } ?: emptyList()

                    val seriesList = seriesResponse.body() ?: emptyList()

                    withContext(Dispatchers.IO) {
                        saveLoadedUserData(
                            this@MainActivity,
                            userInfo,
                            categories,
                            streams,
                            vodCategories,
                            vodStreams,
                            formattedSeriesCategories,
                            seriesList
                        )
                    }

                    // loadStorageAndDisplay runs only after saveLoadedUserData has returned.
                    withContext(Dispatchers.Main) {
                        loadStorageAndDisplay(this@MainActivity)
                    }
                } catch (e: JsonSyntaxException) {
                    // Reached for malformed user-info text; the raw server text is passed on
                    // as-is.
                    withContext(Dispatchers.Main) {
                        reportServerMessage(json, this@MainActivity)
                    }
                }

            } catch (e: Exception) {
                // Catches every other exception in the outer try, including network failures in
                // the fetches, and reports a generic connection error after printing the trace.
                e.printStackTrace()
                withContext(Dispatchers.Main) {
                    reportConnectionError(this@MainActivity)
                }
            } finally {
                // Runs after every path, including each return@launch and both catches, and
                // switches to Main before calling finishRefresh.
                withContext(Dispatchers.Main) {
                    finishRefresh(this@MainActivity)
                }
            }
        }
    }

    private fun observeViewModel() {
        // The activity is the lifecycle owner, so the observer is removed on destroy. Each emitted
        // message is shown as a long toast.
        viewModel.error.observe(this) { errorMessage ->
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show()
        }
    }

    private fun openSearchFragment() {
        // Opens SearchActivity on top of this one; no fragment transaction is involved.
        val intent = Intent(this, com.example.unitv.fragments.SearchActivity::class.java)
        startActivity(intent)
    }

    private fun replaceFragment(fragment: Fragment) {
        // replace removes whatever fragment occupies the container. There is no back stack entry,
        // so Back does not return to the previous fragment. commit is asynchronous, so the new
        // fragment is not attached when this method returns.
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.fragment_container, fragment)
            commit()
        }
    }
    /**
     * Focus scales the button to 1.2 over 200 ms and back. A click plays a 100 ms grow and a 100
     * ms shrink through withEndAction, while the fragment swap runs immediately without waiting
     * for the animation. Each click creates a new KidsFragment.
     */
    private fun setupBtnKidsZoomEffect() {
        binding.btnKids.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).start()
            } else {
                view.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
            }
        }

        binding.btnKids.setOnClickListener { view ->
            view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100)
                .withEndAction {
                    view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                }
                .start()
            replaceFragment(KidsFragment())
        }
    }
    /**
     * Same animations as the Kids button, for any button. Every click hands replaceFragment the
     * single fragment object passed in here.
     */
    private fun setupBtnZoomEffect(button: View, fragmentToLoad: Fragment) {
        button.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).start()
            } else {
                view.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
            }
        }

        button.setOnClickListener { view ->
            view.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100)
                .withEndAction {
                    view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
                }
                .start()
            replaceFragment(fragmentToLoad)
        }
    }

    /**
     * The clock runnable is posted at once and then every 60 s, so updates follow the start time
     * rather than minute boundaries. For example, started at 10:00:45 it shows 10:00 and changes
     * to 10:01 at 10:01:45.
     */
    private fun setupGlobalUI() {
        // Atualiza a hora a cada minuto
        val formatter = java.text.SimpleDateFormat("HH:mm", java.util.Locale.getDefault())
        // Bound to the main looper so the runnable can write to views directly.
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        handler.post(object : Runnable {
            override fun run() {
                // Stops once the activity is destroyed, so the handler no longer holds it.
                if (isDestroyed) return
                binding.txtHoraAtual.text = formatter.format(java.util.Date())
                handler.postDelayed(this, 60_000) // repete a cada 1 minuto
            }
        })
        // Ícone do Wi-Fi na barra superior
        Glide.with(this)
            .load(R.drawable.wifi)
            .into(binding.imgWifi)

        // Clique para abrir as configurações Wi-Fi do aparelho
        binding.imgWifi.setOnClickListener {
            val wifiIntent = Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)
            // Checking resolveActivity first avoids starting an intent that no installed app
            // handles on devices without a Wi-Fi settings screen.
            if (wifiIntent.resolveActivity(packageManager) != null) {
                startActivity(wifiIntent)
            } else {
                Toast.makeText(this, "Não foi possível abrir as configurações de Wi-Fi.", Toast.LENGTH_SHORT).show()
            }
        }

        // Ação de sair (usando o OptionsMenu)
        binding.imgSair.setOnClickListener {
            OptionsMenu.show(this)
        }

        // Ação de recarregar lista
        binding.imgReload.setOnClickListener {
            // The toast appears even when RefreshGate refuses to start a new refresh.
            Toast.makeText(this, "Atualizando a lista Aguarde...", Toast.LENGTH_SHORT).show()
            loadUserDataFromServer()
        }

        // Inicialização da lógica de seleção de DNS
        val prefs = getSharedPreferences("UnitVPrefs", MODE_PRIVATE)
        // Choosing none stops the service only if a DNS value is stored, then stores none. Any
        // other choice goes through startVpnWithDns, which writes the preference only once the
        // service actually starts, so a denied permission leaves the stored choice unchanged.
        val onSelectDnsCallback: (String) -> Unit = { selectedDnsUrl ->
            if (selectedDnsUrl == DNS_NONE) {
                if (prefs.getString(PREF_DNS, DNS_NONE) != DNS_NONE) {
                    stopVpnService()
                }
                prefs.edit().putString(PREF_DNS, DNS_NONE).apply()
            } else {
                startVpnWithDns(selectedDnsUrl)
            }
        }

        // The dialog gets the same preferences, key and none value that the callback checks.
        dnsSelectorDialog = DnsSelectorDialog(
            context = this@MainActivity,
            prefs = prefs,
            prefDnsKey = PREF_DNS,
            dnsNoneValue = DNS_NONE,
            onDnsSelected = onSelectDnsCallback
        )

        binding.btnChangeDns.setOnClickListener {
            dnsSelectorDialog.show()
        }
    }

    private fun setupNavigation() {
        binding.btnCanais.setOnClickListener { replaceFragment(CanaisFragment()) }
        binding.btnFilmes.setOnClickListener { replaceFragment(FilmesFragment()) }
        binding.btnSeries.setOnClickListener { replaceFragment(SeriesFragment()) }
        binding.btnTop10.setOnClickListener { replaceFragment(Top10Fragment()) }
        binding.btnJogos.setOnClickListener { replaceFragment(JogosFragment()) }

        // Configura navegação para baixo entre botões do sidebar e primeiro item de canal
        binding.btnCanais.nextFocusDownId = R.id.recycler_canais
        // btnCanais is not in dispatchKeyEvent's sidebar list, so Down from it relies on this
        // target. For the other buttons, Down only reaches this target when the current fragment
        // is not CanaisFragment.
        binding.btnFilmes.nextFocusDownId = R.id.recycler_canais
        binding.btnSeries.nextFocusDownId = R.id.recycler_canais
        binding.btnJogos.nextFocusDownId = R.id.recycler_canais
        binding.btnKids.nextFocusDownId = R.id.recycler_canais
        binding.btnTop10.nextFocusDownId = R.id.recycler_canais
    }

    /**
     * Exibe uma mensagem de erro para o usuário.
     */
    internal fun showError(message: String) {
        // internal, so other classes in the module can report through the same long toast and
        // error log.
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        Log.e(TAG, message)
    }

    /**
     * Inicia o serviço VPN com a configuração de DNS especificada.
     * Esta função assume que a permissão já foi concedida.
     * @param dnsUrl O endereço do servidor DNS.
     */
    private fun startVpnService(dnsUrl: String) {
        // The DNS value goes to the service under the extra key "DNS". The preference is written
        // right after startService, so it holds the last DNS started.
        val vpnIntent = Intent(this, LocalVpnService::class.java).apply {
            putExtra("DNS", dnsUrl)
        }
        startService(vpnIntent)
        getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
            .edit().putString(PREF_DNS, dnsUrl).apply()
        Log.d(TAG, "VPN ativada com DNS: $dnsUrl")
    }

    /**
     * Função de entrada para iniciar o VPN.
     * Ela verifica a permissão e, se necessário, a solicita.
     * @param dnsUrl O endereço do servidor DNS.
     */
    private fun startVpnWithDns(dnsUrl: String) {
        Log.d(TAG, "Iniciando VPN com DNS: $dnsUrl")

        // VpnService.prepare returns an Intent while user consent is still needed and null once it
        // is granted, so later choices skip the consent screen.
        val vpnPrepareIntent = VpnService.prepare(this)

        if (vpnPrepareIntent != null) {
            // Keeps the choice across the consent screen; onActivityResult reads it after the user
            // answers.
            pendingDns = dnsUrl
            // REQUEST_VPN_PERMISSION lets onActivityResult recognise this particular result.
            startActivityForResult(vpnPrepareIntent, REQUEST_VPN_PERMISSION)
        } else {
            startVpnService(dnsUrl)
        }
    }

    private fun stopVpnService() {
        stopService(Intent(this, LocalVpnService::class.java))
        // Writes none directly, so the stored state is cleared even when stopVpnService is called
        // from other paths.
        getSharedPreferences("UnitVPrefs", MODE_PRIVATE).edit().putString(PREF_DNS, DNS_NONE).apply()
        Toast.makeText(this, "VPN desativada.", Toast.LENGTH_SHORT).show()
        Log.d(TAG, "VPN desativada")
    }

    /**
     * Handlers are tried in order: the series screen and the fullscreen preview first, then Left
     * in CanaisFragment, then search shortcuts, then Down from the sidebar. A true result consumes
     * the event and stops the chain.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (SeriesScreen.dispatch(event)) return true

        if (FullscreenPreview.dispatch(event)) return true

        // Not filtered by action, so both press and release reach handleCategoryLeft, which
        // receives the event and can tell them apart.
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (currentFragment is CanaisFragment && currentFragment.handleCategoryLeft(event)) {
                return true
            }
        }

        if (event.action == KeyEvent.ACTION_DOWN) {
            // Atalhos de busca: KEYCODE_SEARCH ou Ctrl+F
            val isCtrlF = (event.keyCode == KeyEvent.KEYCODE_F && (event.metaState and KeyEvent.META_CTRL_ON) != 0)
            // The Ctrl test masks metaState with META_CTRL_ON, so either Ctrl key qualifies; F
            // pressed alone does not open search.
            if (event.keyCode == KeyEvent.KEYCODE_SEARCH || isCtrlF) {
                openSearchFragment()
                return true
            }
        }
        // Interceptar seta para baixo quando estiver na sidebar (botões de categoria)
        if (event.action == KeyEvent.ACTION_DOWN && event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            val focusedView = currentFocus
            // btnCanais is absent, so Down from it follows normal focus search instead.
            val isInSidebar = focusedView == binding.btnFilmes ||
                              focusedView == binding.btnSeries ||
                              focusedView == binding.btnKids ||
                              focusedView == binding.btnJogos ||
                              focusedView == binding.btnTop10

            if (isInSidebar) {
                val currentFragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                // Only applies while CanaisFragment is displayed; for other fragments the event
                // falls through to the default handling.
                if (currentFragment is CanaisFragment) {
                    currentFragment.requestInitialFocus()
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_VPN_PERMISSION) {
            if (resultCode == Activity.RESULT_OK) {
                // Starts the DNS saved before the consent screen; if pendingDns is somehow null,
                // only a warning is logged.
                pendingDns?.let {
                    startVpnService(it)
                    Toast.makeText(this, "VPN ativada.", Toast.LENGTH_SHORT).show()
                } ?: Log.w(TAG, "pendingDns é null no onActivityResult")
            } else {
                // Nothing is started or stored, so the previously saved DNS preference remains.
                Toast.makeText(this, "Permissão de VPN negada.", Toast.LENGTH_SHORT).show()
                Log.w(TAG, "Permissão de VPN negada pelo usuário")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        supportActionBar?.hide()

        // Immersive sticky lets a swipe show the bars briefly, after which they hide again.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Keeps the display awake only while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Must follow setContentView, since the cache path calls displayUserInfo, which writes to
        // binding views.
        loadInitialData()
        observeViewModel()
        setupGlobalUI()
        setupNavigation()
        setupBtnZoomEffect(binding.btnCanais, CanaisFragment())
        setupBtnZoomEffect(binding.btnFilmes, FilmesFragment())
        setupBtnZoomEffect(binding.btnSeries, SeriesFragment())
        setupBtnZoomEffect(binding.btnTop10, Top10Fragment())
        setupBtnZoomEffect(binding.btnJogos, JogosFragment())
        setupBtnKidsZoomEffect()
        // Looked up with a nullable type, so a layout without btnSearch simply skips this setup.
        binding.root.findViewById<View?>(R.id.btnSearch)?.apply {
            setOnFocusChangeListener { v, hasFocus ->
                if (hasFocus) v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(200).start()
                else v.animate().scaleX(1f).scaleY(1f).setDuration(200).start()
            }
            setOnClickListener { v ->
                v.animate().scaleX(1.2f).scaleY(1.2f).setDuration(100)
                    .withEndAction { v.animate().scaleX(1f).scaleY(1f).setDuration(100).start() }
                    .start()
                openSearchFragment()
            }
        }
        // After a recreation the FragmentManager restores the previous fragment itself, so the
        // default is added only on first creation.
        if (savedInstanceState == null) {
            // Carregar CanaisFragment por padrão
            replaceFragment(CanaisFragment())

            // Aguardar a view ser criada e solicitar foco
            android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                // Waits 100 ms because the commit is asynchronous and the fragment's views do not
                // exist yet; if another fragment is current by then, nothing happens.
                val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
                if (fragment is CanaisFragment) {
                    fragment.requestInitialFocus()
                }
            }, 100)
        }
    }

    companion object {
        // Constantes
        private const val REQUEST_VPN_PERMISSION = 1001
        /**
         * The same key is read by DnsSelectorDialog, which receives it as prefDnsKey.
         */
        private const val PREF_DNS = "selected_dns"
        /**
         * Stored as an explicit value rather than removing the key, and also used as the default
         * when reading, so absent and none mean the same.
         */
        private const val DNS_NONE = "none"

        // Tags de Log e constantes gerais
        private const val TAG = "MainActivity"

        // ⚙️ Constantes e IDs para os itens do AlertDialog de sair
        private const val ID_TROCAR_SERVIDOR = 0
        /**
         * Compared against which in onServerOrExitChoice; any other value does nothing.
         */
        private const val ID_SAIR_APP = 1

        /**
         * Ações para os itens de seleção do AlertDialog de saída/servidor.
         */
        private fun onServerOrExitChoice(activity: MainActivity, dialog: DialogInterface, which: Int) {
            when (which) {

                // Only the Sim button acts. It starts LoginActivity with NEW_TASK and CLEAR_TASK,
                // which discards the current task, and then finishes this activity.
                ID_TROCAR_SERVIDOR -> {
                    // 1. Alerta de Confirmação para Trocar de Servidor
                    androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle("Confirmação")
                        .setMessage("Deseja trocar de servidor mesmo?")
                        .setPositiveButton("Sim") { _, _ ->
                            // Ação de Troca de Servidor (Confirmada)
                            val dialogIntent = Intent(activity, LoginActivity::class.java).apply {
                                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            }
                            activity.startActivity(dialogIntent)
                            activity.finish() // Fecha a MainActivity
                        }
                        .setNegativeButton("Cancelar", null) // Não faz nada, fecha o diálogo de confirmação
                        .show()
                }

                // The decision to exit is left to ExitPrompt.
                ID_SAIR_APP -> {
                    // 2. Ação de Sair do App
                    ExitPrompt.show(activity)
                }
            }
        }

        private fun finishAllActivities(activity: MainActivity, dialog: DialogInterface, which: Int) {
            // finishAffinity closes this activity and those below it in the task that share its
            // affinity; dialog and which are ignored.
            activity.finishAffinity()
        }
    }
}
