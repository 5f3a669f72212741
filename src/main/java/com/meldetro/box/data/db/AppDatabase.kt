/*
 * Room database of the favorite and recent channel tables, opened once per process and shared.
 */
package com.meldetro.box.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [FavoriteChannelEntity::class, RecentChannelEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun channelDao(): ChannelDao

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null

        /**
         * Double-checked: the volatile read skips the lock once the database is built, and the
         * second check inside the lock stops two threads from building two; applicationContext
         * keeps no activity alive.
         */
        fun getDatabase(context: Context): AppDatabase = INSTANCE ?: synchronized(this) {
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "channel_database")
                .build()
                .also { INSTANCE = it }
        }
    }
}
