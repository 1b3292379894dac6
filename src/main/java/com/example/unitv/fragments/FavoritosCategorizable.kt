package com.example.unitv.fragments

import com.example.unitv.adapters.Categorizable

// categoria especial de favoritos
private class FavoritosCategorizable(private val fragment: CanaisFragment) : Categorizable {
    /**
     * Reports the fragment's id and name, so isFavoritosCategoria matches it.
     */
    override fun getCategoryId(): String = fragment.FAVORITOS_ID
    override fun getCategoryName(): String = fragment.FAVORITOS_NOME
}
