package com.meldetro.box.data.db

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
public class ChannelDao_Impl(
  __db: RoomDatabase,
) : ChannelDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfFavoriteChannelEntity: EntityInsertAdapter<FavoriteChannelEntity>

  private val __insertAdapterOfRecentChannelEntity: EntityInsertAdapter<RecentChannelEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfFavoriteChannelEntity = object : EntityInsertAdapter<FavoriteChannelEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `favorite_channels` (`id`,`channel_number`,`name`,`logo`,`stream_url`,`category`,`added_at`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: FavoriteChannelEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.channelNumber.toLong())
        statement.bindText(3, entity.name)
        val _tmpLogo: String? = entity.logo
        if (_tmpLogo == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLogo)
        }
        statement.bindText(5, entity.streamUrl)
        statement.bindText(6, entity.category)
        statement.bindLong(7, entity.addedAt)
      }
    }
    this.__insertAdapterOfRecentChannelEntity = object : EntityInsertAdapter<RecentChannelEntity>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `recent_channels` (`id`,`channel_number`,`name`,`logo`,`stream_url`,`category`,`watched_at`) VALUES (?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: RecentChannelEntity) {
        statement.bindLong(1, entity.id.toLong())
        statement.bindLong(2, entity.channelNumber.toLong())
        statement.bindText(3, entity.name)
        val _tmpLogo: String? = entity.logo
        if (_tmpLogo == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmpLogo)
        }
        statement.bindText(5, entity.streamUrl)
        statement.bindText(6, entity.category)
        statement.bindLong(7, entity.watchedAt)
      }
    }
  }

  public override suspend fun insertFavorite(favorite: FavoriteChannelEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfFavoriteChannelEntity.insert(_connection, favorite)
  }

  public override suspend fun insertRecent(recent: RecentChannelEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfRecentChannelEntity.insert(_connection, recent)
  }

  public override fun getFavoriteChannels(): Flow<List<FavoriteChannelEntity>> {
    val _sql: String = "SELECT * FROM favorite_channels ORDER BY added_at DESC"
    return createFlow(__db, false, arrayOf("favorite_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelNumber: Int = getColumnIndexOrThrow(_stmt, "channel_number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "stream_url")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfAddedAt: Int = getColumnIndexOrThrow(_stmt, "added_at")
        val _result: MutableList<FavoriteChannelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: FavoriteChannelEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpChannelNumber: Int
          _tmpChannelNumber = _stmt.getLong(_columnIndexOfChannelNumber).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLogo: String?
          if (_stmt.isNull(_columnIndexOfLogo)) {
            _tmpLogo = null
          } else {
            _tmpLogo = _stmt.getText(_columnIndexOfLogo)
          }
          val _tmpStreamUrl: String
          _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpAddedAt: Long
          _tmpAddedAt = _stmt.getLong(_columnIndexOfAddedAt)
          _item = FavoriteChannelEntity(_tmpId,_tmpChannelNumber,_tmpName,_tmpLogo,_tmpStreamUrl,_tmpCategory,_tmpAddedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun isFavorite(channelId: Int): Flow<Boolean> {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM favorite_channels WHERE id = ?)"
    return createFlow(__db, false, arrayOf("favorite_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, channelId.toLong())
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun isFavoriteOneShot(channelId: Int): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM favorite_channels WHERE id = ?)"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, channelId.toLong())
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getRecentChannels(): Flow<List<RecentChannelEntity>> {
    val _sql: String = "SELECT * FROM recent_channels ORDER BY watched_at DESC LIMIT 50"
    return createFlow(__db, false, arrayOf("recent_channels")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfChannelNumber: Int = getColumnIndexOrThrow(_stmt, "channel_number")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfLogo: Int = getColumnIndexOrThrow(_stmt, "logo")
        val _columnIndexOfStreamUrl: Int = getColumnIndexOrThrow(_stmt, "stream_url")
        val _columnIndexOfCategory: Int = getColumnIndexOrThrow(_stmt, "category")
        val _columnIndexOfWatchedAt: Int = getColumnIndexOrThrow(_stmt, "watched_at")
        val _result: MutableList<RecentChannelEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: RecentChannelEntity
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpChannelNumber: Int
          _tmpChannelNumber = _stmt.getLong(_columnIndexOfChannelNumber).toInt()
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpLogo: String?
          if (_stmt.isNull(_columnIndexOfLogo)) {
            _tmpLogo = null
          } else {
            _tmpLogo = _stmt.getText(_columnIndexOfLogo)
          }
          val _tmpStreamUrl: String
          _tmpStreamUrl = _stmt.getText(_columnIndexOfStreamUrl)
          val _tmpCategory: String
          _tmpCategory = _stmt.getText(_columnIndexOfCategory)
          val _tmpWatchedAt: Long
          _tmpWatchedAt = _stmt.getLong(_columnIndexOfWatchedAt)
          _item = RecentChannelEntity(_tmpId,_tmpChannelNumber,_tmpName,_tmpLogo,_tmpStreamUrl,_tmpCategory,_tmpWatchedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteFavorite(channelId: Int) {
    val _sql: String = "DELETE FROM favorite_channels WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, channelId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteRecent(channelId: Int) {
    val _sql: String = "DELETE FROM recent_channels WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      var _argIndex: Int = 1
      try {
        _stmt.bindLong(_argIndex, channelId.toLong())
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun clearRecents() {
    val _sql: String = "DELETE FROM recent_channels"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
