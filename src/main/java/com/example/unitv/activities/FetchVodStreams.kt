/*
 * Fetches VOD streams with the given credentials through the shared Retrofit API; callers check
 * the Response.
 */
package com.example.unitv.activities

import com.example.unitv.models.VodStream
import com.example.unitv.network.RetrofitClient
import retrofit2.Response

suspend fun fetchVodStreams(user: String, pass: String): Response<List<VodStream>> {
    return RetrofitClient.api.getVodStreams(user, pass)
}
