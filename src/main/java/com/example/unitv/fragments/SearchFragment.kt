/*
 * Searches cached movies and series by name and shows the matches in a four-column grid, with one
 * headed section per type. onCreateView binds the views, builds the adapter, loads the cache and
 * runs an initial empty search. It then wires the search box: search or Enter filters at once,
 * while each text change restarts a 300 ms Timer whose task posts a SearchTextUpdater to the UI
 * thread, which calls updateSearchResults. Tapping a movie opens MovieDetailsActivity, after a PIN
 * prompt when PinProtector flags the name. Tapping a series pushes SeriesDetalheFragment, and Back
 * either pops the fragment back stack or asks to close the app.
 */
package com.example.unitv.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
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

class SearchFragment : Fragment() {

    private lateinit var inputSearch: EditText
    private lateinit var rvSearchResult: RecyclerView
    private lateinit var tvEmpty: TextView

    private lateinit var searchAdapter: SearchAdapter

    /**
     * Filled from the cache once per view creation, and left empty when the cache returns null.
     */
    private var allFilmes: List<VodStream> = emptyList()
    private var allSeries: List<Series> = emptyList()

    /**
     * A new Timer replaces this on every text change, so only the last edit within a 300 ms window
     * runs a search.
     */
    private var debounceTimer: Timer? = null
    private val debounceMs = 300L

    /**
     * Função genérica para filtrar itens por nome.
     */
    private fun <T> filterItems(
        list: List<T>,
        query: String,
        nameSelector: (T) -> String?
    ): List<T> {
        // An empty query yields no matches rather than the whole list, so the first search after
        // loading shows nothing.
        if (query.isEmpty()) return emptyList()

        // The caller must pass an already lowercased query. Names are lowercased here, so matching
        // is a case-insensitive substring test: "matrix" matches "The Matrix". Items with a null
        // name never match.
        return list.filter { item ->
            nameSelector(item)?.lowercase(Locale.getDefault())?.contains(query) == true
        }
    }


    /**
     * Esconde o teclado virtual
     */
    private fun hideKeyboard() {
        // Any exception, such as from requireContext while detached, is swallowed, so a failure to
        // hide the keyboard never interrupts a search.
        try {
            val imm =
                requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(inputSearch.windowToken, 0)
        } catch (e: Exception) {
            // Silencioso
        }
    }


    /**
     * Carrega filmes e séries do cache.
     */
    private fun loadAllContentFromCache() {
        allFilmes = CacheManager.loadVodStreams(requireContext()) ?: emptyList()
        allSeries = CacheManager.loadSeries(requireContext()) ?: emptyList()
        Log.d("SearchFragment", "Cache carregado: filmes=${allFilmes.size}, séries=${allSeries.size}")
        // With an empty query both the grid and the empty-state text end up hidden.
        updateSearchResults("")
    }

    private fun navigateToSeriesDetalhe(serie: Series) {
        val bundle = Bundle().apply {
            // The series travels as a Serializable under the key "serie".
            putSerializable("serie", serie)
        }
        val detalheFragment = SeriesDetalheFragment().apply {
            arguments = bundle
        }
        // Adding the replacement to the back stack is what lets the back callback below pop back
        // to this search screen.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, detalheFragment)
            .addToBackStack(null)
            .commit()
    }


    /**
     * Abre o player para um filme selecionado.
     */
    private fun openVodPlayer(vod: VodStream) {
        // Passes the name, stream id and container extension under extra_vod_* keys.
        val intent = Intent(requireContext(), MovieDetailsActivity::class.java).apply {
            putExtra("extra_vod_name", vod.name)
            putExtra("extra_vod_id", vod.streamId)
            putExtra("extra_vod_ext", vod.containerExtension)
        }
        startActivity(intent)
    }


