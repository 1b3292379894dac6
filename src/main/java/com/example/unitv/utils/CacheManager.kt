/*
 * Persists the catalog data that AppStorage holds, storing the user info and each list as one JSON
 * string under its own key in a private SharedPreferences file named "AppCache". Every save
 * serializes with Gson and writes with apply(). Every load returns null when its key was never
 * written and otherwise parses the stored JSON. clearCache wipes the whole file, and
 * hasValidUserCache decides from the stored user info whether the cached login is still usable.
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
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Date

object CacheManager {

    private const val PREFS_NAME = "AppCache"
    private const val KEY_USER_INFO = "user_info"
    private const val KEY_CATEGORIES = "categories"
    private const val KEY_STREAMS = "streams"
    private const val KEY_VOD_CATEGORIES = "vod_categories"
    private const val KEY_VOD_STREAMS = "vod_streams"
    private const val KEY_SERIES = "series"
    private const val KEY_SERIES_CATEGORIES = "series_categories"

    /**
     * This Gson has no type adapters, unlike the Retrofit one, so the stored JSON follows Gson's
     * default mapping for these models.
     */
    private val gson = Gson()

    // --- USER INFO ---
    fun saveUserInfo(context: Context, userInfo: UserInfo?) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // Gson writes a null userInfo as the text "null", which loadUserInfo reads back as null,
        // so saving null works like clearing the user.
        val json = gson.toJson(userInfo)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a load right after this in the same process already sees the new value.
        prefs.edit().putString(KEY_USER_INFO, json).apply()
    }

    fun loadUserInfo(context: Context): UserInfo? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_USER_INFO, null)
        // A stored string that is not valid JSON for UserInfo makes fromJson throw
        // JsonSyntaxException, and this method lets it propagate.
        return if (json != null) gson.fromJson(json, UserInfo::class.java) else null
    }

    // --- CATEGORIES ---
    fun saveCategories(context: Context, categories: List<LiveCategory>) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = gson.toJson(categories)
        prefs.edit().putString(KEY_CATEGORIES, json).apply()
    }

    fun loadCategories(context: Context): List<LiveCategory>? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_CATEGORIES, null)
        // The anonymous TypeToken subclass keeps the full List<LiveCategory> type, which a plain
        // class literal would lose to erasure. Every list loader below uses the same pattern.
        return if (json != null) gson.fromJson(json, object : TypeToken<List<LiveCategory>>() {}.type) else null
    }

    // --- STREAMS ---
    fun saveStreams(context: Context, streams: List<LiveStream>) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = gson.toJson(streams)
        prefs.edit().putString(KEY_STREAMS, json).apply()
    }

    fun loadStreams(context: Context): List<LiveStream>? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_STREAMS, null)
        return if (json != null) gson.fromJson(json, object : TypeToken<List<LiveStream>>() {}.type) else null
    }

    // --- VOD CATEGORIES ---
    fun saveVodCategories(context: Context, categories: List<VodCategory>) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = gson.toJson(categories)
        prefs.edit().putString(KEY_VOD_CATEGORIES, json).apply()
    }

    fun loadVodCategories(context: Context): List<VodCategory>? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_VOD_CATEGORIES, null)
        return if (json != null) gson.fromJson(json, object : TypeToken<List<VodCategory>>() {}.type) else null
    }

    // --- VOD STREAMS ---
    fun saveVodStreams(context: Context, streams: List<VodStream>) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = gson.toJson(streams)
        prefs.edit().putString(KEY_VOD_STREAMS, json).apply()
    }

    fun loadVodStreams(context: Context): List<VodStream>? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_VOD_STREAMS, null)
        return if (json != null) gson.fromJson(json, object : TypeToken<List<VodStream>>() {}.type) else null
    }

    // --- SERIES ---
    fun saveSeries(context: Context, series: List<Series>) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = gson.toJson(series)
        // Each save replaces the whole previous JSON for its key. An empty list is stored as "[]"
        // and loads back as an empty list, not null.
        prefs.edit().putString(KEY_SERIES, json).apply()
    }

    fun loadSeries(context: Context): List<Series>? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_SERIES, null)
        return if (json != null) gson.fromJson(json, object : TypeToken<List<Series>>() {}.type) else null
    }

    // --- SERIES CATEGORIES ---
    fun saveSeriesCategories(context: Context, categories: List<SeriesCategory>) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = gson.toJson(categories)
        prefs.edit().putString(KEY_SERIES_CATEGORIES, json).apply()
    }

    fun loadSeriesCategories(context: Context): List<SeriesCategory>? {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        val json = prefs.getString(KEY_SERIES_CATEGORIES, null)
        return if (json != null) gson.fromJson(json, object : TypeToken<List<SeriesCategory>>() {}.type) else null
    }

    // --- CLEAR CACHE ---
    fun clearCache(context: Context) {
        val prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
        // clear() removes every key in the file, including user info, but leaves the lists held in
        // AppStorage untouched.
        prefs.edit().clear().apply()
    }

    // --- CHECK VALID CACHE ---
    fun hasValidUserCache(context: Context): Boolean {
        val userInfo = loadUserInfo(context)
        // Missing user info or a null exp_date counts as invalid, and past this point userInfo is
        // known to be non-null.
        val expDate = userInfo?.exp_date ?: return false
        // exp_date is treated as seconds since the epoch, while Date takes milliseconds, so an
        // exp_date of 2000 becomes 2 000 000 ms.
        val expireDate = Date(expDate * 1000)
        // Both conditions must hold: the expiry must be later than now, and status must equal
        // "Active" ignoring case. So "active" passes, but "Expired" fails even with a future date.
        return expireDate.after(Date()) && "Active".equals(userInfo.status, ignoreCase = true)
    }
}
