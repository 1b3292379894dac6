/*
 * Builds Retrofit ApiService instances that share one OkHttpClient, which puts a fixed User-Agent
 * on every request, and one lenient Gson with a Series adapter. configureRetrofit keeps a single
 * shared instance in api and rebuilds it only when the normalized base URL changes. getApiForUrl
 * and getDnsApi instead return a fresh, unshared instance for a one-off URL. Every entry point
 * passes its URL through normalizeBaseUrl first.
 */
package com.example.unitv.network

import com.example.unitv.models.Series
import com.example.unitv.models.SeriesTypeAdapter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private var retrofit: Retrofit? = null
    /**
     * The fast-path check in configureRetrofit reads this outside the lock, and volatile makes a
     * value written by another thread visible there.
     */
    @Volatile
    private var lastBaseUrl: String? = null

    private val userAgentInterceptor = Interceptor { chain ->
        val originalRequest = chain.request()
        // header() replaces any User-Agent already on the request rather than adding a second one.
        val newRequest = originalRequest.newBuilder()
            .header("User-Agent", USER_AGENT_HEADER_VALUE)
            .build()
        chain.proceed(newRequest)
    }

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(userAgentInterceptor)
        .build()

    private val gson: Gson = GsonBuilder()
        .setLenient()
        .registerTypeAdapter(Series::class.java, SeriesTypeAdapter())
        .create()


    lateinit var api: ApiService

    private fun normalizeBaseUrl(baseUrl: String): String {
        val trimmed = baseUrl.trim()
        if (trimmed.isEmpty()) {
            return "http://localhost/"
        }
        return if (trimmed.endsWith("/")) trimmed else "$trimmed/"
    }

    fun configureRetrofit(baseUrl: String) {
        val sanitizedUrl = normalizeBaseUrl(baseUrl)

        // The URL is checked twice. The outer test skips locking when the URL is unchanged, and
        // the inner one stops a thread that waited on the lock from rebuilding what another thread
        // just built.
        if (retrofit == null || lastBaseUrl != sanitizedUrl) {
            synchronized(this) {
                if (retrofit == null || lastBaseUrl != sanitizedUrl) {
                    retrofit = Retrofit.Builder()
                        .baseUrl(sanitizedUrl)
                        .client(okHttpClient)
                        .addConverterFactory(GsonConverterFactory.create(gson)) // Usando o Gson com o adaptador
                        .build()
                    api = retrofit!!.create(ApiService::class.java)
                    // This is set after api is replaced, so a thread on the fast path does not see
                    // the new URL while api still targets the old one.
                    lastBaseUrl = sanitizedUrl
                }
            }
        }
    }

    fun getApiForUrl(baseUrl: String): ApiService {
        val sanitizedUrl = normalizeBaseUrl(baseUrl)
        return Retrofit.Builder()
            .baseUrl(sanitizedUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson)) // Usando o Gson com o adaptador
            .build()
            .create(ApiService::class.java)
    }

    /**
     * configureRetrofit must have run first; before that, reading the lateinit api throws
     * UninitializedPropertyAccessException.
     */
    fun getApiService(): ApiService = api

    fun getDnsApi(dnsUrl: String): ApiService {
        val sanitizedUrl = normalizeBaseUrl(dnsUrl)
        return Retrofit.Builder()
            .baseUrl(sanitizedUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson)) // Usando o Gson com o adaptador
            .build()
            .create(ApiService::class.java)
    }

    private const val USER_AGENT_HEADER_VALUE = "MyAppName/1.0"
}
