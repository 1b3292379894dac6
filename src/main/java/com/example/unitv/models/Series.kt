/*
 * Gson models for the series list and for the get_series_info reply. Series is Serializable, so it
 * can be passed in a fragment's arguments Bundle. Every parameter has a default, so each class
 * gets a no-argument constructor, and fields missing from the JSON keep their defaults.
 */
package com.example.unitv.models

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/** edlAdded is the date the service added the series, when it sends one ("added"). */
data class Series(
    @SerializedName("series_id") val seriesId: Int = 0,
    val name: String = "",
    val cover: String? = null,
    val plot: String? = null,
    val cast: String? = null,
    val genre: String? = null,
    @SerializedName("category_id") val categoryId: String = "",
    @SerializedName("category_name") val categoryName: String? = null,
    @SerializedName("last_modified") val lastModified: String? = null,
    @SerializedName("added") val edlAdded: String? = null
) : Serializable

/** Reply of get_series_info: episodes are keyed by season number. */
data class SeriesInfo(
    val info: SeriesInfoDetails = SeriesInfoDetails(),
    val episodes: Map<String, List<Episode>>? = null
)

data class SeriesInfoDetails(
    val name: String = "",
    val plot: String? = null,
    val cast: String? = null,
    @SerializedName("youtube_trailer") val youtubeTrailer: String? = null
)

/**
 * id is kept as text, while episodeNum is read as a number.
 */
data class Episode(
    val id: String = "",
    @SerializedName("episode_num") val episodeNum: Int = 0,
    val title: String = "",
    @SerializedName("container_extension") val containerExtension: String = "",
    val info: EpisodeInfo? = null
)

/**
 * image is read from the JSON key "movie_image".
 */
data class EpisodeInfo(
    val plot: String? = null,
    @SerializedName("movie_image") val image: String? = null
)
