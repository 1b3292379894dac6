/*
 * Fetches VOD categories through the shared Retrofit API, passing the credentials unchanged;
 * callers check the Response.
 */
package com.example.unitv.activities

import com.example.unitv.models.VodCategory
import com.example.unitv.network.RetrofitClient
import retrofit2.Response

suspend fun fetchVodCategories(user: String, pass: String): Response<List<VodCategory>> {
    return RetrofitClient.api.getVodCategories(user, pass)
}
