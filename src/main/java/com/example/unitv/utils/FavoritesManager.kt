/*
 * Stores three independent sets of favorite IDs (live, movies, series) in one private
 * SharedPreferences file, each serialized by Gson as a JSON array string under its own key. Every
 * add or remove reads the whole set, changes a mutable copy and writes the full set back. Nothing
 * is cached, so each call re-reads and re-parses the stored JSON. The Int overloads only convert
 * to String, so 42 and "42" address the same entry.
 */
package com.example.unitv.utils

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object FavoritesManager {
    private val gson = Gson()
    /**
     * All three keys live in this file name, so renaming it makes every previously saved favorite
     * unreachable.
     */
    private const val PREFS_NAME = "AppFavorites"
    private const val KEY_FAVORITE_LIVE = "favoriteLive"
    private const val KEY_FAVORITE_MOVIES = "favoriteMovies"
    private const val KEY_FAVORITE_SERIES = "favoriteSeries"

    /**
     * Overwrites the whole stored value, for example {"12","7"} becomes ["12","7"]; apply()
     * updates the in-memory preferences at once and writes to disk in the background, so a
     * following get sees the new set.
     */
    private fun saveFavoriteLiveIds(context: Context, favoriteIds: Set<String>) {
        val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPrefs.edit().putString(KEY_FAVORITE_LIVE, gson.toJson(favoriteIds)).apply()
    }

    private fun saveFavoriteMovieIds(context: Context, favoriteIds: Set<String>) {
        val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPrefs.edit().putString(KEY_FAVORITE_MOVIES, gson.toJson(favoriteIds)).apply()
    }

    private fun saveFavoriteSeriesIds(context: Context, favoriteIds: Set<String>) {
        val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        sharedPrefs.edit().putString(KEY_FAVORITE_SERIES, gson.toJson(favoriteIds)).apply()
    }

    /**
     * Comparison is by exact string, so callers mixing the Int and String forms must not pad or
     * format the number differently, or "042" and 42 become separate entries.
     */
    fun addFavoriteLive(context: Context, liveId: Int) = addFavoriteLive(context, liveId.toString())
    fun addFavoriteLive(context: Context, liveId: String) {
        // Adding an ID that is already present leaves the set unchanged but still rewrites the
        // stored JSON.
        val favoriteLiveIds = getFavoriteLiveIds(context).toMutableSet()
        favoriteLiveIds.add(liveId)
        saveFavoriteLiveIds(context, favoriteLiveIds)
    }

    fun addFavoriteMovie(context: Context, movieId: Int) = addFavoriteMovie(context, movieId.toString())
    fun addFavoriteMovie(context: Context, movieId: String) {
        val favoriteMovieIds = getFavoriteMovieIds(context).toMutableSet()
        favoriteMovieIds.add(movieId)
        saveFavoriteMovieIds(context, favoriteMovieIds)
    }

    fun addFavoriteSeries(context: Context, seriesId: Int) = addFavoriteSeries(context, seriesId.toString())
    fun addFavoriteSeries(context: Context, seriesId: String) {
        val favoriteSeriesIds = getFavoriteSeriesIds(context).toMutableSet()
        favoriteSeriesIds.add(seriesId)
        saveFavoriteSeriesIds(context, favoriteSeriesIds)
    }

    fun getFavoriteLiveIds(context: Context): Set<String> {
        val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = sharedPrefs.getString(KEY_FAVORITE_LIVE, null)
        // A missing key yields an empty set, and so does a stored JSON literal null, because
        // fromJson returns null and the elvis catches it; the TypeToken supplies the generic
        // element type that erasure would otherwise lose.
        return json?.let {
            val type = object : TypeToken<Set<String>>() {}.type
            gson.fromJson<Set<String>>(it, type)
        } ?: emptySet()
    }

    fun getFavoriteMovieIds(context: Context): Set<String> {
        val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = sharedPrefs.getString(KEY_FAVORITE_MOVIES, null)
        return json?.let {
            val type = object : TypeToken<Set<String>>() {}.type
            gson.fromJson<Set<String>>(it, type)
        } ?: emptySet()
    }

    fun getFavoriteSeriesIds(context: Context): Set<String> {
        val sharedPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = sharedPrefs.getString(KEY_FAVORITE_SERIES, null)
        return json?.let {
            val type = object : TypeToken<Set<String>>() {}.type
            gson.fromJson<Set<String>>(it, type)
        } ?: emptySet()
    }

    fun isFavoriteLive(context: Context, liveId: Int) = isFavoriteLive(context, liveId.toString())
    /**
     * Parses the full stored set on every check, so checking many items in a loop repeats that
     * work for each one.
     */
    fun isFavoriteLive(context: Context, liveId: String): Boolean {
        val favoriteLiveIds = getFavoriteLiveIds(context)
        return favoriteLiveIds.contains(liveId)
    }

    fun isFavoriteMovie(context: Context, movieId: Int) = isFavoriteMovie(context, movieId.toString())
    fun isFavoriteMovie(context: Context, movieId: String): Boolean {
        val favoriteMovieIds = getFavoriteMovieIds(context)
        return favoriteMovieIds.contains(movieId)
    }

    fun isFavoriteSeries(context: Context, seriesId: Int) = isFavoriteSeries(context, seriesId.toString())
    fun isFavoriteSeries(context: Context, seriesId: String): Boolean {
        val favoriteSeriesIds = getFavoriteSeriesIds(context)
        return favoriteSeriesIds.contains(seriesId)
    }

    fun removeFavoriteLive(context: Context, liveId: Int) = removeFavoriteLive(context, liveId.toString())
    fun removeFavoriteLive(context: Context, liveId: String) {
        // Removing an ID that is not stored is a no-op on the set, but the unchanged set is still
        // written back.
        val favoriteLiveIds = getFavoriteLiveIds(context).toMutableSet()
        favoriteLiveIds.remove(liveId)
        saveFavoriteLiveIds(context, favoriteLiveIds)
    }

    fun removeFavoriteMovie(context: Context, movieId: Int) = removeFavoriteMovie(context, movieId.toString())
    fun removeFavoriteMovie(context: Context, movieId: String) {
        val favoriteMovieIds = getFavoriteMovieIds(context).toMutableSet()
        favoriteMovieIds.remove(movieId)
        saveFavoriteMovieIds(context, favoriteMovieIds)
    }

    fun removeFavoriteSeries(context: Context, seriesId: Int) = removeFavoriteSeries(context, seriesId.toString())
    fun removeFavoriteSeries(context: Context, seriesId: String) {
        val favoriteSeriesIds = getFavoriteSeriesIds(context).toMutableSet()
        favoriteSeriesIds.remove(seriesId)
        saveFavoriteSeriesIds(context, favoriteSeriesIds)
    }
}