    /**
     * Configura o RecyclerView e seus callbacks
     */
    private fun setupRecyclerView() {
        searchAdapter = SearchAdapter(
            emptyList(),
            onFilmeClick = { filme ->
                Log.d("SearchFragment", "Clique no filme: ${filme.name}")
                if (PinProtector.canalEhAdulto(filme.name)) {
                    // The player opens only when the PIN callback reports success; a refusal
                    // leaves the user on the search screen.
                    PinProtector.solicitarPin(requireContext()) { ok ->
                        if (ok) openVodPlayer(filme)
                    }
                } else {
                    openVodPlayer(filme)
                }
            },
            onSerieClick = { serie ->
                Log.d("SearchFragment", "Clique na série: ${serie.name}")
                navigateToSeriesDetalhe(serie)

            }
        )

        // A header spans all 4 columns and every other item spans 1. For example, 5 movies give a
        // header row, then a row of 4 and a row of 1.
        val gridLayoutManager = GridLayoutManager(requireContext(), 4).apply {
            spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Cabeçalhos (tipo 0) ocupam a linha inteira
                    return if (searchAdapter.getItemViewType(position) == SearchAdapter.TYPE_HEADER) 4 else 1
                }
            }
        }

        rvSearchResult.apply {
            layoutManager = gridLayoutManager
            adapter = searchAdapter
        }
    }


    /**
     * Configura os listeners de busca/Enter e TextWatcher com debounce
     */
    private fun setupSearchListeners() {
        // `&&` binds tighter than `||`, so Enter counts only on ACTION_DOWN and the key-up does
        // not search again. Returning true consumes the event.
        inputSearch.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH ||
                event?.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN
            ) {
                val query = inputSearch.text?.toString().orEmpty()
                updateSearchResults(query)
                hideKeyboard()
                true
            } else false
        }

        inputSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Cancelling drops the pending search from the previous edit. Each Timer runs its
                // task on its own background thread, hence the hop to the UI thread below.
                debounceTimer?.cancel()
                debounceTimer = Timer()
                debounceTimer?.schedule(timerTask {
                    // `activity?` skips the update when the fragment is detached. The Editable is
                    // read when the runnable runs, so the search uses the text at that moment.
                    activity?.runOnUiThread(SearchTextUpdater(this@SearchFragment, s))
                }, debounceMs)
            }
        })
    }


    /**
     * Atualiza os resultados de busca
     */
    internal fun updateSearchResults(query: String) {
        // "  Matrix " becomes "matrix" before filtering.
        val cleanQuery = query.trim().lowercase(Locale.getDefault())
        val filteredFilmes = filterItems(allFilmes, cleanQuery) { it.name }
        val filteredSeries = filterItems(allSeries, cleanQuery) { it.name }

        // Monta lista final para adapter
        val resultados = mutableListOf<Any>()
        // A header is added only for a non-empty section. The list mixes HeaderItem, VodStream and
        // Series, with movies first.
        if (filteredFilmes.isNotEmpty()) {
            resultados.add(HeaderItem("Filmes"))
            resultados.addAll(filteredFilmes)
        }
        if (filteredSeries.isNotEmpty()) {
            resultados.add(HeaderItem("Séries"))
            resultados.addAll(filteredSeries)
        }

        searchAdapter.updateData(resultados)

        // "Nothing found" appears only when the query is non-empty and both sections are empty.
        val vazio = (filteredFilmes.isEmpty() && filteredSeries.isEmpty())
        rvSearchResult.visibility = if (vazio) View.GONE else View.VISIBLE
        tvEmpty.visibility = if (!vazio || cleanQuery.isEmpty()) View.GONE else View.VISIBLE
    }


    /**
     * Choosing "Sim" calls finishAffinity, which finishes this activity and those below it in the
     * same task.
     */
    private fun showExitConfirmation() {
        AlertDialog.Builder(requireContext())
            .setTitle("Sair")
            .setMessage("Tem certeza que deseja sair do aplicativo?")
            .setPositiveButton("Sim") { _, _ -> requireActivity().finishAffinity() }
            .setNegativeButton("Não") { dialog, _ -> dialog.dismiss() }
            .show()
    }


    /**
     * Lifecycle Callbacks
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_search, container, false)

        inputSearch = view.findViewById(R.id.inputSearch)
        rvSearchResult = view.findViewById(R.id.rvSearchResult)
        tvEmpty = view.findViewById(R.id.tvEmpty)

        setupRecyclerView()
        // The adapter must exist before this call, because loading ends with updateSearchResults,
        // which calls searchAdapter.updateData.
        loadAllContentFromCache()

        setupSearchListeners()
        // Focus goes to the search box so that typing starts immediately.
        inputSearch.requestFocus()

        return view
    }

    override fun onDestroyView() {
        // Cancelling stops a pending task from calling updateSearchResults after the views are
        // gone.
        debounceTimer?.cancel()
        debounceTimer = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fullscreen e esconder Action Bar
        activity?.window?.decorView?.systemUiVisibility =
            (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        (activity as? AppCompatActivity)?.supportActionBar?.hide()

        // Botão voltar: volta na pilha ou pede confirmação de saída
        val callback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                // Se houver entradas na pilha, volta normalmente
                if (parentFragmentManager.backStackEntryCount > 0) {
                    parentFragmentManager.popBackStack()
                } else {
                    // Sem entradas na pilha, mostra confirmação
                    showExitConfirmation()
                }
            }
        }

        // Registering with viewLifecycleOwner removes the callback when the view is destroyed, so
        // returning to this screen does not stack duplicate callbacks.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)

    }
}
