package com.example.unitv.activities

import okhttp3.ResponseBody
import retrofit2.Response

/**
 * Falha de autenticação → usa `errorBody.string()` ou "Falha na autenticação."
 *
 * @param userInfoResponse resposta crua do endpoint de userInfo (Retrofit).
 * @param activity tela onde `showError(msg)` é invocado.
 */
internal fun reportAuthError(
    userInfoResponse: Response<ResponseBody>,
    activity: MainActivity
) {
    // The fallback applies only when errorBody() is null; an empty body yields an empty message.
    // string() reads the body once and can throw IOException.
    val errorMsg = userInfoResponse.errorBody()?.string() ?: "Falha na autenticação."
    activity.showError(errorMsg)
}
