/*
 * Shows a fixed list of season keys, each in a focusable row from item_temporada; a click reports
 * the key itself. The list is set once in the constructor, and the adapter has no way to replace
 * it.
 */
package com.example.unitv.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.databinding.ItemTemporadaBinding

/**
 * Lists the seasons of a series as "Temporada N". A click passes the season key to
 * onTemporadaClick.
 */
class TemporadaAdapter(
    private val temporadas: List<String>,
    private val onTemporadaClick: (String) -> Unit
) : RecyclerView.Adapter<TemporadaAdapter.TemporadaViewHolder>() {

    inner class TemporadaViewHolder(private val binding: ItemTemporadaBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(temporada: String) {
            // The key is shown as given: "1" reads "Temporada 1", and "01" stays "Temporada 01".
            binding.txtTemporada.text = "Temporada $temporada"
            itemView.isFocusable = true
            // The callback gets the raw key, not the label.
            itemView.setOnClickListener { onTemporadaClick(temporada) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TemporadaViewHolder {
        val binding = ItemTemporadaBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TemporadaViewHolder(binding)
    }

    override fun onBindViewHolder(holder: TemporadaViewHolder, position: Int) {
        holder.bind(temporadas[position])
    }

    override fun getItemCount(): Int = temporadas.size
}
