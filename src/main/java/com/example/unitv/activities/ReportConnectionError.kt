package com.example.unitv.activities

/**
 * Exibe o erro de conexão.
 * Mensagem fixa: "Erro de conexão. Verifique sua internet.".
 *
 * @param activity tela onde `showError(msg)` é invocado.
 */
internal fun reportConnectionError(activity: MainActivity) {
    // The text is fixed and user-facing, with no exception detail.
    activity.showError("Erro de conexão. Verifique sua internet.")
}
