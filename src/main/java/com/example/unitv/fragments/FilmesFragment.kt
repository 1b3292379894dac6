/*
 * Shows the cached movie catalog as a vertical category list beside a four-column grid of movies.
 * Three special categories are placed before the cached ones, and picking a category filters the
 * full stream list into the grid. A movie click passes through a PIN check when its name is judged
 * adult, then opens the details screen. Back pops the fragment back stack or shows the exit
 * prompt, and the spotlight panel is bound, paused, resumed and hidden along with the screen.
 */
package com.example.unitv.fragments

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.example.unitv.R
import com.example.unitv.adapters.CategoriaAdapter
import com.example.unitv.adapters.VodStreamAdapter
import com.example.unitv.catalog.RecentCatalog
import com.example.unitv.catalog.SpotlightPanel
import com.example.unitv.details.MovieDetailsActivity
import com.example.unitv.details.WatchHistory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.startup.ExitPrompt
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.FavoritesManager
import com.example.unitv.utils.PinProtector

class FilmesFragment : Fragment() {

    private lateinit var rvCategorias: RecyclerView
    private lateinit var rvFilmes: RecyclerView

    private lateinit var filmesAdapter: VodStreamAdapter

    /**
     * This holds the full list, loaded once per view; every filter draws from it and never changes
     * it.
     */
    private var vodStreams: List<VodStream> = emptyList()
    private var lastSelectedCategory: VodCategory? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_filmes, container, false)

        rvCategorias = view.findViewById(R.id.rvCategorias)
        rvFilmes = view.findViewById(R.id.rvFilmes)

        // Carrega a lista completa de vodStreams do cache
        vodStreams = CacheManager.loadVodStreams(requireContext()) ?: emptyList()
        Log.d("FilmesFragment", "Total de streams de VOD (filmes) carregados do cache: ${vodStreams.size}")

        // The grid must be set up first: setupCategoriasRecyclerView ends by filtering, and
        // filterFilmesByCategory does nothing unless rvFilmes already holds a VodStreamAdapter.
        setupFilmesRecyclerView()
        setupCategoriasRecyclerView()

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Tying the callback to viewLifecycleOwner removes it when the view is destroyed, so a
        // replaced view does not leave an old handler behind.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (parentFragmentManager.backStackEntryCount > 0) {
                        parentFragmentManager.popBackStack()
                    } else {
                        showExitConfirmation()
                    }
                }
            }
        )

        // These calls build new adapters that replace the ones set in onCreateView, and the
        // default filter runs again on the new grid adapter.
        setupFilmesRecyclerView()
        setupCategoriasRecyclerView()
        SpotlightPanel.bind(this, view)
    }

    override fun onResume() {
        super.onResume()
        SpotlightPanel.resume(this)
        // Filtering again on return rebuilds the grid, and favorites are re-read from
        // FavoritesManager at that moment.
        lastSelectedCategory?.let { filterFilmesByCategory(it) }
    }

    override fun onPause() {
        SpotlightPanel.pause(this)
        super.onPause()
    }

    private fun setupFilmesRecyclerView() {
        // The adapter starts empty and gets its items only from filterFilmesByCategory.
        filmesAdapter = VodStreamAdapter(emptyList()) { filme ->
            Log.d("FilmesFragment", "Clique no filme: ${filme.name}")
            // When the name is judged adult, the player opens only if the PIN callback reports
            // true; otherwise the denial is only logged.
            if (PinProtector.canalEhAdulto(filme.name)) {
                PinProtector.solicitarPin(requireContext()) { ok ->
                    if (ok) openVodPlayer(filme)
                    else Log.d("FilmesFragment", "Acesso negado por PIN.")
                }
            } else {
                openVodPlayer(filme)
            }
        }
        rvFilmes.layoutManager = GridLayoutManager(requireContext(), 4)
        rvFilmes.adapter = filmesAdapter
    }

    private fun setupCategoriasRecyclerView() {
        val categoriasVOD = CacheManager.loadVodCategories(requireContext()) ?: emptyList()
        Log.d("FilmesFragment", "Total de categorias de VOD (filmes) carregadas do cache: ${categoriasVOD.size}")

        // The three special entries always come first, before any cached category.
        val categoriasComEspeciais = buildList {
            add(VodCategory("favorites", "Favoritos", -1))
            add(VodCategory("__edl_history__", "Últimos assistidos", -1))
            add(VodCategory("__edl_recent__", "Adicionados recentemente", -1))
            addAll(categoriasVOD)
        }

        val categoriaAdapter = CategoriaAdapter(categoriasComEspeciais) { selectedCategory ->
            if (WatchHistory.openCategory(requireContext(), selectedCategory.categoryId, false)) {
                return@CategoriaAdapter
            }
            if (selectedCategory is VodCategory) {
                Log.d("FilmesFragment", "Categoria selecionada: ${selectedCategory.categoryName} (ID: ${selectedCategory.categoryId})")
                lastSelectedCategory = selectedCategory
                filterFilmesByCategory(selectedCategory)
            }
        }

        rvCategorias.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        rvCategorias.adapter = categoriaAdapter
        // Filtra pela primeira categoria por padrão
        if (categoriasComEspeciais.isNotEmpty()) {
            filterFilmesByCategory(categoriasComEspeciais.first())
        }
    }

    private fun filterFilmesByCategory(category: VodCategory) {
        // The spotlight is hidden on every filter, the default one at setup included.
        SpotlightPanel.hide(this)
        (rvFilmes.adapter as? VodStreamAdapter)?.let { adapter ->
            val filtered = when {
                // The recent check comes first, so a category it accepts never reaches the
                // favorites or plain id match.
                RecentCatalog.isRecent(category.categoryId) ->
                    RecentCatalog.movies(vodStreams)
                category.categoryId == "favorites" -> {
                    val favIds = FavoritesManager.getFavoriteMovieIds(requireContext())
                    // Favorite ids are compared as strings, so streamId 123 matches a stored
                    // "123".
                    vodStreams.filter { it.streamId.toString() in favIds }
                }
                else -> vodStreams.filter { it.categoryId == category.categoryId }
            }
            Log.d("FilmesFragment", "Filmes encontrados para a categoria '${category.categoryName}': ${filtered.size}")
            adapter.updateData(filtered)
        }
    }

    private fun openVodPlayer(vod: VodStream) {
        // The name, id and extension are sent under fixed string keys, which the details activity
        // has to read with the same keys.
        val intent = Intent(requireContext(), MovieDetailsActivity::class.java).apply {
            putExtra("extra_vod_name", vod.name)
            putExtra("extra_vod_id", vod.streamId)
            putExtra("extra_vod_ext", vod.containerExtension)
        }
        startActivity(intent)
    }
    private fun showExitConfirmation() {
        ExitPrompt.show(requireActivity())
    }
}
