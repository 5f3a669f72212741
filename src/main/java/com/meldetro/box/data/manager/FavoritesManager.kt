/*
 * Bridges channel models and the DAO's favorite rows: writes copy a ChannelModel into a favorite
 * entity, reads map each stored row back into a ChannelModel, and membership checks come straight
 * from the DAO as a flow.
 */
package com.meldetro.box.data.manager

import com.meldetro.box.data.db.ChannelDao
import com.meldetro.box.data.db.FavoriteChannelEntity
import com.meldetro.box.data.model.ChannelModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FavoritesManager(private val channelDao: ChannelDao) {

    val favorites: Flow<List<ChannelModel>> = channelDao.getFavoriteChannels().map { list ->
        list.map { ChannelModel(it.id, it.channelNumber, it.name, it.logo, it.streamUrl, it.category, "active") }
    }

    suspend fun addFavorite(channel: ChannelModel) {
        // The model's status is not copied into the entity, so favorites reads it back as the
        // fixed value "active".
        channelDao.insertFavorite(
            FavoriteChannelEntity(
                id = channel.id,
                channelNumber = channel.channelNumber,
                name = channel.name,
                logo = channel.logo,
                streamUrl = channel.streamUrl,
                category = channel.category
            )
        )
    }

    suspend fun removeFavorite(channelId: Int) {
        channelDao.deleteFavorite(channelId)
    }

    fun isFavorite(channelId: Int): Flow<Boolean> = channelDao.isFavorite(channelId)
}
