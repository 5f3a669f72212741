/*
 * Holds one recent_channels row; id is the primary key, so re-inserting a watched channel replaces
 * its row and each channel appears once.
 */
package com.meldetro.box.data.db

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * watchedAt defaults to creation time in milliseconds; the DAO returns only the 50 newest rows by
 * it.
 */
@Entity(tableName = "recent_channels")
data class RecentChannelEntity(
    @PrimaryKey val id: Int,
    @ColumnInfo(name = "channel_number") val channelNumber: Int,
    val name: String,
    val logo: String?,
    @ColumnInfo(name = "stream_url") val streamUrl: String,
    val category: String,
    @ColumnInfo(name = "watched_at") val watchedAt: Long = System.currentTimeMillis()
)
