/*
 * Shows cached series in a four-column grid beside a vertical list of categories, and filters the
 * grid whenever a category is picked. On view creation all series are read once into allSeries,
 * then the series adapter is built before the category list, because building the category list
 * immediately filters into that adapter. Three virtual categories come before the cached ones:
 * favorites, watch history and recently added. Picking a series opens its detail screen on the
 * back stack. Back presses pop that stack or ask to exit, and SpotlightPanel follows resume, pause
 * and category changes.
 */
package com.example.unitv.fragments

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
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.unitv.R
import com.example.unitv.adapters.CategoriaAdapter
import com.example.unitv.adapters.Categorizable
import com.example.unitv.adapters.SeriesAdapter
import com.example.unitv.catalog.RecentCatalog
import com.example.unitv.catalog.SpotlightPanel
import com.example.unitv.details.WatchHistory
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.startup.ExitPrompt
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.FavoritesManager

class SeriesFragment : Fragment() {

    private lateinit var rvCategorias: RecyclerView
    private lateinit var rvSeries: RecyclerView
    private lateinit var seriesAdapter: SeriesAdapter
    /**
     * Full cached list that every filter reads; it stays empty when the cache returns null.
     */
    private var allSeries: List<Series> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_series, container, false)
        rvCategorias = view.findViewById(R.id.rvCategorias)
        rvSeries = view.findViewById(R.id.rvSeries)

        // Carrega todas as séries do cache ao iniciar
        allSeries = CacheManager.loadSeries(requireContext()) ?: emptyList()
        Log.d("SeriesFragment", "Total de séries carregadas do cache: ${allSeries.size}")

        // Order matters: setupCategoriasRecyclerView filters into seriesAdapter, which is lateinit
        // and must already exist.
        setupSeriesRecyclerView()
        setupCategoriasRecyclerView()

        return view
    }
    override fun onResume() {
        super.onResume()
        // SpotlightPanel is resumed after super and paused before super in onPause, so it runs
        // only while the fragment is resumed.
        SpotlightPanel.resume(this)
    }

    override fun onPause() {
        SpotlightPanel.pause(this)
        super.onPause()
    }



    private fun setupCategoriasRecyclerView() {
        val categories = CacheManager.loadSeriesCategories(requireContext()) ?: emptyList()
        Log.d("SeriesFragment", "Total de categorias de Séries carregadas do cache: ${categories.size}")

        // Favorites is the first entry, so it is the category shown by default.
        val virtualCategories = mutableListOf<Categorizable>(
            SeriesCategory("favorites", "Favoritos", -1)
        )
        virtualCategories.add(SeriesCategory("__edl_history__", "Últimos assistidos", -1))
        virtualCategories.add(SeriesCategory("__edl_recent__", "Adicionados recentemente", -1))
        virtualCategories.addAll(categories)
        val categoryAdapter = CategoriaAdapter(virtualCategories) { category ->
            if (WatchHistory.openCategory(requireContext(), category.categoryId, true)) {
                return@CategoriaAdapter
            }
            Log.d("SeriesFragment", "Categoria selecionada: ${category.categoryName} (ID: ${category.categoryId})")
            filterSeriesByCategory(category)
        }
        rvCategorias.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        rvCategorias.adapter = categoryAdapter
        // With change animations off, item updates redraw in place without a crossfade.
        val anim = rvCategorias.itemAnimator as? SimpleItemAnimator
        anim?.supportsChangeAnimations = false
        rvCategorias.itemAnimator?.changeDuration = 0L

        // Exibe primeira categoria por padrão
        if (virtualCategories.isNotEmpty()) {
            // The list always holds the three virtual entries, so this shows the favorites grid at
            // start.
            filterSeriesByCategory(virtualCategories.first())
        }
    }

    // Filtra as séries conforme a categoria selecionada
    private fun filterSeriesByCategory(category: Categorizable) {
        // The spotlight is hidden on every category switch, including the default one at setup.
        SpotlightPanel.hide(this)
        Log.d("SeriesFragment", "Categoria selecionada: '${category.categoryName}' ID: '${category.categoryId}'")
        allSeries.forEach { series ->
            Log.d("SeriesFragment", "Serie: '${series.name}' categoryId: '${series.categoryId}'")
        }
        val collection = when {
            // Favorites match on seriesId as a string against the stored favorite ids.
            normalizeId(category.categoryId) == "favorites" -> {
                val favoriteSeriesIds = FavoritesManager.getFavoriteSeriesIds(requireContext())
                allSeries.filter { favoriteSeriesIds.contains(it.seriesId.toString()) }
            }
            else -> {
                val fallbackName = cleanCategoryLabel(category.categoryName)
                // Ids are compared as trimmed strings, so a numeric 12 matches " 12".
                val byId = allSeries.filter { equalsId(it.categoryId, category.categoryId) }
                if (byId.isNotEmpty()) byId else {
                    // Sem resultado por ID: tenta pelo nome da categoria
                    if (fallbackName.isNotEmpty()) {
                        // Name fallback: "BR | Drama" becomes "Drama", which matches a series
                        // categoryName of "drama " (case and spaces ignored) or a categoryId equal
                        // to "Drama".
                        allSeries.filter { it.categoryName?.trim().equals(fallbackName, ignoreCase = true) || equalsId(it.categoryId, fallbackName) }
                    } else emptyList()
                }
            }
        }
        // A category that RecentCatalog reports as recent ignores the id and name match and takes
        // RecentCatalog's own list.
        val filtered = if (RecentCatalog.isRecent(category.categoryId)) RecentCatalog.series(allSeries) else collection
        Log.d("SeriesFragment", "Séries encontradas para a categoria '${category.categoryName}': ${filtered.size}")

        rvSeries.visibility = View.VISIBLE
        rvSeries.bringToFront()
        seriesAdapter.updateData(filtered)
        // The grid returns to the top so a new category never opens mid-scroll.
        rvSeries.scrollToPosition(0)

    }

    /**
     * Keeps only the text after the first "|", trimmed; null gives an empty string, which turns
     * off the name fallback.
     */
    private fun cleanCategoryLabel(label: String?): String {
        val raw = label?.trim().orEmpty()
        return if (raw.contains("|")) {
            raw.substringAfter("|").trim()
        } else {
            raw
        }
    }

    /**
     * Null becomes an empty string, so two null ids count as equal.
     */
    private fun normalizeId(anyId: Any?): String = anyId?.toString()?.trim().orEmpty()
    private fun equalsId(a: Any?, b: Any?): Boolean = normalizeId(a) == normalizeId(b)

    private fun setupSeriesRecyclerView() {
        seriesAdapter = SeriesAdapter(emptyList()) { series ->
            // Clique na série: navega para detalhes
            Log.d("SeriesFragment", "Clique na série: ${series.name}")
            navigateToSeriesDetalhe(series)
        }
        // Four columns; setHasFixedSize lets data updates skip re-measuring the RecyclerView
        // itself.
        rvSeries.layoutManager = GridLayoutManager(requireContext(), 4)
        rvSeries.adapter = seriesAdapter

        val anim = rvSeries.itemAnimator as? SimpleItemAnimator
        anim?.supportsChangeAnimations = false
        rvSeries.itemAnimator?.changeDuration = 0L
        rvSeries.setHasFixedSize(true)
    }

    private fun navigateToSeriesDetalhe(series: Series) {
        val bundle = Bundle().apply {
            // The whole Series is passed as a Serializable under the key "serie" for
            // SeriesDetalheFragment to read.
            putSerializable("serie", series)
        }
        val detalheFragment = SeriesDetalheFragment().apply {
            arguments = bundle
        }
        // replace plus addToBackStack lets the back callback below return here with popBackStack.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, detalheFragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback is bound to viewLifecycleOwner, so it is removed when this view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Only an empty back stack shows the exit prompt.
                    if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack() else showExitConfirmation()
                }
            }
        )
        // Builds the adapters again and refilters to favorites, replacing the ones made in
        // onCreateView.
        setupSeriesRecyclerView()
        setupCategoriasRecyclerView()
        SpotlightPanel.bind(this, view)
    }

    private fun showExitConfirmation() {
        ExitPrompt.show(requireActivity())
    }


}
