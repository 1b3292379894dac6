package com.example.unitv.activities

import com.example.unitv.models.LiveCategory
import com.example.unitv.network.RetrofitClient
import retrofit2.Response

/**
 * Busca assíncrona das categorias ao-vivo.
 *
 * @param user usuário da conta.
 * @param pass senha da conta.
 * @return a resposta crua do endpoint de categorias ao-vivo (Retrofit).
 */
internal suspend fun fetchLiveCategories(
    user: String,
    pass: String
): Response<List<LiveCategory>> = RetrofitClient.api.getLiveCategories(user, pass)
