package com.example.unitv.models

import com.google.gson.annotations.SerializedName

data class LiveStream(
    @SerializedName("stream_id") val streamId: Int = 0,
    val name: String = "",
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null
)

/** added is the service's Unix time text; rating is its score as text ("7.5"). */
data class VodStream(
    @SerializedName("stream_id") val streamId: Int = 0,
    val name: String = "",
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("stream_icon") val streamIcon: String? = null,
    @SerializedName("container_extension") val containerExtension: String? = null,
    val added: String? = null,
    val rating: String? = null
)

/** Reply of get_vod_info: the details of one movie. */
data class VodInfo(
    val info: VodInfoDetails? = null
)

data class VodInfoDetails(
    val name: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    @SerializedName("movie_image") val movieImage: String? = null,
    @SerializedName("youtube_trailer") val youtubeTrailer: String? = null
)

/** Reply of get_short_epg. */
data class EpgResponse(
    @SerializedName("epg_listings") val epgListings: List<EpgListing>? = null
)

/** title may come base64-encoded; the timestamps are in seconds. */
data class EpgListing(
    val title: String? = null,
    @SerializedName("start_timestamp") val startTimestamp: Long = 0,
    @SerializedName("stop_timestamp") val stopTimestamp: Long = 0
)
