/*
 * Holds the loaded catalog in memory for the whole process: user info, live, VOD and series lists
 * with their categories, plus three sets of favorite ids. The favorite sets are copy-on-write:
 * each add or remove copies the current set, changes the copy and assigns it back, so a set a
 * reader already holds never changes under it. refreshFavorites reloads all three sets from
 * FavoritesManager. The cache methods change only these in-memory sets and write nothing to
 * FavoritesManager.
 */
package com.example.unitv.utils

import android.content.Context
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.UserInfo
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream

object AppStorage {
    var userInfo: UserInfo? = null
    var categorias: List<LiveCategory> = emptyList()
    var canais: List<LiveStream> = emptyList()
    var vodCategories: List<VodCategory> = emptyList()
    var vodStreams: List<VodStream> = emptyList()
    var series: List<Series> = emptyList()
    var seriesCategories: List<SeriesCategory> = emptyList()

    /**
     * The private setter routes every change through the cache methods or refreshFavorites, and
     * volatile publishes each new set to other threads.
     */
    @Volatile
    var favoriteLiveIds: Set<String> = emptySet()
        private set

    @Volatile
    var favoriteMovieIds: Set<String> = emptySet()
        private set

    @Volatile
    var favoriteSeriesIds: Set<String> = emptySet()
        private set

    fun cacheAddFavoriteLive(id: String) {
        // Adding an id that is already present gives an equal set, and removing an absent id below
        // does the same, so repeated calls are harmless.
        favoriteLiveIds = favoriteLiveIds.toMutableSet().apply { add(id) }
    }

    fun cacheAddFavoriteMovie(id: String) {
        favoriteMovieIds = favoriteMovieIds.toMutableSet().apply { add(id) }
    }

    fun cacheAddFavoriteSeries(id: String) {
        favoriteSeriesIds = favoriteSeriesIds.toMutableSet().apply { add(id) }
    }

    fun cacheRemoveFavoriteLive(id: String) {
        favoriteLiveIds = favoriteLiveIds.toMutableSet().apply { remove(id) }
    }

    fun cacheRemoveFavoriteMovie(id: String) {
        favoriteMovieIds = favoriteMovieIds.toMutableSet().apply { remove(id) }
    }

    fun cacheRemoveFavoriteSeries(id: String) {
        favoriteSeriesIds = favoriteSeriesIds.toMutableSet().apply { remove(id) }
    }

    /**
     * Int ids are matched as their decimal string, so isFavoriteLive(42) and isFavoriteLive("42")
     * give the same answer.
     */
    fun isFavoriteLive(id: Int): Boolean = isFavoriteLive(id.toString())
    fun isFavoriteLive(id: String): Boolean = favoriteLiveIds.contains(id)
    fun isFavoriteMovie(id: Int): Boolean = isFavoriteMovie(id.toString())
    fun isFavoriteMovie(id: String): Boolean = favoriteMovieIds.contains(id)
    fun isFavoriteSeries(id: Int): Boolean = isFavoriteSeries(id.toString())
    fun isFavoriteSeries(id: String): Boolean = favoriteSeriesIds.contains(id)

    fun refreshFavorites(context: Context) {
        favoriteLiveIds = FavoritesManager.getFavoriteLiveIds(context)
        favoriteMovieIds = FavoritesManager.getFavoriteMovieIds(context)
        favoriteSeriesIds = FavoritesManager.getFavoriteSeriesIds(context)
    }
}
