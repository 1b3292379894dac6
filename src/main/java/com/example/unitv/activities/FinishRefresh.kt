package com.example.unitv.activities

import com.example.unitv.weather.RefreshGate

/**
 * Ao encerrar o refresh, chama `RefreshGate.finish` e desliga o loading com `viewModel.setLoading(false)`.
 *
 * @param activity tela do refresh atual.
 */
internal fun finishRefresh(activity: MainActivity) {
    // If finish throws, loading is never reset and stays true.
    RefreshGate.finish(activity)
    activity.viewModel.setLoading(false)
}
