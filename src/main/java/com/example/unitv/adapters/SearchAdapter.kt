/*
 * Renders a mixed search result list in which each entry's runtime class picks the row type; any
 * class other than HeaderItem, VodStream or Series throws. Each type has its own layout and
 * holder. Movie and series holders load posters through the shared loadImageSafely helper and pass
 * clicks to separate callbacks. Movie rows also handle D-pad navigation: they scale up while
 * focused and, in the first positions, send an Up press to the search field.
 */
package com.example.unitv.adapters

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.Series
import com.example.unitv.models.VodStream
import com.squareup.picasso.Picasso

// 👉 Adapter para a tela de busca, com suporte a três tipos de item: cabeçalho, filme e série

class SearchAdapter(
    private var items: List<Any>,
    private val onFilmeClick: (VodStream) -> Unit,
    private val onSerieClick: (Series) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * These constants are what getItemViewType returns and what onCreateViewHolder and
     * onBindViewHolder switch on, so all three must stay in step.
     */
    companion object {
        const val TYPE_HEADER = 0
        const val TYPE_FILME = 1
        const val TYPE_SERIE = 2
        // Garante que as URLs de ícone/cover não sejam nulas, vazias ou com espaços indevidos
        private fun loadImageSafely(rawUrl: String?, imageView: ImageView) {
            // Trimming first means a URL made only of spaces gets the fallback icon, and
            // surrounding spaces are dropped before Picasso loads a real URL.
            val url = rawUrl?.trim()
            if (url.isNullOrEmpty()) {
                // A load still running for this recycled view would put its poster back.
                Picasso.get().cancelRequest(imageView)
                imageView.setImageResource(android.R.drawable.ic_menu_report_image)
                return
            }

            // fit() waits for the ImageView to be measured and resizes the image to it, and
            // centerCrop fills that size while keeping the aspect ratio.
            Picasso.get()
                .load(url)
                .fit()
                .centerCrop()
                .placeholder(android.R.drawable.ic_menu_report_image)
                .error(android.R.drawable.ic_menu_report_image)
                .into(imageView)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // The row type comes only from the element's class, so callers may put nothing but these
        // three classes in the list.
        return when (items[position]) {
            is HeaderItem -> TYPE_HEADER
            is VodStream -> TYPE_FILME
            is Series -> TYPE_SERIE
            else -> throw IllegalArgumentException("Tipo de item desconhecido na posição $position")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.item_search_header, parent, false))
            TYPE_FILME -> FilmeViewHolder(inflater.inflate(R.layout.item_vod_stream, parent, false))
            TYPE_SERIE -> SerieViewHolder(inflater.inflate(R.layout.item_serie_search, parent, false))
            else -> throw IllegalArgumentException("viewType inválido: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // itemViewType was set from getItemViewType when the holder was created, so each cast
        // matches the element at this position.
        when (holder.itemViewType) {
            TYPE_HEADER -> (holder as HeaderViewHolder).bind(items[position] as HeaderItem)
            // The position is passed so the movie holder's key handler can tell whether the row is
            // in the top positions.
            TYPE_FILME -> (holder as FilmeViewHolder).bind(items[position] as VodStream, onFilmeClick, position)
            TYPE_SERIE -> (holder as SerieViewHolder).bind(items[position] as Series, onSerieClick)
        }
    }

    override fun getItemCount(): Int = items.size

    fun updateData(newItems: List<Any>) {
        // The whole list is replaced and every visible row is rebound.
        items = newItems
        notifyDataSetChanged()
    }

    class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tvHeader: TextView = itemView.findViewById(R.id.tvHeader)

        fun bind(header: HeaderItem) {
            tvHeader.text = header.title
        }
    }

    class SerieViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPoster: ImageView = itemView.findViewById(R.id.ivPoster)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)

        fun bind(serie: Series, onClick: (Series) -> Unit) {
            tvTitle.text = serie.name
            loadImageSafely(serie.cover, ivPoster)
            // The listener is replaced on each bind, so a recycled row opens the series it now
            // shows.
            itemView.setOnClickListener { onClick(serie) }
        }
    }

    // {---------------------------filmes-----------------------------------------}

    class FilmeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val ivPoster: ImageView = itemView.findViewById(R.id.imgVodStreamCover)
        private val tvTitle: TextView = itemView.findViewById(R.id.txtVodStreamName)

        /**
         * Uses the adapter position, headers included. Pressing Up on position 3 jumps to the
         * search field, while position 6 gets normal focus movement.
         */
        private fun isFirstRow(position: Int): Boolean =
            position in 0..4 // Ajuste conforme o número de colunas do seu grid

        fun bind(filme: VodStream, onClick: (VodStream) -> Unit, position: Int) {
            tvTitle.text = filme.name
            loadImageSafely(filme.streamIcon, ivPoster)
            itemView.setOnClickListener {
                onClick(filme)
            }

            // 🔥 SUPORTE A FOCO
            itemView.isFocusable = true
            // Focusable in touch mode too, so the row can hold focus even outside D-pad
            // navigation.
            itemView.isFocusableInTouchMode = true

            // 👉 Animação ao receber foco
            itemView.setOnFocusChangeListener { view, hasFocus ->
                view.animate().scaleX(if (hasFocus) 1.10f else 1.0f)
                    .scaleY(if (hasFocus) 1.10f else 1.0f)
                    .setDuration(150)
                    .start()
            }

            // 🎯 Foco D-PAD para cima → campo de busca
            itemView.setOnKeyListener { _, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN &&
                    keyCode == KeyEvent.KEYCODE_DPAD_UP &&
                    isFirstRow(position)) {

                    // The search field is looked up from the root of the whole view tree, not from
                    // inside this list.
                    val campoBusca = itemView.rootView.findViewById<View>(R.id.inputSearch)
                    if (campoBusca != null) {
                        campoBusca.requestFocus()
                    }
                    // Up is consumed even when no search field is found, so the default focus
                    // search does not run for these rows.
                    return@setOnKeyListener true
                }

                // Other keys, and Up from lower rows, go on to normal handling.
                false
            }
        }
    }
}
