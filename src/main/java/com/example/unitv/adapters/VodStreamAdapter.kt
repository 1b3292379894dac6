/*
 * Shows movies as tiles, binding each VodStream's name and poster into an ItemVodStreamBinding
 * tile and reporting clicks to the caller's callback. onCreateViewHolder inflates a tile,
 * onBindViewHolder hands the movie at that position to the holder's bind, and updateData swaps the
 * whole list. Posters load through Picasso with one placeholder for loading, failure and a missing
 * address, and a focused tile grows by 10%.
 */
package com.example.unitv.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.example.unitv.R
import com.example.unitv.databinding.ItemVodStreamBinding
import com.example.unitv.models.VodStream
import com.squareup.picasso.Picasso

/**
 * Movie grid: poster and name. A click passes the movie to onVodClick.
 */
class VodStreamAdapter(
    private var vodStreams: List<VodStream>,
    private val onVodClick: (VodStream) -> Unit
) : RecyclerView.Adapter<VodStreamAdapter.VodStreamViewHolder>() {

    inner class VodStreamViewHolder(private val binding: ItemVodStreamBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(vod: VodStream) {
            binding.txtVodStreamName.text = vod.name

            // Trimming first means an address of only spaces counts as missing: "  " becomes ""
            // and takes the placeholder branch.
            val url = vod.streamIcon?.trim()
            // A missing poster shows the placeholder without a Picasso request.
            if (url.isNullOrEmpty()) {
                // A load still running for this recycled tile would put its cover back.
                Picasso.get().cancelRequest(binding.imgVodStreamCover)
                binding.imgVodStreamCover.setImageResource(R.drawable.logo_placeholder)
            } else {
                Picasso.get()
                    .load(url)
                    .placeholder(R.drawable.logo_placeholder)
                    .error(R.drawable.logo_placeholder)
                    .into(binding.imgVodStreamCover)
            }

            // Each bind sets a new listener on the reused view, replacing the one that pointed at
            // the tile's previous movie.
            itemView.setOnClickListener { onVodClick(vod) }

            itemView.isFocusable = true
            // Gaining focus scales the tile to 110% over 150 ms and losing it scales back to 100%,
            // starting from whatever size the tile has at that moment.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                view.animate().scaleX(if (hasFocus) 1.10f else 1.0f)
                    .scaleY(if (hasFocus) 1.10f else 1.0f)
                    .setDuration(150)
                    .start()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VodStreamViewHolder {
        val binding = ItemVodStreamBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return VodStreamViewHolder(binding)
    }

    override fun onBindViewHolder(holder: VodStreamViewHolder, position: Int) {
        holder.bind(vodStreams[position])
    }

    override fun getItemCount(): Int = vodStreams.size

    fun updateData(newVodStreams: List<VodStream>) {
        vodStreams = newVodStreams
        // Every tile is rebound, with no per-item change animations.
        notifyDataSetChanged()
    }
}
