/*
 * Records watched channels through the DAO: addRecent copies a ChannelModel into a recent row
 * stamped with the time of the call, recents maps stored rows back to models, and clearHistory
 * asks the DAO to clear them.
 */
package com.meldetro.box.data.manager

import com.meldetro.box.data.db.ChannelDao
import com.meldetro.box.data.db.RecentChannelEntity
import com.meldetro.box.data.model.ChannelModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class RecentManager(private val channelDao: ChannelDao) {

    val recents: Flow<List<ChannelModel>> = channelDao.getRecentChannels().map { list ->
        list.map { ChannelModel(it.id, it.channelNumber, it.name, it.logo, it.streamUrl, it.category, "active") }
    }

    /**
     * Status is dropped here and reads back through recents as "active"; watchedAt is epoch
     * milliseconds at call time.
     */
    suspend fun addRecent(channel: ChannelModel) {
        channelDao.insertRecent(
            RecentChannelEntity(
                id = channel.id,
                channelNumber = channel.channelNumber,
                name = channel.name,
                logo = channel.logo,
                streamUrl = channel.streamUrl,
                category = channel.category,
                watchedAt = System.currentTimeMillis()
            )
        )
    }

    suspend fun clearHistory() {
        channelDao.clearRecents()
    }
}
