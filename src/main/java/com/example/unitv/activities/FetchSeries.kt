/*
 * Fetches series with the given credentials through the shared Retrofit API; callers check the
 * Response.
 */
package com.example.unitv.activities

import com.example.unitv.models.Series
import com.example.unitv.network.RetrofitClient
import retrofit2.Response

suspend fun fetchSeries(user: String, pass: String): Response<List<Series>> {
    return RetrofitClient.api.getSeries(user, pass)
}
