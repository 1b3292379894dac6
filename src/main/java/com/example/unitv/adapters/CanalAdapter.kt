package com.example.unitv.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.example.unitv.R
import com.example.unitv.models.LiveStream
import com.example.unitv.utils.FavoritesManager

/**
 * Lists live channels with logo, name and a star for favourites. A click opens the channel; a
 * long click (a long press of OK on the remote) marks or unmarks it as favourite.
 */
class CanalAdapter(
    private var canais: List<LiveStream>,
    private val onCanalClick: (LiveStream) -> Unit,
    private val onFavoriteToggled: (LiveStream, Boolean) -> Unit
) : RecyclerView.Adapter<CanalAdapter.CanalViewHolder>() {

    // The last clicked channel is kept by id, so it is found again after the list changes.
    private var selectedStreamId: Int? = null

    /**
     * Row of the last clicked channel in the current list, or RecyclerView.NO_POSITION when it is
     * not listed (indexOfFirst gives -1).
     */
    val selectedPosition: Int
        get() = canais.indexOfFirst { it.streamId == selectedStreamId }

    inner class CanalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imgCanalLogo: ImageView = itemView.findViewById(R.id.imgCanalLogo)
        private val txtCanalNome: TextView = itemView.findViewById(R.id.txtCanalNome)
        private val txtCanalFavorito: TextView = itemView.findViewById(R.id.txtCanalFavorito)

        fun bind(canal: LiveStream) {
            val context = itemView.context
            txtCanalNome.text = canal.name
            Glide.with(context)
                .load(canal.streamIcon)
                .placeholder(R.drawable.logo_placeholder)
                .error(R.drawable.logo_placeholder)
                .into(imgCanalLogo)
            txtCanalFavorito.visibility =
                if (FavoritesManager.isFavoriteLive(context, canal.streamId)) View.VISIBLE else View.INVISIBLE
            itemView.isSelected = canal.streamId == selectedStreamId

            itemView.setOnClickListener {
                val anterior = selectedPosition
                selectedStreamId = canal.streamId
                if (anterior != RecyclerView.NO_POSITION) notifyItemChanged(anterior)
                itemView.isSelected = true
                onCanalClick(canal)
            }
            itemView.setOnLongClickListener {
                val isFavorito = !FavoritesManager.isFavoriteLive(context, canal.streamId)
                if (isFavorito) FavoritesManager.addFavoriteLive(context, canal.streamId)
                else FavoritesManager.removeFavoriteLive(context, canal.streamId)
                txtCanalFavorito.visibility = if (isFavorito) View.VISIBLE else View.INVISIBLE
                onFavoriteToggled(canal, isFavorito)
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CanalViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_canal, parent, false)
        return CanalViewHolder(view)
    }

    override fun onBindViewHolder(holder: CanalViewHolder, position: Int) {
        holder.bind(canais[position])
    }

    override fun getItemCount(): Int = canais.size

    fun updateData(newCanais: List<LiveStream>) {
        canais = newCanais
        notifyDataSetChanged()
    }
}
