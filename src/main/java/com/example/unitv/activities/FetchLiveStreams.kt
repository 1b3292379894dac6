/*
 * Fetches live streams with the given credentials through the shared Retrofit API; callers must
 * check the Response status.
 */
package com.example.unitv.activities

import com.example.unitv.models.LiveStream
import com.example.unitv.network.RetrofitClient
import retrofit2.Response

// Top-level functions
suspend fun fetchLiveStreams(user: String, pass: String): Response<List<LiveStream>> {
    return RetrofitClient.api.getLiveStreams(user, pass)
}
