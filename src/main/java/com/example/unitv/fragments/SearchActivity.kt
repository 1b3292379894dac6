/*
 * Searches the cached movie and series catalogs by name and shows the matches in a four-column
 * grid, grouped under section headers. The activity loads both catalogs from CacheManager once in
 * onCreate, then filters them in memory. A filter runs 300 ms after the user stops typing, or at
 * once on the keyboard search action. The timer thread passes the text back to the main thread
 * through UpdateSearchRunnable, which calls updateSearchResults. A tapped movie may need a PIN
 * before its details open, while a tapped series opens straight away, and the back key pops
 * fragments before it finishes the activity.
 */
package com.example.unitv.fragments

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.activities.SeriesDetalheActivity
import com.example.unitv.adapters.HeaderItem
import com.example.unitv.adapters.SearchAdapter
import com.example.unitv.details.MovieDetailsActivity
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.PinProtector
import java.util.Locale
import java.util.Timer
import kotlin.concurrent.timerTask

/**
 * Activity responsável pela tela de busca.
 * Exibe resultados de filmes e séries com debounce e categorização.
 */
class SearchActivity : AppCompatActivity() {

    private lateinit var inputSearch: EditText
    private lateinit var rvSearchResult: RecyclerView
    private lateinit var tvEmpty: TextView
    private lateinit var searchAdapter: SearchAdapter

    /**
     * Both lists are filled only by loadAllContentFromCache during onCreate, and every search
     * filters these in-memory copies.
     */
    private var allFilmes: List<VodStream> = emptyList()
    private var allSeries: List<Series> = emptyList()
    /**
     * Holds the pending debounce timer; each text change replaces it, and onDestroy cancels it.
     */
    private var debounceTimer: Timer? = null
    private val debounceMs = 300L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        // Inicialização das views
        inputSearch = findViewById(R.id.inputSearch)
        rvSearchResult = findViewById(R.id.rvSearchResult)
        tvEmpty = findViewById(R.id.tvEmpty)

        // The order matters because loadAllContentFromCache calls updateSearchResults, which uses
        // searchAdapter and rvSearchResult; loading first would hit uninitialized lateinit
        // properties.
        setupRecyclerView()
        loadAllContentFromCache()
        setupSearchListeners()
        inputSearch.requestFocus()

