package com.example.unitv.activities

/**
 * Exibe o erro de dados de login ausentes.
 * Mensagem fixa: "Dados de login não encontrados.".
 *
 * @param activity tela onde `showError(msg)` é invocado.
 */
internal fun reportMissingLoginData(activity: MainActivity) {
    // The text is fixed and user-facing, the same on every call.
    activity.showError("Dados de login não encontrados.")
}
