/*
 * Holds the main screen's content: it copies live streams, VOD streams, series and their
 * categories out of AppStorage, then exposes per-category subsets as LiveData for the UI to
 * observe. loadDataFromStorage must run first, because selectCategory filters only the lists it
 * cached. Selecting a category fills one filtered list and empties the other two.
 */
package com.example.unitv.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.example.unitv.adapters.Categorizable
import com.example.unitv.models.LiveCategory
import com.example.unitv.models.LiveStream
import com.example.unitv.models.Series
import com.example.unitv.models.SeriesCategory
import com.example.unitv.models.VodCategory
import com.example.unitv.models.VodStream
import com.example.unitv.utils.AppStorage

import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val _categories = MutableLiveData<List<Categorizable>>()
    val categories: LiveData<List<Categorizable>> = _categories

    /**
     * Full lists cached at load time; they stay empty until loadDataFromStorage runs, so earlier
     * selections yield empty results.
     */
    private var allLiveStreams: List<LiveStream> = emptyList()
    private var allVodStreams: List<VodStream> = emptyList()
    private var allSeries: List<Series> = emptyList()

    private val _filteredStreams = MutableLiveData<List<LiveStream>>()
    val filteredStreams: LiveData<List<LiveStream>> = _filteredStreams

    private val _filteredVodStreams = MutableLiveData<List<VodStream>>()
    val filteredVodStreams: LiveData<List<VodStream>> = _filteredVodStreams

    private val _filteredSeries = MutableLiveData<List<Series>>()
    val filteredSeries: LiveData<List<Series>> = _filteredSeries

    private val _isLoading = MutableLiveData<Boolean>()
    val isLoading: LiveData<Boolean> = _isLoading

    private val _error = MutableLiveData<String>()
    val error: LiveData<String> = _error

    fun loadDataFromStorage() {
        // viewModelScope runs on the main dispatcher by default, which the direct .value
        // assignments below require.
        viewModelScope.launch {
            setLoading(true)
            allLiveStreams = AppStorage.canais
            allVodStreams = AppStorage.vodStreams
            allSeries = AppStorage.series

            // Live categories come first, then VOD, then series, so the default pick is a live
            // category whenever any exist.
            val allCategories = mutableListOf<Categorizable>()
            allCategories.addAll(AppStorage.categorias)
            allCategories.addAll(AppStorage.vodCategories)
            allCategories.addAll(AppStorage.seriesCategories)
            _categories.value = allCategories

            // Select the first category by default
            _categories.value?.firstOrNull()?.let {
                // With no categories at all, nothing is selected and the filtered lists keep
                // whatever they held before.
                selectCategory(it)
            }
            setLoading(false)
        }
    }

    /**
     * For a VodCategory with categoryId "5", filteredVodStreams gets the VOD streams whose
     * categoryId is "5", and the live and series lists become empty. Any other Categorizable type
     * leaves all three lists unchanged.
     */
    fun selectCategory(category: Categorizable) {
        when (category) {
            is LiveCategory -> {
                _filteredStreams.value = allLiveStreams.filter { it.categoryId == category.categoryId }
                _filteredVodStreams.value = emptyList()
                _filteredSeries.value = emptyList()
            }
            is VodCategory -> {
                _filteredVodStreams.value = allVodStreams.filter { it.categoryId == category.categoryId }
                _filteredStreams.value = emptyList()
                _filteredSeries.value = emptyList()
            }
            is SeriesCategory -> {
                _filteredSeries.value = allSeries.filter { it.categoryId == category.categoryId }
                _filteredStreams.value = emptyList()
                _filteredVodStreams.value = emptyList()
            }
        }
    }

    /**
     * Writes through .value, so callers must be on the main thread.
     */
    fun setLoading(isLoading: Boolean) {
        _isLoading.value = isLoading
    }
    
    fun setError(message: String) {
        _error.value = message
    }
}
