/*
 * Shows Episode rows with a number-prefixed title, the plot text or a fallback, and a cover loaded
 * by Picasso. A click hands the bound episode to the caller. updateData swaps the list and redraws
 * every row.
 */
package com.example.unitv.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.Episode
import com.squareup.picasso.Picasso

class EpisodioAdapter(
    private var episodios: List<Episode>,
    private val onEpisodioClick: (Episode) -> Unit
) : RecyclerView.Adapter<EpisodioAdapter.EpisodioViewHolder>() {

    inner class EpisodioViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgEpisodioCover: ImageView = itemView.findViewById(R.id.imgEpisodioCover)
        private val txtEpisodioTitle: TextView = itemView.findViewById(R.id.txtEpisodioTitle)
        private val txtEpisodioPlot: TextView = itemView.findViewById(R.id.txtEpisodioPlot)

        fun bind(episodio: Episode, onEpisodioClick: (Episode) -> Unit) {
            val info = episodio.info

            val numero = episodio.episodeNum
            // The title is prefixed with the episode number, so episode 3 titled "Pilot" shows
            // "E3: Pilot".
            txtEpisodioTitle.text = "E$numero: ${episodio.title}"

            // A missing info object and a missing plot both show the fallback text.
            txtEpisodioPlot.text = info?.plot ?: "Sinopse não disponível."

            val imageUrl = info?.image
            // Only a non-blank URL is loaded, and the placeholder stands in both while loading and
            // on error.
            if (!imageUrl.isNullOrBlank()) {
                Picasso.get()
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_placeholder)
                    .error(R.drawable.ic_placeholder)
                    .into(imgEpisodioCover)
            } else {
                // A load still running for this recycled row would put its cover back.
                Picasso.get().cancelRequest(imgEpisodioCover)
                imgEpisodioCover.setImageResource(R.drawable.ic_placeholder)
            }

            // The listener is set on every bind, so a recycled row reports the episode now bound,
            // not the one it showed before.
            itemView.setOnClickListener { onEpisodioClick(episodio) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodioViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_episodio, parent, false)
        return EpisodioViewHolder(view)
    }

    override fun onBindViewHolder(holder: EpisodioViewHolder, position: Int) {
        // Every row gets the same adapter-level callback.
        holder.bind(episodios[position], onEpisodioClick)
    }

    override fun getItemCount(): Int = episodios.size

    fun updateData(newEpisodios: List<Episode>) {
        episodios = newEpisodios
        // notifyDataSetChanged rebinds all visible rows, since no per-item changes are worked out.
        notifyDataSetChanged()
    }
}
