/*
 * Runs the three ObstacleDao calls against the Room database. Inserts go through an insertion
 * adapter, deletes through one reused prepared statement, and region queries through a pooled
 * statement whose rows are read into new ObstacleData objects. Insert and delete each open their
 * own transaction, which nests inside a caller's transaction when one is open.
 */
package com.xa.kit.obstacle.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.xa.kit.obstacle.database.entity.ObstacleData;

import java.util.ArrayList;
import java.util.List;

/**
 * Room's implementation of ObstacleDao (what Room's compiler would generate for it).
 */
@SuppressWarnings("unchecked")
public final class ObstacleDao_Impl implements ObstacleDao {
  private final RoomDatabase __db;
  private final EntityInsertionAdapter<ObstacleData> __insertionAdapterOfObstacleData;
  private final SharedSQLiteStatement __preparedStmtOfDeleteBySource;

  public ObstacleDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfObstacleData = new EntityInsertionAdapter<ObstacleData>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns a new row id; any other id is
        // inserted as given, and a duplicate id makes OR ABORT fail the statement.
        return "INSERT OR ABORT INTO `obstacle` (`id`,`source_id`,`latitude`,`longitude`) VALUES (nullif(?, 0),?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ObstacleData value) {
        stmt.bindLong(1, value.id);
        // A null source_id binds NULL, which the NOT NULL column rejects; ObstacleData starts the
        // field as an empty string.
        if (value.source_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.source_id);
        }
        stmt.bindDouble(3, value.latitude);
        stmt.bindDouble(4, value.longitude);
      }
    };
    this.__preparedStmtOfDeleteBySource = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM obstacle WHERE source_id = ?";
      }
    };
  }

  @Override
  public void insert(final List<ObstacleData> obstacles) {
    __db.assertNotSuspendingTransaction();
    // The whole list goes in one transaction: if any row throws, setTransactionSuccessful is
    // skipped and none of the list stays stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfObstacleData.insert(obstacles);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBySource(final String sourceId) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is taken before binding and released in finally, so the next call can
    // reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteBySource.acquire();
    if (sourceId == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, sourceId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteBySource.release(_stmt);
    }
  }

  @Override
  public List<ObstacleData> queryByRegion(final double minLat, final double maxLat, final double minLng, final double maxLng) {
    final String _sql = "SELECT * FROM obstacle WHERE latitude >= ? AND latitude <= ? AND longitude >= ? AND longitude <= ?";
    // Acquired from Room's pool for four arguments and released only after the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindDouble(1, minLat);
    _statement.bindDouble(2, maxLat);
    _statement.bindDouble(3, minLng);
    _statement.bindDouble(4, maxLng);
    __db.assertNotSuspendingTransaction();
    // Runs without copying the cursor and without a cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name, so a missing column throws instead of reading the wrong
      // one.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfSourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "source_id");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      // No matching rows gives an empty list, never null.
      final List<ObstacleData> _result = new ArrayList<ObstacleData>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ObstacleData _item = new ObstacleData();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.source_id = _cursor.getString(_cursorIndexOfSourceId);
        _item.latitude = _cursor.getDouble(_cursorIndexOfLatitude);
        _item.longitude = _cursor.getDouble(_cursorIndexOfLongitude);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
