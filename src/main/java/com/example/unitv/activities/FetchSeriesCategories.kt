/*
 * Fetches series categories through the shared Retrofit API, passing the credentials unchanged;
 * callers check the Response.
 */
package com.example.unitv.activities

import com.example.unitv.models.SeriesCategory
import com.example.unitv.network.RetrofitClient
import retrofit2.Response

suspend fun fetchSeriesCategories(user: String, pass: String): Response<List<SeriesCategory>> {
    return RetrofitClient.api.getSeriesCategories(user, pass)
}
