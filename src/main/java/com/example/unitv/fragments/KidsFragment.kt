/*
 * Builds the kids movie and series lists once, in onCreateView, from the catalogue CacheManager
 * holds, and keeps both adapters so the category list can swap them into the single grid without
 * filtering again. The kids category ids are collected first, then each title is tested against
 * them and against KidsFilter. Movie clicks go through abrirFilme, and series clicks replace the
 * container with SeriesDetalheFragment on the back stack, which the back handler from
 * voltarOuSair, set in onViewCreated, pops.
 */
package com.example.unitv.fragments

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.adapters.CategoriaAdapter
import com.example.unitv.adapters.SeriesAdapter
import com.example.unitv.adapters.VodStreamAdapter
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.KidsFilter

/**
 * Children's movies and series of the cached catalogue, picked by KidsFilter: a title counts when
 * its category name is a kids one, or when its own name, genre or category name is. The category
 * list switches the grid between "Filmes Kids" and "Séries Kids".
 */
class KidsFragment : Fragment() {

    /**
     * Set in onCreateView; the category click handler swaps adapters on this view.
     */
    private lateinit var rvFilmes: RecyclerView
    private lateinit var filmesAdapter: VodStreamAdapter
    private lateinit var seriesAdapter: SeriesAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Reuses the movie screen's layout, which supplies rvFilmes and rvCategorias.
        val view = inflater.inflate(R.layout.fragment_filmes, container, false)
        val context = requireContext()

        // A missing cache gives an empty set, which leaves only the name checks below; a set makes
        // each title's category test a lookup.
        val kidsVodCategoryIds = (CacheManager.loadVodCategories(context) ?: emptyList())
            .filter { KidsFilter.isKidsCategoryName(it.categoryName) }
            .map { it.categoryId }
            .toSet()
        val kidsSeriesCategoryIds = (CacheManager.loadSeriesCategories(context) ?: emptyList())
            .filter { KidsFilter.isKidsCategoryName(it.categoryName) }
            .map { it.categoryId }
            .toSet()

        // Movies carry no genre or category name, so only their name is checked besides the
        // category.
        val filmesKids = (CacheManager.loadVodStreams(context) ?: emptyList()).filter {
            // A movie in a kids category passes whatever its own name is, so every title of a
            // category with a kids name is listed.
            it.categoryId in kidsVodCategoryIds || KidsFilter.isKidsVod(it.name, null, null)
        }
        val seriesKids = (CacheManager.loadSeries(context) ?: emptyList()).filter {
            // Series can also match on their own genre or category name, which movies lack.
            it.categoryId in kidsSeriesCategoryIds || KidsFilter.isKidsVod(it.name, it.genre, it.categoryName)
        }
        Log.d("KidsFragment", "Kids: ${filmesKids.size} filmes, ${seriesKids.size} séries.")

        // Movie taps go through abrirFilme, which asks for the PIN before opening an adult-flagged
        // title.
        filmesAdapter = VodStreamAdapter(filmesKids) { filme -> abrirFilme(filme) }
        seriesAdapter = SeriesAdapter(seriesKids) { serie -> navigateToSeriesDetalhe(serie) }

        rvFilmes = view.findViewById(R.id.rvFilmes)
        // Four columns per row.
        rvFilmes.layoutManager = GridLayoutManager(context, 4)
        rvFilmes.adapter = filmesAdapter

        val rvCategorias: RecyclerView = view.findViewById(R.id.rvCategorias)
        rvCategorias.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Two made-up categories with no service ids; the handler picks the series adapter for the
        // SeriesCategory and the movie adapter for anything else.
        rvCategorias.adapter = CategoriaAdapter(
            listOf(
                VodCategory("__edl_kids_movies__", "Filmes Kids", -1),
                SeriesCategory("__edl_kids_series__", "Séries Kids", -1)
            )
        ) { categoria ->
            rvFilmes.adapter = if (categoria is SeriesCategory) seriesAdapter else filmesAdapter
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called here because the back callback is tied to viewLifecycleOwner, which exists only
        // once the view is created.
        voltarOuSair()
    }

    private fun navigateToSeriesDetalhe(series: Series) {
        val detalheFragment = SeriesDetalheFragment().apply {
            // Series is Serializable, so it travels in the arguments Bundle under "serie".
            arguments = Bundle().apply { putSerializable("serie", series) }
        }
        // Added to the back stack so that back returns to this list instead of prompting to exit.
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, detalheFragment)
            .addToBackStack(null)
            .commit()
    }
}
