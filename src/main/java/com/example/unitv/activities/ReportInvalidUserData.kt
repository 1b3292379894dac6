package com.example.unitv.activities

/**
 * Exibe o erro de resposta sem dados de usuário válidos.
 * Mensagem fixa: "Dados de usuário inválidos na resposta.".
 *
 * @param activity tela onde `showError(msg)` é invocado.
 */
internal fun reportInvalidUserData(activity: MainActivity) {
    // The text is fixed and user-facing; no response content is shown.
    activity.showError("Dados de usuário inválidos na resposta.")
}
