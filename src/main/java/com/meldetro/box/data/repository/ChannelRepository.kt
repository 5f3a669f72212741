/*
 * Loads channels from the remote API, keeping only active ones, and passes favorite and recent
 * channel reads and changes straight through to their two managers.
 */
package com.meldetro.box.data.repository

import com.meldetro.box.data.api.ApiService
import com.meldetro.box.data.manager.FavoritesManager
import com.meldetro.box.data.manager.RecentManager
import com.meldetro.box.data.model.ChannelModel
import java.util.Locale
import kotlinx.coroutines.flow.Flow

class ChannelRepository(
    private val apiService: ApiService,
    private val favoritesManager: FavoritesManager,
    private val recentManager: RecentManager
) {
    suspend fun fetchChannels(apiKey: String): List<ChannelModel> {
        val response = apiService.getChannels(apiKey, 10000, 10000, 10000, 10000, 10000)
        if (response.success) {
            // Only channels whose status is "active" (case-insensitive) are returned
            return response.data.filter { it.status.lowercase(Locale.ROOT) == "active" }
        } else {
            // An unsuccessful response raises this generic exception rather than returning an
            // empty list, so callers must catch it.
            throw Exception("API response success is false")
        }
    }

    /**
     * Both properties are the managers' own flows, so the repository holds no channel state of its
     * own.
     */
    val favoriteChannels: Flow<List<ChannelModel>> = favoritesManager.favorites
    val recentChannels: Flow<List<ChannelModel>> = recentManager.recents

    suspend fun addFavorite(channel: ChannelModel) {
        favoritesManager.addFavorite(channel)
    }

    /**
     * Favorites are removed by channel id, while adding takes the whole channel model.
     */
    suspend fun removeFavorite(channelId: Int) {
        favoritesManager.removeFavorite(channelId)
    }

    fun isFavorite(channelId: Int): Flow<Boolean> {
        return favoritesManager.isFavorite(channelId)
    }

    suspend fun addRecent(channel: ChannelModel) {
        recentManager.addRecent(channel)
    }

    suspend fun clearRecentHistory() {
        recentManager.clearHistory()
    }
}
