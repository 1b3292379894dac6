/*
 * Wraps the fragment's reserved favorites id and name as a Categorizable for the category list.
 */
package com.example.unitv.fragments

import com.example.unitv.adapters.Categorizable

// categoria especial de favoritos
internal class FavoritosCategorizable(private val fragment: CanaisFragment) : Categorizable {
    override val categoryId: String = fragment.FAVORITOS_ID
    override val categoryName: String = fragment.FAVORITOS_NOME
}
