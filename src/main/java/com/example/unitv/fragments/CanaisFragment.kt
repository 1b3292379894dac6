/*
 * Drives a TV-remote channel browser with an embedded live player, fed by the activity-scoped
 * MainViewModel. One RecyclerView, recyclerCanais, switches between a category adapter and a
 * channel adapter according to uiMode, and a single-item bar on top leads back to the categories.
 * Choosing a category either filters favorites locally or asks the view model for streams, whose
 * observer fills the list and settles focus through pendingFocusToChannels. Opening a channel can
 * pass a PIN check, then reproduzirCanal starts PlayerManager and fetches a short EPG whose titles
 * may arrive as base64 or HTML. canalAtualPreview is shared by back handling, resume and EPG
 * replies to know what is really playing.
 */
package com.example.unitv.fragments

import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Base64
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.viewModelScope
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.unitv.FullscreenPreview
import com.example.unitv.PlayerManager
import com.example.unitv.R
import com.example.unitv.adapters.CanalAdapter
import com.example.unitv.adapters.CategoriaAdapter
import com.example.unitv.adapters.Categorizable
import com.example.unitv.databinding.FragmentCanaisBinding
import com.example.unitv.models.EpgListing
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import com.example.unitv.startup.ExitPrompt
import com.example.unitv.startup.ResumeChannel
import com.example.unitv.utils.AppStorage
import com.example.unitv.utils.FavoritesManager
import com.example.unitv.utils.PinProtector
import com.example.unitv.viewmodel.MainViewModel
import com.example.unitv.weather.WeatherPanel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.launch

class CanaisFragment : Fragment() {

    /**
     * Nullable backing for the view binding; it is cleared in onDestroyView, so code that can run
     * after that checks _binding or view first.
     */
    private var _binding: FragmentCanaisBinding? = null
    /**
     * Throws once _binding is null, so it is only safe between onCreateView and onDestroyView.
     */
    private val binding get() = _binding!!
    private val viewModel: MainViewModel by activityViewModels()

    // o player mora aqui no fragment.
    private lateinit var playerManager: PlayerManager
    /**
     * HLS (.m3u8) and TS (.ts) URLs of the last channel started, set in reproduzirCanal.
     */
    private var currentStreamUrls: Pair<String, String>? = null
    // guarda o canal que está rodando de verdade
    private var canalAtualPreview: LiveStream? = null

    /**
     * Feeds recyclerCategorias, which only ever holds one synthetic item built by
     * atualizarTopoComCategoriaSelecionada or atualizarTopoComCanal.
     */
    private lateinit var categoriaAdapter: CategoriaAdapter
    /**
     * Attached to recyclerCanais while uiMode is CATEGORY_PICKER; clicking an item selects that
     * category.
     */
    private lateinit var categoriasNaListaAdapter: CategoriaAdapter
    /**
     * Attached to recyclerCanais while uiMode is CHANNELS.
     */
    private lateinit var canalAdapter: CanalAdapter
    private var categoriaSelecionada: Categorizable? = null
    /**
     * Written only by atualizarTopoComCanal.
     */
    private var canalSelecionadoNoTopo: LiveStream? = null

    // Estado do controle remoto: lista de canais ou seletor de categorias.
    private enum class UiMode {
        CHANNELS,
        CATEGORY_PICKER
    }

    /**
     * Decides which adapter recyclerCanais holds and whether stream updates reach canalAdapter.
     */
    private var uiMode: UiMode = UiMode.CHANNELS
    // foco vai para os canais assim que a lista chegar.
    private var pendingFocusToChannels = false
    /**
     * Latch so one held DPAD_LEFT gesture triggers the picker once; cleared on the matching
     * ACTION_UP.
     */
    private var categoryLeftPressed = false

    // indica se a lista mostra os favoritos
    private var mostrandoFavoritos = false

    // categoria especial de favoritos
    internal val FAVORITOS_ID = "-1"
    internal val FAVORITOS_NOME = "Favoritos"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCanaisBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Glide.with(this).asGif().load(R.drawable.loader).into(binding.progressBar)

        // Order matters: adapters must exist before observers fire, and entering the picker needs
        // categoriasNaListaAdapter already built.
        setupPlayerManager()
        setupRecyclerViews()
        entrarNoSeletorCategorias()
        observeViewModel()

