/*
 * Holds the channel-browsing and playback state for the UI, exposed as read-only flows over
 * private mutable ones. Fetched channels land in the raw list, and the category list and the
 * filtered list are derived from it together with the search query and selected category.
 * Favorites and recent history come straight from the repository, while writes to them run in
 * coroutines on the view model scope. Playback keeps the current channel and the list it was
 * picked from, so next and previous step through that list.
 */
package com.meldetro.box.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.meldetro.box.data.model.ChannelModel
import com.meldetro.box.data.repository.ChannelRepository
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ChannelViewModel(private val repository: ChannelRepository) : ViewModel() {
    // API key
    private val _apiKey = MutableStateFlow("YOUR_API_KEY")
    val apiKey: StateFlow<String> = _apiKey.asStateFlow()

    // Channel fetching, loading, searching, filtering
    private val _uiState = MutableStateFlow<ChannelsUiState>(ChannelsUiState.Loading)
    val uiState: StateFlow<ChannelsUiState> = _uiState.asStateFlow()

    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()

    private val _selectedCategory = MutableStateFlow("All")
    val selectedCategory: StateFlow<String> = _selectedCategory.asStateFlow()

    // All raw fetched channels
    private val _allChannels = MutableStateFlow<List<ChannelModel>>(emptyList())
    val allChannels: StateFlow<List<ChannelModel>> = _allChannels.asStateFlow()

    // Categories
    val categories: StateFlow<List<String>> = _allChannels.map { channels ->
        val cats = channels.map { it.category }.distinct().sorted()
        // Categories are de-duplicated and sorted, then "All" is put first; channels ["Sports",
        // "News", "Sports"] give ["All", "News", "Sports"].
        listOf("All") + cats
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), listOf("All"))

    // Filtered channels based on search and category
    val filteredChannels: StateFlow<List<ChannelModel>> = combine(
        _allChannels,
        _searchQuery,
        _selectedCategory
    ) { channels, query, category ->
        channels.filter { channel ->
            val matchesCategory = category == "All" || channel.category.equals(category, ignoreCase = true)
            // Category must match case-insensitively unless "All" is chosen, and the name must
            // contain the query ignoring case; with query "new" and category "All", "Evening News"
            // passes.
            val matchesSearch = query.isEmpty() || channel.name.contains(query, ignoreCase = true)
            matchesCategory && matchesSearch
        }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Favorite channels
    val favoriteChannels: StateFlow<List<ChannelModel>> = repository.favoriteChannels
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Recent history channels
    val recentChannels: StateFlow<List<ChannelModel>> = repository.recentChannels
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    // Single channel playback
    private val _currentPlayingChannel = MutableStateFlow<ChannelModel?>(null)
    val currentPlayingChannel: StateFlow<ChannelModel?> = _currentPlayingChannel.asStateFlow()

    // Active source list for channel playback (for channel up/down support)
    private val _playbackList = MutableStateFlow<List<ChannelModel>>(emptyList())
    val playbackList: StateFlow<List<ChannelModel>> = _playbackList.asStateFlow()

    // The load in flight; a new load cancels it, so an older result can't overwrite a newer one.
    private var loadJob: Job? = null

    /**
     * Loading starts as soon as the view model is built, so uiState moves on from its initial
     * Loading without any call from the UI.
     */
    init {
        loadChannels()
    }

    fun updateApiKey(newKey: String) {
        _apiKey.value = newKey
        // A key change starts a fresh fetch with the new key, and any older fetch still running is
        // cancelled.
        loadChannels()
    }

    fun loadChannels() {
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // Loading is set inside the coroutine, so a reload shows Loading again even after a
            // Success or Error.
            _uiState.value = ChannelsUiState.Loading
            try {
                val channels = repository.fetchChannels(_apiKey.value)
                _allChannels.value = channels
                _uiState.value = ChannelsUiState.Success(channels)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // On failure only the UI state changes, so allChannels and the lists derived from
                // it keep the last good result.
                _uiState.value = ChannelsUiState.Error(e.localizedMessage ?: "Failed to load channels")
            }
        }
    }

    fun setSearchQuery(query: String) {
        _searchQuery.value = query
    }

    fun selectCategory(category: String) {
        _selectedCategory.value = category
    }

    fun toggleFavorite(channel: ChannelModel) {
        viewModelScope.launch {
            // Whether to add or remove is decided from the current favorites snapshot by matching
            // on id.
            val isFav = favoriteChannels.value.any { it.id == channel.id }
            if (isFav) {
                repository.removeFavorite(channel.id)
            } else {
                repository.addFavorite(channel)
            }
        }
    }

    fun isChannelFavorite(channelId: Int): Flow<Boolean> {
        return repository.isFavorite(channelId)
    }

    fun playChannel(channel: ChannelModel, sourceList: List<ChannelModel>) {
        _currentPlayingChannel.value = channel
        // An empty source list falls back to just this channel, so next and previous keep playing
        // it.
        _playbackList.value = if (sourceList.isNotEmpty()) sourceList else listOf(channel)
        
        viewModelScope.launch {
            // Every call records the channel in recent history, including calls made by playNext
            // and playPrevious.
            repository.addRecent(channel)
        }
    }

    fun stopPlayback() {
        // The playback list is kept, but next and previous do nothing until a channel is playing
        // again.
        _currentPlayingChannel.value = null
    }

    fun playNext() {
        val curr = _currentPlayingChannel.value ?: return
        val list = _playbackList.value
        if (list.isEmpty()) return

        val currIndex = list.indexOfFirst { it.id == curr.id }
        if (currIndex != -1) {
            // The index wraps to the start: with 3 channels, index 2 goes to (2 + 1) % 3 = 0; if
            // the current channel is not in the list, nothing happens.
            val nextIndex = (currIndex + 1) % list.size
            playChannel(list[nextIndex], list)
        }
    }

    fun playPrevious() {
        val curr = _currentPlayingChannel.value ?: return
        val list = _playbackList.value
        if (list.isEmpty()) return

        val currIndex = list.indexOfFirst { it.id == curr.id }
        if (currIndex != -1) {
            // The index wraps to the end: with 3 channels, index 0 goes to 3 - 1 = 2.
            val prevIndex = if (currIndex - 1 < 0) list.size - 1 else currIndex - 1
            playChannel(list[prevIndex], list)
        }
    }

    fun clearHistory() {
        viewModelScope.launch {
            repository.clearRecentHistory()
        }
    }
}
