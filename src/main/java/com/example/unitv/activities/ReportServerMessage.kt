package com.example.unitv.activities

/**
 * Exibe como erro o corpo da resposta do servidor, com `.trim()` aplicado
 * e as aspas ao redor removidas (somente se presentes nos dois lados).
 *
 * @param responseString corpo bruto da resposta do servidor.
 * @param activity tela onde `showError(msg)` é invocado.
 */
internal fun reportServerMessage(responseString: String, activity: MainActivity) {
    // Trim runs first so outer whitespace cannot hide the quotes. Only one pair is stripped, and
    // only when both ends are quotes: `  "Conta expirada"\n` gives `Conta expirada`, while `"abc`
    // stays unchanged.
    val msg = responseString.trim().removeSurrounding("\"")
    activity.showError(msg)
}
