/*
 * Holds one favorite_channels row; id is the primary key, so the DAO's INSERT OR REPLACE
 * overwrites any existing favorite with the same id.
 */
package com.meldetro.box.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * addedAt defaults to creation time in milliseconds, and the DAO lists favorites by it, newest
 * first.
 */
@Entity(tableName = "favorite_channels")
data class FavoriteChannelEntity(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "channel_number") val channelNumber: Int,
    val name: String,
    val logo: String?,
    @ColumnInfo(name = "stream_url") val streamUrl: String,
    val category: String,
    @ColumnInfo(name = "added_at") val addedAt: Long = System.currentTimeMillis()
)
