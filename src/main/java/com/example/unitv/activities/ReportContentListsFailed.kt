package com.example.unitv.activities

/**
 * Exibe o erro de falha ao carregar listas de conteúdo.
 * Mensagem fixa: "Falha ao carregar listas de conteúdo.".
 *
 * @param activity tela onde `showError(msg)` é invocado.
 */
internal fun reportContentListsFailed(activity: MainActivity) {
    // The text is fixed and user-facing; it does not say which list failed.
    activity.showError("Falha ao carregar listas de conteúdo.")
}
