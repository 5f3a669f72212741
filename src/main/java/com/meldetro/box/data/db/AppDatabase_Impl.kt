package com.meldetro.box.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.Lazy

/**
 * Written by hand in the form of Room's generated code, since no annotation processor runs in
 * this build. The tables are the ones that the entities and ChannelDao_Impl's SQL define.
 */
@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class AppDatabase_Impl : AppDatabase() {
  private val _channelDao: Lazy<ChannelDao> = lazy {
    ChannelDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "5d0c9e7c3b1f4a8e9a6f2c1d7e4b8a30", "2b7f1e6a9c4d3e8f0a5b6c7d8e9f0a1b") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `favorite_channels` (`id` INTEGER NOT NULL, `channel_number` INTEGER NOT NULL, `name` TEXT NOT NULL, `logo` TEXT, `stream_url` TEXT NOT NULL, `category` TEXT NOT NULL, `added_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `recent_channels` (`id` INTEGER NOT NULL, `channel_number` INTEGER NOT NULL, `name` TEXT NOT NULL, `logo` TEXT, `stream_url` TEXT NOT NULL, `category` TEXT NOT NULL, `watched_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d0c9e7c3b1f4a8e9a6f2c1d7e4b8a30')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `favorite_channels`")
        connection.execSQL("DROP TABLE IF EXISTS `recent_channels`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        for ((_tableName, _timeColumn) in listOf("favorite_channels" to "added_at", "recent_channels" to "watched_at")) {
          val _columns: MutableMap<String, TableInfo.Column> = mutableMapOf()
          _columns.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
          _columns.put("channel_number", TableInfo.Column("channel_number", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columns.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columns.put("logo", TableInfo.Column("logo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columns.put("stream_url", TableInfo.Column("stream_url", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columns.put("category", TableInfo.Column("category", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          _columns.put(_timeColumn, TableInfo.Column(_timeColumn, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
          val _info: TableInfo = TableInfo(_tableName, _columns, mutableSetOf(), mutableSetOf())
          val _existing: TableInfo = read(connection, _tableName)
          if (!_info.equals(_existing)) {
            return RoomOpenDelegate.ValidationResult(false, """$_tableName.
                |Expected:
                |""".trimMargin() + _info + """
                |Found:
                |""".trimMargin() + _existing)
          }
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "favorite_channels", "recent_channels")
  }

  public override fun clearAllTables() {
    super.performClear(false, "favorite_channels", "recent_channels")
  }

  public override fun channelDao(): ChannelDao = _channelDao.value
}
