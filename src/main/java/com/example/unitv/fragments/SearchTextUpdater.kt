package com.example.unitv.fragments

import android.text.Editable

// Runnable auxiliar para atualizar resultados de busca após debounce
internal class SearchTextUpdater(
    private val fragment: SearchFragment,
    private val s: Editable?
) : Runnable {
    /**
     * A null Editable counts as an empty query, which clears the results.
     */
    override fun run() {
        fragment.updateSearchResults(s?.toString().orEmpty())
    }
}