        // Tied to viewLifecycleOwner, so the callback is removed with the view. Back steps in
        // order: pop the back stack, return to the playing channel, leave the picker, and only
        // then ask to exit.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (parentFragmentManager.backStackEntryCount > 0) {
                    parentFragmentManager.popBackStack()
                } else if (!returnToPlayingChannel()) {
                    if (uiMode == UiMode.CATEGORY_PICKER) {
                        sairDoSeletorCategorias()
                    } else {
                        // Exit confirmation.
                        ExitPrompt.show(requireActivity())
                    }
                }
            }
        })
    }

    private fun setupPlayerManager() { // cria e configura o gerenciador de reprodução
        playerManager = PlayerManager(requireContext(), binding.exoPlayerView)

        // Fill stretches the video to the view and ignores its aspect ratio.
        binding.exoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        binding.exoPlayerView.useController = false // deixei desligado

        // Runs when the stream is ready: hides the loader, then anchors WeatherPanel either to the
        // progress bar or to the freshly shown info bar, depending on
        // FullscreenPreview.refreshInfo().
        playerManager.onPlaybackReady = {
            binding.progressBar.visibility = View.GONE

            if (FullscreenPreview.refreshInfo()) {
                WeatherPanel.show(binding.progressBar)
            } else {
                // Cancels any earlier fade first; without it a pending fade from the previous
                // channel could hide the new bar early.
                binding.channelInfoBar.animate().cancel()
                // A finished fade leaves alpha at 0, so it is reset before showing.
                binding.channelInfoBar.alpha = 1f
                binding.channelInfoBar.visibility = View.VISIBLE
                binding.channelInfoBar.animate()                // <--- auto-esconde depois de 10s
                    .alpha(0f)
                    .setStartDelay(10000)   // mantém por 10 s
                    .setDuration(250)       // fade-out em 250 ms
                    .start()
                WeatherPanel.show(binding.channelInfoBar)
            }
        }

        // A failed stream only stops the loader here.
        playerManager.onPlaybackError = { message ->
            binding.progressBar.visibility = View.GONE
        }
    }

    private fun setupRecyclerViews() {
        // The top item's click ignores which item it is and always reopens the category picker.
        categoriaAdapter = CategoriaAdapter(emptyList()) {
            entrarNoSeletorCategorias()
        }
        binding.recyclerCategorias.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        binding.recyclerCategorias.adapter = categoriaAdapter
        // Posted so the scroll runs after the first layout pass.
        binding.recyclerCategorias.post { binding.recyclerCategorias.scrollToPosition(0) }

        categoriasNaListaAdapter = CategoriaAdapter(emptyList()) { categoria ->
            selecionarCategoria(categoria)
        }

        // Second lambda gets favorite toggles; only in favorites mode must the list be rebuilt so
        // an unmarked channel drops out.
        canalAdapter = CanalAdapter(emptyList(), { canal ->
            abrirCanal(canal)
        }) { canal, isFavorito ->
            // callback quando alguém marca ou desmarca favorito.
            // se estiver listando favoritos, reaplico o filtro.
            if (mostrandoFavoritos) {
                // AppStorage.canais is preferred when filled, so favorites from every category
                // show; otherwise only the current category's streams are filtered.
                val base = if (AppStorage.canais.isNotEmpty()) AppStorage.canais else viewModel.filteredStreams.value ?: emptyList()
                aplicarFiltroFavoritos(base)
            }
        }
        binding.recyclerCanais.layoutManager = LinearLayoutManager(context)
        binding.recyclerCanais.adapter = canalAdapter

        // With DPAD_UP on the top row, focus jumps to the single item in recyclerCategorias
        // instead of leaving the list elsewhere.
        binding.recyclerCanais.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                val layoutManager = binding.recyclerCanais.layoutManager as LinearLayoutManager
                // findFirstCompletelyVisibleItemPosition gives -1 (NO_POSITION) when no row is
                // fully visible or the list is empty, so <= 0 covers both the top row and those
                // cases.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() <= 0) {
                    val categoryView = binding.recyclerCategorias.getChildAt(0)
                    if (categoryView != null) {
                        categoryView.requestFocus()
                    } else {
                        binding.recyclerCategorias.requestFocus()
                    }
                    return@setOnKeyListener true
                }
            }
            // Returning false leaves every other key to RecyclerView's own focus handling.
            false
        }

        binding.recyclerCategorias.setOnClickListener { entrarNoSeletorCategorias() }
    }

    /**
     * Entry point for the host to put focus on the main list.
     */
    fun requestInitialFocus() {
        binding.recyclerCanais.requestFocus()
    }

    /**
     * Returns false with nothing playing, so the back handler falls through to its next step.
     */
    fun returnToPlayingChannel(): Boolean {
        if (canalAtualPreview == null) return false
        return FullscreenPreview.enterFromBack(view, activity)
    }

    /**
     * Called from the host's key dispatch. Example: a DOWN with focus in either list sets the
     * latch, opens the picker and returns true; repeat DOWNs return true with no effect; the UP
     * clears the latch and returns true too.
     */
    fun handleCategoryLeft(event: KeyEvent): Boolean {
        if (event.keyCode != KeyEvent.KEYCODE_DPAD_LEFT) return false

        if (categoryLeftPressed) {
            if (event.action == KeyEvent.ACTION_UP) categoryLeftPressed = false
            // Consume both main/stray DOWN and UP for this gesture.
            return true
        }
        // Without the latch, only an ACTION_DOWN can start the gesture.
        if (event.action != KeyEvent.ACTION_DOWN) return false

        // After onDestroyView there is no view to move focus in, so the key is not consumed.
        val currentBinding = _binding ?: return false
        val focused = currentBinding.recyclerCanais.hasFocus() || currentBinding.recyclerCategorias.hasFocus()
        if (!focused) return false

        categoryLeftPressed = true
        // Already in the picker, the key is only consumed.
        if (uiMode != UiMode.CATEGORY_PICKER) {
            entrarNoSeletorCategorias()
            // Scrolls to the current category, checked against itemCount so a stale
            // selectedPosition cannot scroll out of range.
            if (::categoriasNaListaAdapter.isInitialized) {
                val position = categoriasNaListaAdapter.selectedPosition
                if (position in 0 until categoriasNaListaAdapter.itemCount) {
                    currentBinding.recyclerCanais.scrollToPosition(position)
                }
            }
            currentBinding.recyclerCanais.requestFocus()
        }
        return true
    }

    private fun observeViewModel() {
        viewModel.categories.observe(viewLifecycleOwner) { categorias ->
            // Favoritos comes first, then the live categories.
            val categoriasTipadas = categorias.filterIsInstance<LiveCategory>()
            val listaCategorizable = buildList<Categorizable> {
                add(FavoritosCategorizable(this@CanaisFragment))
                addAll(categoriasTipadas)
            }
            categoriasNaListaAdapter.updateData(listaCategorizable)
            // Default selection is the first entry, Favoritos, and only when nothing was chosen
            // before.
            if (categoriaSelecionada == null && listaCategorizable.isNotEmpty()) {
                categoriaSelecionada = listaCategorizable.getOrNull(0) ?: listaCategorizable.first()
            }
            atualizarTopoComCategoriaSelecionada()
            // May select a saved category, which runs selecionarCategoria and leaves the picker.
            edlRestoreCategory(listaCategorizable)
        }

        viewModel.filteredStreams.observe(viewLifecycleOwner) { canaisDaCategoria ->
            // Atualiza a lista no próximo ciclo da RecyclerView.
            binding.recyclerCanais.post {
                // In picker mode with favorites off, canalAdapter is left as is and only the
                // resume check below runs.
                when {
                    mostrandoFavoritos -> {
                        // Favorites are filtered from the full channel list when AppStorage has
                        // one, otherwise from this category's streams.
                        val base = if (AppStorage.canais.isNotEmpty()) AppStorage.canais else canaisDaCategoria
                        aplicarFiltroFavoritos(base)
                        if (pendingFocusToChannels && uiMode == UiMode.CHANNELS) {
                            binding.recyclerCanais.post {
                                focarCanalSelecionado()
                                pendingFocusToChannels = false
                            }
                        }
                    }
                    uiMode == UiMode.CHANNELS -> {
                        canalAdapter.updateData(canaisDaCategoria)
                        if (pendingFocusToChannels) {
                            binding.recyclerCanais.post {
                                focarCanalSelecionado()
                                pendingFocusToChannels = false
                            }
                        }
                    }
                }

                // Runs in every branch, so a saved stream can open once its list arrives.
                edlRestoreStream(canaisDaCategoria)
            }
        }

        viewModel.isLoading.observe(viewLifecycleOwner) { isLoading ->
            binding.progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        viewModel.error.observe(viewLifecycleOwner) { error ->
            Toast.makeText(context, error, Toast.LENGTH_LONG).show()
        }
    }

    private fun edlRestoreCategory(categories: List<Categorizable>) {
        val activity = requireActivity()
        // A non-null saved category is selected, then ResumeChannel.arm is called for the stream
        // step.
        ResumeChannel.category(activity, categories)?.let {
            selecionarCategoria(it)
            ResumeChannel.arm(activity)
        }
    }

    private fun edlRestoreStream(streams: List<LiveStream>) {
        // Nothing is restored once a channel was opened in this view.
        if (canalAtualPreview != null) return
        ResumeChannel.stream(requireActivity(), streams)?.let { abrirCanal(it) }
    }

    // ====== DPAD handlers ======

    private fun entrarNoSeletorCategorias() {
        // In the picker recyclerCanais shows categories and the top bar is hidden; the
        // txtCategoria and txtCategoriaCanal headers swap visibility.
        if (_binding == null) return
        uiMode = UiMode.CATEGORY_PICKER

        binding.root.findViewById<View>(R.id.txtCategoria).visibility = View.VISIBLE
        binding.root.findViewById<View>(R.id.txtCategoriaCanal).visibility = View.GONE

        binding.recyclerCategorias.visibility = View.GONE
        binding.recyclerCanais.adapter = categoriasNaListaAdapter
        atualizarTopoComCategoriaSelecionada()
    }

    private fun sairDoSeletorCategorias() {
        if (_binding == null) return
        // Restores canalAdapter and the channel header; the top bar stays hidden.
        uiMode = UiMode.CHANNELS

        binding.root.findViewById<View>(R.id.txtCategoria).visibility = View.GONE
        binding.root.findViewById<View>(R.id.txtCategoriaCanal).visibility = View.VISIBLE

        binding.recyclerCategorias.visibility = View.GONE
        binding.recyclerCanais.adapter = canalAdapter
        atualizarTopoComCategoriaSelecionada()

        // Only after a category was just chosen does focus move into the list.
        if (pendingFocusToChannels) binding.recyclerCanais.post { binding.recyclerCanais.requestFocus() }
    }

    private fun focarCanalSelecionado() {
        // Selected-channel focus only makes sense while canalAdapter is attached.
        if (_binding == null || uiMode != UiMode.CHANNELS) return

        binding.recyclerCanais.post {
            val index = canalAdapter.selectedPosition
            // With no selected channel, focus goes to the first row instead.
            if (index == RecyclerView.NO_POSITION) {
                focarPrimeiroCanal()
                return@post
            }

            binding.recyclerCanais.layoutManager?.scrollToPosition(index)

            // The 50 ms delay gives scrollToPosition time to bind the row; right after scrolling
            // the view holder may still be missing and the focus request would do nothing.
            binding.recyclerCanais.postDelayed({
                binding.recyclerCanais.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus()
            }, 50)
        }
    }

    /**
     * Scrolls to the top and focuses row 0; when that row is not bound yet, the list takes focus
     * and one more post retries the row, falling back to the list itself.
     */
    private fun focarPrimeiroCanal() {
        if (_binding == null || uiMode != UiMode.CHANNELS) return
        binding.recyclerCanais.post {
            (binding.recyclerCanais.layoutManager as? LinearLayoutManager)
                ?.scrollToPositionWithOffset(0, 0)

            val requestFirstItemFocus = {
                (binding.recyclerCanais.findViewHolderForAdapterPosition(0)?.itemView
                    ?: binding.recyclerCanais).requestFocus()
            }

            val firstItem =
                binding.recyclerCanais.findViewHolderForAdapterPosition(0)?.itemView
            if (firstItem != null) firstItem.requestFocus()
            else {
                binding.recyclerCanais.requestFocus()
                binding.recyclerCanais.post {
                    requestFirstItemFocus()
                }
            }
        }
    }

    /**
     * Posts a focus request for the list itself rather than any row.
     */
    private fun manterFocoNaListaCanais() {
        if (_binding == null) return

        binding.recyclerCanais.post {
            binding.recyclerCanais.requestFocus()
        }
    }

    private fun atualizarTopoComCategoriaSelecionada() {
        // Does nothing until a category is selected; the top item keeps that category's id with a
        // fixed back label.
        categoriaSelecionada?.let { categoria ->
            categoriaAdapter.updateData(listOf(object : Categorizable {
                override val categoryId: String = categoria.categoryId
                override val categoryName: String = "VOLTAR PARA CATEGORIAS"
            }))
        }
    }

    /**
     * Puts the channel's name in the top item and keeps the channel in canalSelecionadoNoTopo.
     */
    private fun atualizarTopoComCanal(canal: LiveStream) {
        canalSelecionadoNoTopo = canal
        categoriaAdapter.updateData(listOf(object : Categorizable {
            override val categoryId: String = canal.streamId.toString()
            override val categoryName: String = "Canal: ${canal.name}"
        }))
    }

    /**
     * Keeps streams whose id, as a string, is in the saved favorite set; example: favorites
     * {"101"} and streams 101 and 102 give only 101.
     */
    private fun aplicarFiltroFavoritos(base: List<LiveStream>? = null) {
        val context = requireContext()
        val setIds = FavoritesManager.getFavoriteLiveIds(context)
        // Falls back to the view model's current streams and then to an empty list, which empties
        // the adapter.
        val fonte = base ?: viewModel.filteredStreams.value ?: emptyList()
        val lista = fonte.filter { setIds.contains(it.streamId.toString()) }
        canalAdapter.updateData(lista)
    }

    // ====== Reprodução e EPG ======

    private fun reproduzirCanal(canal: LiveStream) {
        // Saved first, so the channel is recorded even when the prefs check below stops playback.
        ResumeChannel.save(requireActivity(), canal)
        binding.progressBar.visibility = View.VISIBLE
        // Hidden with alpha reset, so onPlaybackReady can show it again and start a fresh fade.
        binding.channelInfoBar.visibility = View.GONE
        binding.channelInfoBar.alpha = 1f

        binding.txtNomeCanal.text = canal.name
        binding.txtNomeCanal.isSelected = true
        Glide.with(requireContext())
            .load(canal.streamIcon)
            .placeholder(R.drawable.logo_placeholder)
            .error(R.drawable.logo_placeholder)
            .into(binding.channelInfoBar.findViewById(R.id.imgLogoCanal))

        // Old EPG text is cleared before the new request so the previous channel's programme never
        // shows here.
        limparEpgInfo()
        buscarEpgParaCanal(canal)

        val sharedPrefs = requireActivity().getSharedPreferences("UnitVPrefs", android.content.Context.MODE_PRIVATE)
        val username = sharedPrefs.getString("username", "")
        val password = sharedPrefs.getString("password", "")
        val baseUrl = sharedPrefs.getString("baseUrl", "")

        // Any missing credential or base URL stops here, after the name and logo were already
        // updated.
        if (username.isNullOrEmpty() || password.isNullOrEmpty() || baseUrl.isNullOrEmpty()) {
            Toast.makeText(context, "Erro nos dados do usuário ou URL.", Toast.LENGTH_LONG).show()
            return
        }

        // Only scheme and host:port of baseUrl are kept, any path is dropped; streamId 42 yields
        // /live/<username>/<password>/42.m3u8 and a .ts twin.
        val parsedUrl = Uri.parse(baseUrl)
        // A base URL without scheme falls back to http; without authority the host part is empty.
        val schemeForUrl = parsedUrl.scheme ?: "http"
        val hostAndPort = parsedUrl.authority ?: ""
        val urlHls = "$schemeForUrl://$hostAndPort/live/$username/$password/${canal.streamId}.m3u8"
        val urlTs = "$schemeForUrl://$hostAndPort/live/$username/$password/${canal.streamId}.ts"
        currentStreamUrls = Pair(urlHls, urlTs)

        // PlayerManager receives the raw baseUrl and builds its own request.
        playerManager.playChannel(canal, username, password, baseUrl)
        focarCanalSelecionado()
    }

    /**
     * Opens a channel, reusing playback when it is already the current one.
     */
    private fun abrirCanal(canal: LiveStream) {
        // Same channel = just re-enter fullscreen.
        if (canal.streamId == canalAtualPreview?.streamId) {
            FullscreenPreview.enter(view, activity)
            return
        }

        // The PIN prompt is asynchronous, so canalAtualPreview changes only when the callback
        // reports ok; a wrong PIN leaves the current channel playing.
        if (PinProtector.canalEhAdulto(canal.name)) {
            PinProtector.solicitarPin(requireActivity()) { ok ->
                if (ok) {
                    reproduzirCanal(canal)
                    canalAtualPreview = canal
                    atualizarTopoComCategoriaSelecionada()
                    focarCanalSelecionado()
                } else {
                    Toast.makeText(context, "PIN incorreto. Acesso negado.", Toast.LENGTH_SHORT).show()
                }
            }
            return
        }

        reproduzirCanal(canal)
        canalAtualPreview = canal
        atualizarTopoComCategoriaSelecionada()
        focarCanalSelecionado()
    }

    /**
     * Clears any pending resume. Favorites are filtered locally without asking the view model;
     * other categories go through selectCategory, and its streams arrive via the filteredStreams
     * observer.
     */
    private fun selecionarCategoria(categoria: Categorizable) {
        ResumeChannel.cancel(requireActivity())
        if (isFavoritosCategoria(categoria)) {
            mostrandoFavoritos = true
            val base = if (AppStorage.canais.isNotEmpty()) AppStorage.canais else viewModel.filteredStreams.value ?: emptyList()
            aplicarFiltroFavoritos(base)
            categoriaSelecionada = categoria
        } else {
            mostrandoFavoritos = false
            viewModel.selectCategory(categoria)
            categoriaSelecionada = categoria
        }

        // Set before leaving the picker, so both sairDoSeletorCategorias and the stream observer
        // move focus into the channel list.
        pendingFocusToChannels = true
        sairDoSeletorCategorias()
    }

    private fun isFavoritosCategoria(cat: Categorizable): Boolean {
        // Matches by the reserved id or by name, case-insensitive, so a category named Favoritos
        // is treated the same way.
        return cat.categoryId == FAVORITOS_ID ||
                cat.categoryName.equals(FAVORITOS_NOME, ignoreCase = true)
    }

    override fun onPause() {
        super.onPause()
        // Playback pauses while the fragment is not in the foreground.
        playerManager.pause()
    }

    override fun onResume() {
        super.onResume()
        // Playback resumes only if a channel was opened in this view.
        if (canalAtualPreview != null) {
            playerManager.play()
        }
        focarCanalSelecionado()
    }

    override fun onDestroyView() {
        // Leaves fullscreen before the view goes away; the player is released and only then is the
        // binding cleared.
        FullscreenPreview.exit()
        super.onDestroyView()
        playerManager.release()
        _binding = null
    }

    /**
     * The request runs in viewModelScope, which outlives this view, so the reply checks the
     * channel and limparEpgInfo and atualizarUiComEpg check view.
     */
    private fun buscarEpgParaCanal(canal: LiveStream) {
        val sharedPrefs = requireActivity().getSharedPreferences("UnitVPrefs", android.content.Context.MODE_PRIVATE)
        val user = sharedPrefs.getString("username", "") ?: ""
        val pass = sharedPrefs.getString("password", "") ?: ""
        viewModel.viewModelScope.launch {
            try {
                val resp = RetrofitClient.api.getShortEpg(user, pass, streamId = canal.streamId)
                // A late reply for a channel already left must not overwrite the current one's.
                if (canal.streamId != canalAtualPreview?.streamId) return@launch
                // An HTTP error shows a failure message; a success without listings ends in the
                // not-available message.
                if (resp.isSuccessful) {
                    val body = resp.body()
                    atualizarUiComEpg(body?.epgListings)
                } else {
                    limparEpgInfo("Falha ao buscar programação")
                }
            } catch (e: Exception) {
                // Errors for a channel already left are ignored.
                if (canal.streamId == canalAtualPreview?.streamId) limparEpgInfo("Erro de conexão com EPG")
            }
        }
    }

    /**
     * Treats the first listing as now and the second as next; timestamps are seconds, so 90
     * becomes 90000 ms for Date.
     */
    private fun atualizarUiComEpg(epgList: List<EpgListing>?) {
        // The reply may land after the view is gone.
        val root = view ?: return
        if (!epgList.isNullOrEmpty()) {
            val fmt = SimpleDateFormat("HH:mm", Locale.getDefault())
            val agora = epgList[0]
            val horaAgora = fmt.format(Date(agora.startTimestamp * 1000)) + " - " + fmt.format(Date(agora.stopTimestamp * 1000))
            // Safe-call because txtEpgAgoraPlayer may not exist in this layout.
            root.findViewById<TextView>(R.id.txtEpgAgoraPlayer)?.text = horaAgora
            binding.txtEpgAgora.text = decodeEpgText(agora.title)
            binding.txtEpgAgora.visibility = View.VISIBLE
            binding.txtEpgAgora.isSelected = true

            if (epgList.size > 1) {
                val proximo = epgList[1]
                val horaProximo = fmt.format(Date(proximo.startTimestamp * 1000)) + " - " + fmt.format(Date(proximo.stopTimestamp * 1000))
                root.findViewById<TextView>(R.id.txtEpgProximoPlayer)?.text = horaProximo
                binding.txtEpgProximo.text = decodeEpgText(proximo.title)
                binding.txtEpgProximo.visibility = View.VISIBLE
                binding.txtEpgProximo.isSelected = true
            } else {
                // With a single listing, both next-programme views are hidden.
                root.findViewById<View>(R.id.txtEpgProximoPlayer)?.visibility = View.GONE
                binding.txtEpgProximo.visibility = View.GONE
            }
        } else {
            limparEpgInfo("Programação não disponível")
        }
    }

    private fun limparEpgInfo(mensagem: String = "") {
        // Returns quietly once the view is destroyed.
        if (view == null) return
        binding.txtEpgAgora.text = mensagem
        // An empty message hides the line; a message is shown in the now slot.
        binding.txtEpgAgora.visibility = if (mensagem.isNotEmpty()) View.VISIBLE else View.GONE
        binding.txtEpgProximo.visibility = View.GONE
    }

    // decodifica base64 simples; fallback pra texto cru
    private fun decodeEpgText(raw: String?): String {
        // Blank or null titles become an empty string.
        if (raw.isNullOrBlank()) return ""
        val trimmed = raw.trim()

        // Base64 is assumed only when the length is a multiple of 4 and every character is in the
        // base64 alphabet or a line break; a four-letter plain title passes too, hence the check
        // below.
        val looksBase64 = trimmed.length % 4 == 0 && trimmed.matches(Regex("^[A-Za-z0-9+/=\\r\\n]+$"))
        if (looksBase64) {
            try {
                val bytes = Base64.decode(trimmed, Base64.DEFAULT)
                val decoded = String(bytes, Charsets.UTF_8).trim()
                // Bytes that are no UTF-8 text: a plain title that only looked like base64.
                if ('\uFFFD' in decoded) return htmlClean(trimmed)
                val clean = htmlClean(decoded)
                // HTML cleanup first, then the decoded text, then the original input, so a
                // non-blank title never turns empty.
                if (clean.isNotBlank()) return clean
                return if (decoded.isNotBlank()) decoded else trimmed
            } catch (_: IllegalArgumentException) {
                // melhor degradar pra texto cru do que jogar exception
            } catch (_: Exception) {
                // segue mesmo se o EPG vier malformado
            }
        }
        // Non-base64 input and failed decodes both end here.
        return htmlClean(trimmed)
    }

    /**
     * Strips HTML markup, using the flags overload from API 24 (N) and the older one before; on
     * any exception the input is returned unchanged.
     */
    private fun htmlClean(text: String): String {
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY).toString().trim()
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(text).toString().trim()
            }
        } catch (_: Exception) { text }
    }

}
