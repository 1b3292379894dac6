/*
 * Feeds a RecyclerView with Categorizable rows and keeps one selected row, which is marked and
 * given focus whenever it is bound. A click moves the selection, rebinds the old and new rows,
 * then hands the item to the caller. Focus changes keep the selected row marked and run a scale
 * animation. The adapter holds the RecyclerView it is attached to, so focus and animation calls
 * can be posted while that view is computing layout. updateData swaps the whole list and keeps the
 * selection in range.
 */
package com.example.unitv.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.unitv.R

class CategoriaAdapter(
    private var categorias: List<Categorizable>,
    private val onCategoriaClick: (Categorizable) -> Unit
) : RecyclerView.Adapter<CategoriaAdapter.ViewHolder>() {

    /**
     * Index of the selected row. It starts at the first row, and updateData pulls it back inside
     * the new list, so after an empty list it is 0 even though no row exists.
     */
    var selectedPosition = 0
    /**
     * Set on attach and cleared on detach. It is read to check isComputingLayout before requesting
     * focus or animating.
     */
    private var attachedRecycler: RecyclerView? = null

    init {
        // Stable IDs let RecyclerView match old and new rows by getItemId after
        // notifyDataSetChanged, instead of treating every row as new.
        setHasStableIds(true)
    }

    // Stable ID baseado no categoryId, ou no nome quando o categoryId está vazio
    override fun getItemId(position: Int): Long {
        val item = categorias[position]
        val key = if (item.categoryId.isNotBlank()) item.categoryId else item.categoryName
        // The String hash is widened to Long, so every ID falls in the Int range.
        return key.hashCode().toLong()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        attachedRecycler = recyclerView
        // With change animations off, the notifyItemChanged calls made on click rebind the row in
        // place rather than cross-fading a second holder. The zero changeDuration also covers
        // animators that are not a SimpleItemAnimator.
        val itemAnimator = recyclerView.itemAnimator as? SimpleItemAnimator
        itemAnimator?.supportsChangeAnimations = false
        recyclerView.itemAnimator?.changeDuration = 0L
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtCategoria: TextView = itemView.findViewById(R.id.txtCategoria)

        init {
            itemView.setOnClickListener {
                val pos = bindingAdapterPosition
                // bindingAdapterPosition is NO_POSITION while the row is being removed or before
                // layout, and the click is then ignored.
                if (pos == RecyclerView.NO_POSITION) return@setOnClickListener

                val prevPos = selectedPosition
                selectedPosition = pos

                // Both rows are notified, so the old one rebinds unselected and the new one
                // rebinds selected. Clicking the selected row notifies that row twice.
                notifyItemChanged(prevPos)
                notifyItemChanged(selectedPosition)

                // The callback runs after selectedPosition is updated, so it sees the new
                // selection.
                onCategoriaClick(categorias[pos])
            }

            itemView.setOnFocusChangeListener { view, hasFocus ->
                val pos = bindingAdapterPosition

                // The selected row keeps isSelected after focus leaves, so its selected look stays
                // while focus is elsewhere.
                view.isSelected = hasFocus || (pos == selectedPosition)

                val scale = if (hasFocus) 1f else 1f
                val recycler = attachedRecycler

                val isComputingLayout = recycler?.isComputingLayout == true
                val isAttachedToWindow = view.isAttachedToWindow

                // The running animation is cancelled only when the view is attached and outside a
                // layout pass. Otherwise the animation below is posted to run after the current
                // pass.
                if (isAttachedToWindow && !isComputingLayout) {
                    try { view.animate().cancel() } catch (_: Exception) { }
                }

                val animate = {
                    view.animate()
                        .scaleX(scale)
                        .scaleY(scale)
                        .setDuration(150)
                        .start()
                }

                if (isComputingLayout || !isAttachedToWindow) {
                    view.post { animate() }
                } else {
                    animate()
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // The layout depends on the id of the RecyclerView hosting the rows, so rvCategorias gets
        // the VOD row layout and any other list gets the plain one.
        val layoutRes = when (parent.id) {
            R.id.rvCategorias -> R.layout.item_categoria_vod
            else             -> R.layout.item_categoria
        }
        val view = inflater.inflate(layoutRes, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val categoria = categorias[position]
        holder.txtCategoria.text = categoria.categoryName

        val contentContainer = holder.itemView as ViewGroup
        // Expects the item root to be a ViewGroup with at least three children, the third being
        // the arrow. The arrow is hidden only for the row named exactly "VOLTAR PARA CATEGORIAS".
        val arrow = contentContainer.getChildAt(2)
        arrow.visibility = if (categoria.categoryName == "VOLTAR PARA CATEGORIAS") View.GONE else View.VISIBLE

        holder.itemView.isSelected = position == selectedPosition
        // Binding the selected row pulls focus to it when it lacks focus, so after a click or
        // updateData focus follows the selection. During a layout pass the request is posted
        // instead.
        if (position == selectedPosition && !holder.itemView.hasFocus()) {
            val recycler = attachedRecycler
            if (recycler != null && recycler.isComputingLayout) {
                holder.itemView.post{ holder.itemView.requestFocus() }
            } else {
                holder.itemView.requestFocus()
            }
        }
    }

    override fun getItemCount(): Int = categorias.size

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // Cleared only when the detaching RecyclerView is the stored one, so a reference to a
        // later attach is kept.
        if (attachedRecycler === recyclerView) attachedRecycler = null
    }

    fun updateData(newCategorias: List<Categorizable>) {
        categorias = newCategorias
        // Clamps to the last index: with selection 7 and a new list of 3, the selection becomes 2,
        // and a new empty list gives 0.
        if (selectedPosition >= categorias.size)
            selectedPosition = (categorias.size - 1).coerceAtLeast(0)
        notifyDataSetChanged()
    }
}
