package com.example.unitv.activities

/**
 * Carrega as listas de `AppStorage` no `viewModel` (via `viewModel.loadDataFromStorage()`)
 * e renderiza na UI via `displayUserInfo()`.
 */
internal fun loadStorageAndDisplay(activity: MainActivity) {
    // The view model is loaded before displayUserInfo runs, so call this only after AppStorage has
    // been filled.
    activity.viewModel.loadDataFromStorage()
    activity.displayUserInfo()
}
