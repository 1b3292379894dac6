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
import com.example.unitv.details.MovieDetailsActivity
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.startup.ExitPrompt
import com.example.unitv.utils.CacheManager
import com.example.unitv.utils.PinProtector

/**
 * The ten best-rated movies of the cached catalogue, best first, in the movie grid. The category
 * list holds only the "Top 10" label.
 */
class Top10Fragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_filmes, container, false)

        // The rating comes as text ("7.5"); a missing or unreadable one counts as 0. The sort is
        // stable, so equal ratings keep the catalogue order.
        val top10 = (CacheManager.loadVodStreams(requireContext()) ?: emptyList())
            .sortedByDescending { it.rating?.trim()?.toDoubleOrNull() ?: 0.0 }
            .take(10)
        Log.d("Top10Fragment", "Top 10 montado com ${top10.size} filmes.")

        val rvCategorias: RecyclerView = view.findViewById(R.id.rvCategorias)
        rvCategorias.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
        rvCategorias.adapter = CategoriaAdapter(listOf(VodCategory("__edl_top10__", "Top 10", -1))) { }

        val rvFilmes: RecyclerView = view.findViewById(R.id.rvFilmes)
        rvFilmes.layoutManager = GridLayoutManager(requireContext(), 4)
        rvFilmes.adapter = VodStreamAdapter(top10) { filme -> abrirFilme(filme) }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        voltarOuSair()
    }
}

/**
 * Opens a movie's details as FilmesFragment does: titles flagged as adult only after a correct PIN.
 */
internal fun Fragment.abrirFilme(filme: VodStream) {
    val open = {
        startActivity(Intent(requireContext(), MovieDetailsActivity::class.java).apply {
            putExtra("extra_vod_name", filme.name)
            putExtra("extra_vod_id", filme.streamId)
            putExtra("extra_vod_ext", filme.containerExtension)
        })
    }
    if (PinProtector.canalEhAdulto(filme.name)) {
        PinProtector.solicitarPin(requireContext()) { ok ->
            if (ok) open() else Log.d(javaClass.simpleName, "Acesso negado por PIN.")
        }
    } else {
        open()
    }
}

/** Back pops this fragment's back stack first and asks to exit only when that stack is empty. */
internal fun Fragment.voltarOuSair() {
    requireActivity().onBackPressedDispatcher.addCallback(
        viewLifecycleOwner,
        object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (parentFragmentManager.backStackEntryCount > 0) parentFragmentManager.popBackStack()
                else ExitPrompt.show(requireActivity())
            }
        }
    )
}