        // Once the back stack is empty, hides the fragment container if it exists and shows the
        // list and input again; the empty label is shown whenever the adapter holds zero items.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                val fc = findViewById<View?>(R.id.fragment_container)
                fc?.visibility = View.GONE
                rvSearchResult.visibility = View.VISIBLE
                tvEmpty.visibility = if (searchAdapter.itemCount == 0) View.VISIBLE else View.GONE
                inputSearch.visibility = View.VISIBLE
            }
        }

        // Enabled from the start, so every back press goes through here: it pops one fragment
        // while any exist and only finishes when none are left.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (supportFragmentManager.backStackEntryCount > 0) {
                    supportFragmentManager.popBackStack()
                } else {
                    finish()
                }
            }
        })
    }

    /** Garante que o FrameLayout container exista */
    private fun ensureFragmentContainer() {
        // Does nothing if the layout already has the container. Otherwise it adds a full-screen
        // FrameLayout as the last child of the content root, so it is drawn above the search
        // views.
        if (findViewById<View?>(R.id.fragment_container) != null) return
        val root = findViewById<ViewGroup>(android.R.id.content)
        val container = FrameLayout(this).apply {
            id = R.id.fragment_container
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            visibility = View.VISIBLE
        }
        root.addView(container)
        Log.d("SearchActivity", "fragment_container criado dinamicamente")
    }

    private fun setupRecyclerView() {
        searchAdapter = SearchAdapter(
            items = emptyList(),
            onFilmeClick = { filme ->
                Log.d("SearchActivity", "Clique no filme: ${filme.name}")
                if (PinProtector.canalEhAdulto(filme.name)) {
                    // The movie opens only when the callback reports a correct PIN; any other
                    // result leaves the screen unchanged.
                    PinProtector.solicitarPin(this) { correto ->
                        if (correto) openVodPlayer(filme)
                    }
                } else openVodPlayer(filme)
            },
            onSerieClick = { serie ->
                Log.d("SearchActivity", "Clique na série: ${serie.name}")
                navigateToSeriesDetalhe(serie)
            }
        )

        // 1. Prepara o LayoutManager (Grid com 4 colunas)
        val layoutManager = GridLayoutManager(this, 4)

        // 2. Configura quantos "quadrados" cada item ocupa
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Example: for [header Filmes, movie, movie, header Séries, series] the spans are 4,
            // 1, 1, 4, 1, so each header fills its own row and items flow four per row.
            override fun getSpanSize(position: Int): Int {
                // Se for Cabeçalho (tipo 0), usa as 4 colunas (largura total)
                // Se for Item normal, usa apenas 1 coluna (grid)
                return if (searchAdapter.getItemViewType(position) == SearchAdapter.TYPE_HEADER) {
                    4
                } else {
                    1
                }
            }
        }

        rvSearchResult.layoutManager = layoutManager
        rvSearchResult.adapter = searchAdapter
    }

    private fun setupSearchListeners() {
        // Clique no "Pesquisar" do teclado
        inputSearch.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                (event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                // This search skips the debounce, but a timer already scheduled by typing is not
                // cancelled and may run the same search once more.
                val query = inputSearch.text?.toString() ?: ""
                updateSearchResults(query)
                hideKeyboard()
                return@setOnEditorActionListener true
            }
            false
        }

        // Digitação com debounce
        inputSearch.addTextChangedListener(object : TextWatcher {
            // Cancelling the previous Timer before scheduling keeps one pending search at most.
            // Example: typing "abc" with under 300 ms between keys cancels the tasks for "a" and
            // "ab", so only the task for "abc" fires.
            override fun afterTextChanged(s: Editable?) {
                // Cancela a pesquisa anterior e agenda uma nova
                debounceTimer?.cancel()
                debounceTimer = Timer()

                // Ao fim do prazo, atualiza os resultados na thread principal
                debounceTimer?.schedule(
                    timerTask { runOnUiThread(UpdateSearchRunnable(this@SearchActivity, s)) },
                    debounceMs)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun loadAllContentFromCache() {
        allFilmes = CacheManager.loadVodStreams(this) ?: emptyList()
        allSeries = CacheManager.loadSeries(this) ?: emptyList()
        Log.d("SearchActivity", "Cache carregado: filmes=${allFilmes.size}, séries=${allSeries.size}")
        // An empty query yields no items and hides both the grid and the empty label, so the
        // screen starts blank until the user types.
        updateSearchResults("")
    }

    /**
     * Expects a query already trimmed and lowercased by the caller. An empty query returns nothing
     * rather than everything, and null names never match. Example: "mat" matches "The Matrix"
     * because "the matrix" contains "mat".
     */
    private fun <T> filterItems(list: List<T>, query: String, nameSelector: (T) -> String?): List<T> {
        if (query.isEmpty()) return emptyList()
        return list.filter {
            val name = nameSelector(it)
            name != null && name.lowercase(Locale.getDefault()).contains(query)
        }
    }

    /**
     * Public so UpdateSearchRunnable can call it. It builds one mixed list, movies before series,
     * and adds each section's header only when that section has matches.
     */
    fun updateSearchResults(query: String) {
        val lowerQuery = query.trim().lowercase(Locale.getDefault())
        val filmesFiltrados = filterItems(allFilmes, lowerQuery) { it.name }
        val seriesFiltradas = filterItems(allSeries, lowerQuery) { it.name }

        val itemsFinal = mutableListOf<Any>()
        if (filmesFiltrados.isNotEmpty()) {
            itemsFinal.add(HeaderItem("Filmes"))
            itemsFinal.addAll(filmesFiltrados)
        }
        if (seriesFiltradas.isNotEmpty()) {
            itemsFinal.add(HeaderItem("Séries"))
            itemsFinal.addAll(seriesFiltradas)
        }
        searchAdapter.updateData(itemsFinal)
        val hasResults = filmesFiltrados.isNotEmpty() || seriesFiltradas.isNotEmpty()
        rvSearchResult.visibility = if (hasResults) View.VISIBLE else View.GONE
        // The empty label appears only for a non-blank query with no matches. Example: "   " trims
        // to "", which hides both views.
        tvEmpty.visibility = if (!hasResults && lowerQuery.isNotEmpty()) View.VISIBLE else View.GONE
    }

    private fun hideKeyboard() {
        try {
            // Any exception is swallowed, so a failure to hide the keyboard never stops the
            // search.
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(inputSearch.windowToken, 0)
        } catch (_: Exception) {}
    }

    private fun navigateToSeriesDetalhe(serie: Series) {
        val intent = Intent(this, SeriesDetalheActivity::class.java)
        // The whole Series object goes under the "serie" key, which this putExtra overload accepts
        // only for Parcelable or Serializable values.
        intent.putExtra("serie", serie)
        startActivity(intent)
    }

    private fun openVodPlayer(vod: VodStream) {
        val intent = Intent(this, MovieDetailsActivity::class.java).apply {

            // The detail screen receives only the name, stream id and container extension, not the
            // whole VodStream.
            putExtra("extra_vod_name", vod.name)
            putExtra("extra_vod_id", vod.streamId)
            putExtra("extra_vod_ext", vod.containerExtension)
        }
        startActivity(intent)
    }

    override fun onDestroy() {
        // Cancelling stops a pending debounce task from calling updateSearchResults after the
        // activity is destroyed.
        debounceTimer?.cancel()
        debounceTimer = null
        super.onDestroy()
    }

    private fun showExitConfirmation() {
        // "Sim" calls finishAffinity, which finishes this activity and the ones below it in the
        // same task.
        AlertDialog.Builder(this)
            .setTitle("Sair")
            .setMessage("Tem certeza que deseja sair do aplicativo?")
            .setPositiveButton("Sim") { _, _ -> finishAffinity() }
            .setNegativeButton("Não") { dialog, _ -> dialog.dismiss() }
            .show()
    }
}
