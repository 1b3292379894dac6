package com.example.unitv.fragments

import android.text.Editable

class UpdateSearchRunnable(
    private val activity: SearchActivity,
    private val editable: Editable?
) : Runnable {

    override fun run() {
        // Se o editable for nulo, usa string vazia.
        val texto = editable?.toString() ?: ""

        activity.updateSearchResults(texto)
    }
}
