/*
 * Shows the detail screen for the series passed in as the "serie" argument. The argument's cover,
 * name and plot appear at once. The series info is then fetched with credentials kept in shared
 * preferences; it replaces the name and plot and fills a season list. Picking a season fills the
 * episode list, sorted by episode number, and that sorted list is the source of the playback queue
 * sent to the player activity when an episode is tapped. The favorite button mirrors and toggles
 * the series' stored favorite state. onCreate must run before onViewCreated, which needs serie and
 * the views bound in onCreateView.
 */
package com.example.unitv.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.adapters.EpisodioAdapter
import com.example.unitv.adapters.TemporadaAdapter
import com.example.unitv.details.MetadataText
import com.example.unitv.details.SeriesScreen
import com.example.unitv.models.Episode
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesInfo
import com.example.unitv.network.RetrofitClient
import com.example.unitv.utils.FavoritesManager
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SeriesDetalheFragment : Fragment() {

    private lateinit var serie: Series
    /**
     * Set from the IO coroutine once the API call succeeds; it stays null until then or on any
     * failure.
     */
    private var seriesInfo: SeriesInfo? = null
    /**
     * Episodes of the season on screen, sorted by episodeNum. openSeriesPlayer builds the queue
     * from it, so it is empty until a season with episodes is shown.
     */
    private var currentEpisodes: List<Episode> = emptyList()

    private lateinit var imgCover: ImageView
    private lateinit var txtName: TextView
    private lateinit var txtPlot: TextView
    private lateinit var btnFavorite: Button

    private lateinit var rvTemporadas: RecyclerView
    private lateinit var rvEpisodios: RecyclerView

    /**
     * Local mirror of the stored favorite flag, read once in setupFavoriteButton and flipped on
     * each click rather than read again.
     */
    private var isFavorite = false

    // Reads the first existing field among the given names via reflection; -1 if none is usable.
    private fun extractIntField(target: Any, vararg names: String): Int {
        // Names are tried in order, and only a missing field (getDeclaredField throws) moves on to
        // the next name. getDeclaredField sees only fields declared on the object's own class, not
        // inherited ones.
        for (name in names) {
            try {
                val field = target.javaClass.getDeclaredField(name)
                field.isAccessible = true
                // A field that exists ends the search even if its value is unusable: "12" gives
                // 12, while "abc" or a Long gives -1 without trying later names.
                return when (val value = field.get(target)) {
                    is Int -> value
                    is String -> value.toIntOrNull() ?: -1
                    else -> -1
                }
            } catch (_: Exception) {
            }
        }
        return -1
    }

    // Reads the first existing field among the given names via reflection as text.
    private fun extractStringField(target: Any, vararg names: String): String? {
        for (name in names) {
            try {
                val field = target.javaClass.getDeclaredField(name)
                field.isAccessible = true
                val value = field.get(target)

                // A field holding null returns null at once, so later names are not tried; other
                // types use toString, e.g. an Int 3 becomes "3".
                return when (value) {
                    is String -> value
                    null -> null
                    else -> value.toString()
                }
            } catch (_: Exception) {
            }
        }

        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Without a "serie" argument, serie stays uninitialized and the first read in
        // onViewCreated throws; a value that isn't a Series fails the cast here.
        arguments?.let {
            serie = it.getSerializable("serie") as Series
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_series_detalhe, container, false)

        imgCover = view.findViewById(R.id.imgSerieCover)
        txtName = view.findViewById(R.id.txtSerieName)
        txtPlot = view.findViewById(R.id.txtSeriePlot)
        btnFavorite = view.findViewById(R.id.btnFavorite)

        rvTemporadas = view.findViewById(R.id.rvTemporadas)
        rvEpisodios = view.findViewById(R.id.rvEpisodios)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The argument's own data is shown first; the API result later overwrites name and plot
        // when it arrives.
        loadSeriesDetails(serie)
        loadSeriesInfoFromApi(serie.seriesId)
        setupFavoriteButton()
        SeriesScreen.install(view, serie)
    }

    override fun onStop() {
        SeriesScreen.pause(view)
        super.onStop()
    }

    private fun loadSeriesDetails(serie: Series) {
        Picasso.get().load(serie.cover).into(imgCover)

        txtName.text = serie.name
        txtPlot.text = MetadataText.combine(serie.plot, serie.cast)
    }

    private fun loadSeriesInfoFromApi(seriesId: Int) {
        val prefs = requireActivity().getSharedPreferences("UnitVPrefs", Context.MODE_PRIVATE)
        val username = prefs.getString("username", "")
        val password = prefs.getString("password", "")
        val baseUrl = prefs.getString("baseUrl", "")

        // Any missing or empty credential stops here with a toast, so no request is made and the
        // season list stays empty.
        if (username.isNullOrEmpty() || password.isNullOrEmpty() || baseUrl.isNullOrEmpty()) {
            Toast.makeText(context, "Dados de login não encontrados.", Toast.LENGTH_LONG).show()
            return
        }

        val apiService = RetrofitClient.getApiForUrl(baseUrl)

        // The request runs on the IO dispatcher and every view change below switches to Main with
        // withContext; lifecycleScope cancels the job when the fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            try {
                val response = apiService.getSeriesInfo(
                    username,
                    password,
                    seriesId = seriesId.toString()
                )

                // A success status with an empty body is handled like an error response.
                if (response.isSuccessful && response.body() != null) {
                    seriesInfo = response.body()

                    SeriesScreen.updateInfo(view, seriesInfo)

                    Log.d("SeriesDetalhe", "Série carregada: ${seriesInfo?.info?.name}")

                    withContext(Dispatchers.Main) {
                        // The season list is built only here, so without a successful response no
                        // episode can be picked.
                        seriesInfo?.let { info ->
                            txtName.text = info.info.name
                            txtPlot.text = MetadataText.combine(info.info.plot, info.info.cast)
                            setupTemporadasRecyclerView(info.episodes)
                        }
                    }

                } else {
                    withContext(Dispatchers.Main) {
                        // The server's error body text, when present, becomes the toast message;
                        // otherwise the fixed message is used.
                        val error = response.errorBody()?.string()
                            ?: "Erro ao carregar informações da série."

                        Log.e("SeriesDetalhe", "Erro na API: $error")
                        Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                    }
                }

            } catch (e: Exception) {
                // Besides network failures, this also catches exceptions thrown while filling the
                // lists on Main, such as a non-numeric season key, and reports them all as a
                // connection error.
                withContext(Dispatchers.Main) {
                    Log.e("SeriesDetalhe", "Erro de conexão: ${e.message}")
                    Toast.makeText(
                        context,
                        "Erro de conexão ao carregar episódios",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    private fun openSeriesPlayer(episode: Episode) {
        // Non-numeric ids fall back to reflection; e.g. id "abc" with no other numeric field gives
        // -1, which is rejected below.
        val episodeId = episode.id.toIntOrNull()
            ?: extractIntField(episode, "id", "episode_id", "episodeId")

        // The reflective lookup finds the same blank containerExtension field, so a blank result
        // also falls back to mp4, as the queue does.
        val extension = episode.containerExtension.ifBlank {
            extractStringField(episode, "container_extension", "containerExtension", "extension")?.ifBlank { null } ?: "mp4"
        }

        // A blank title uses the series name, the same rule applied to the queue titles.
        val episodeTitle = episode.title.ifBlank { serie.name }

        if (episodeId <= 0) {
            Toast.makeText(
                requireContext(),
                "ID do episódio inválido.",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        // Episodes are matched by their id string; if the tapped episode isn't in currentEpisodes,
        // the queue starts at the first episode.
        val startIndex = currentEpisodes.indexOfFirst { it.id == episode.id }.let { index ->
            if (index >= 0) index else 0
        }

        // Playback queue: the selected episode and the ones after it, skipping non-numeric ids.
        val queueIds = ArrayList<Int>()
        val queueExts = ArrayList<String>()
        val queueTitles = ArrayList<String>()

        // The three lists stay parallel, since an entry goes into all of them or, for a
        // non-numeric id, into none. E.g. ids "5","x","7" with "5" tapped give queue ids [5, 7].
        for (i in startIndex until currentEpisodes.size) {
            val item = currentEpisodes[i]
            val id = item.id.toIntOrNull() ?: continue
            queueIds.add(id)
            queueExts.add(item.containerExtension.ifBlank { "mp4" })
            queueTitles.add(item.title.ifBlank { serie.name })
        }

        val intent = Intent(
            requireContext(),
            com.example.unitv.activities.SeriesPlayerActivity::class.java
        ).apply {
            putExtra("extra_ep_title", episodeTitle)
            putExtra("extra_ep_id", episodeId)
            putExtra("extra_ep_ext", extension)
            putExtra("extra_queue_ids", queueIds.toIntArray())
            putStringArrayListExtra("extra_queue_exts", queueExts)
            putStringArrayListExtra("extra_queue_titles", queueTitles)
            SeriesScreen.decorate(this, serie)
        }

        startActivity(intent)
    }

    private fun setupEpisodiosRecyclerView(episodes: List<Episode>?) {
        if (episodes.isNullOrEmpty()) {
            Log.d("SeriesDetalhe", "Nenhum episódio para exibir.")
            currentEpisodes = emptyList()
            return
        }

        // Sorting here sets both display order and queue order, since openSeriesPlayer walks this
        // same list from the tapped index.
        currentEpisodes = episodes.sortedBy { it.episodeNum }

        Log.d("SeriesDetalhe", "Exibindo ${currentEpisodes.size} episódios (ordenados).")

        val adapter = EpisodioAdapter(currentEpisodes) { episode ->
            Log.d("SeriesDetalhe", "Clique no episódio: ${episode.title}")
            openSeriesPlayer(episode)
        }

        // A new layout manager and adapter replace the previous ones each time a season is picked.
        rvEpisodios.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rvEpisodios.adapter = adapter
    }

    private fun setupTemporadasRecyclerView(episodesBySeason: Map<String, List<Episode>>?) {
        if (episodesBySeason.isNullOrEmpty()) {
            Log.d("SeriesDetalhe", "Nenhum episódio encontrado para a série.")
            return
        }

        // Keys are sorted as numbers, so "1","10","2" become 1, 2, 10; a non-numeric key throws
        // here.
        val temporadas = episodesBySeason.keys.sortedBy { it.toInt() }

        Log.d("SeriesDetalhe", "Temporadas encontradas: ${temporadas.size}")

        // Each click looks the season up again in the same map and rebuilds the episode list.
        val adapter = TemporadaAdapter(temporadas) { temporadaSelecionada ->
            val episodios = episodesBySeason[temporadaSelecionada]

            Log.d(
                "SeriesDetalhe",
                "Temporada selecionada: $temporadaSelecionada com ${episodios?.size ?: 0} episódios."
            )

            setupEpisodiosRecyclerView(episodios)
        }

        rvTemporadas.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        rvTemporadas.adapter = adapter

        if (temporadas.isNotEmpty()) {
            // The first season in numeric order is shown right away, so episodes are visible
            // without a click.
            setupEpisodiosRecyclerView(episodesBySeason[temporadas.first()])
        }
    }

    private fun setupFavoriteButton() {
        // The series id is passed in its string form, the same form used for add and remove below.
        isFavorite = FavoritesManager.isFavoriteSeries(requireContext(), serie.seriesId.toString())
        updateFavoriteButtonUi()

        btnFavorite.setOnClickListener {
            if (isFavorite) {
                FavoritesManager.removeFavoriteSeries(requireContext(), serie.seriesId.toString())
                Toast.makeText(context, "Série removida dos favoritos.", Toast.LENGTH_SHORT).show()
            } else {
                FavoritesManager.addFavoriteSeries(requireContext(), serie.seriesId.toString())
                Toast.makeText(context, "Série adicionada aos favoritos.", Toast.LENGTH_SHORT).show()
            }

            // The flag is flipped after the store call rather than read back from
            // FavoritesManager.
            isFavorite = !isFavorite
            updateFavoriteButtonUi()
        }
    }

    private fun updateFavoriteButtonUi() {
        // Called after every change of isFavorite, so the label names the action the next click
        // will take.
        btnFavorite.text = if (isFavorite) {
            "Remover dos Favoritos"
        } else {
            "Adicionar aos Favoritos"
        }
    }
}
