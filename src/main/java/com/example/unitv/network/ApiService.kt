/*
 * Retrofit interface for the service. Each player_api.php call fixes its action in the path's
 * query string and adds the username and password as query parameters, so the credentials go with
 * every request. Every call is a suspend function returning Response, so an error status comes
 * back as a Response to check rather than as an exception, and callers must test the status and a
 * possibly null body.
 */
package com.example.unitv.network

import com.example.unitv.models.EpgResponse
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.SeriesInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodInfo
import com.example.unitv.models.VodStream
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Query

/** The service's player_api.php, and the panel's list of servers (getDnsList). */
interface ApiService {

    /**
     * With no action the reply is the account check; it arrives as a raw body, so the caller
     * parses it itself.
     */
    @GET("player_api.php")
    suspend fun getUserInfo(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<ResponseBody>

    @GET("player_api.php?action=get_live_categories")
    suspend fun getLiveCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<LiveCategory>>

    @GET("player_api.php?action=get_live_streams")
    suspend fun getLiveStreams(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<LiveStream>>

    @GET("player_api.php?action=get_vod_categories")
    suspend fun getVodCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<VodCategory>>

    @GET("player_api.php?action=get_vod_streams")
    suspend fun getVodStreams(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<VodStream>>

    /**
     * Details of a single movie, asked for by its numeric id.
     */
    @GET("player_api.php?action=get_vod_info")
    suspend fun getVodInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("vod_id") vodId: Int
    ): Response<VodInfo>

    @GET("player_api.php?action=get_series_categories")
    suspend fun getSeriesCategories(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<SeriesCategory>>

    @GET("player_api.php?action=get_series")
    suspend fun getSeries(
        @Query("username") username: String,
        @Query("password") password: String
    ): Response<List<Series>>

    /**
     * series_id is passed as text here, while vod_id and stream_id are numbers.
     */
    @GET("player_api.php?action=get_series_info")
    suspend fun getSeriesInfo(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("series_id") seriesId: String
    ): Response<SeriesInfo>

    /**
     * Short programme guide of one live channel, by its stream id; the listing titles may come
     * base64-encoded.
     */
    @GET("player_api.php?action=get_short_epg")
    suspend fun getShortEpg(
        @Query("username") username: String,
        @Query("password") password: String,
        @Query("stream_id") streamId: Int
    ): Response<EpgResponse>

    /** The panel's server list: a JSON array of base URLs. */
    @GET("dns.json")
    suspend fun getDnsList(): Response<List<String>>
}
