/*
 * Room queries for favorites and watch history, keyed by channel id. Both inserts replace a row
 * with the same id, so re-adding a favorite or re-watching a channel updates its timestamp instead
 * of duplicating it. The Flow queries emit again when their table changes.
 */
package com.meldetro.box.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface ChannelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFavorite(favorite: FavoriteChannelEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRecent(recent: RecentChannelEntity)

    @Query("SELECT * FROM favorite_channels ORDER BY added_at DESC")
    fun getFavoriteChannels(): Flow<List<FavoriteChannelEntity>>

    @Query("SELECT EXISTS(SELECT 1 FROM favorite_channels WHERE id = :channelId)")
    fun isFavorite(channelId: Int): Flow<Boolean>

    /**
     * One-shot form of isFavorite, for a single check inside a coroutine.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM favorite_channels WHERE id = :channelId)")
    suspend fun isFavoriteOneShot(channelId: Int): Boolean

    /**
     * LIMIT trims only the result; older rows stay in the table until cleared.
     */
    @Query("SELECT * FROM recent_channels ORDER BY watched_at DESC LIMIT 50")
    fun getRecentChannels(): Flow<List<RecentChannelEntity>>

    @Query("DELETE FROM favorite_channels WHERE id = :channelId")
    suspend fun deleteFavorite(channelId: Int)

    @Query("DELETE FROM recent_channels WHERE id = :channelId")
    suspend fun deleteRecent(channelId: Int)

    @Query("DELETE FROM recent_channels")
    suspend fun clearRecents()
}
