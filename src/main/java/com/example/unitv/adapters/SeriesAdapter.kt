/*
 * Covers are loaded with Picasso into recycled tiles. logo_placeholder shows while a cover loads,
 * on error, and for a missing or blank cover. updateData swaps the whole list and rebinds every
 * tile. Each bind also resets the click and focus listeners, so a recycled tile acts on the series
 * it now shows.
 */
package com.example.unitv.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.models.Series
import com.squareup.picasso.Picasso

/**
 * Series grid: cover and name, in the search result layout. A click passes the series to
 * onSeriesClick.
 */
class SeriesAdapter(
    private var series: List<Series>,
    private val onSeriesClick: (Series) -> Unit
) : RecyclerView.Adapter<SeriesAdapter.SeriesViewHolder>() {

    inner class SeriesViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val ivPoster: ImageView = itemView.findViewById(R.id.ivPoster)
        private val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)

        fun bind(serie: Series) {
            tvTitle.text = serie.name

            // Trimming makes a cover of only spaces count as empty, so "  " takes the placeholder
            // branch with no request.
            val url = serie.cover?.trim()
            if (url.isNullOrEmpty()) {
                // A load still running for this recycled tile would put its poster back.
                Picasso.get().cancelRequest(ivPoster)
                ivPoster.setImageResource(R.drawable.logo_placeholder)
            } else {
                Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.logo_placeholder)
                    .error(R.drawable.logo_placeholder)
                    .into(ivPoster)
            }

            itemView.setOnClickListener { onSeriesClick(serie) }

            itemView.isFocusable = true
            // Focus grows the tile to 110% over 150 ms, and losing focus animates it back to 100%.
            // Setting the listener on each bind replaces the old one.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                view.animate().scaleX(if (hasFocus) 1.10f else 1.0f)
                    .scaleY(if (hasFocus) 1.10f else 1.0f)
                    .setDuration(150)
                    .start()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeriesViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_serie_search, parent, false)
        return SeriesViewHolder(view)
    }

    override fun onBindViewHolder(holder: SeriesViewHolder, position: Int) {
        holder.bind(series[position])
    }

    override fun getItemCount(): Int = series.size

    /**
     * The new list is used as given, not copied, and notifyDataSetChanged rebinds all rows without
     * change animations.
     */
    fun updateData(newSeries: List<Series>) {
        series = newSeries
        notifyDataSetChanged()
    }
}
