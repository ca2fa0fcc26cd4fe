/*
 * Implements RoutRecordLogDao directly against a RoomDatabase. add writes one RouteRecordLog
 * through a prepared INSERT inside a transaction, while both readers run a RoomSQLiteQuery,
 * resolve column indexes by name once, then copy each cursor row into a new RouteRecordLog through
 * its setters. The database handle and the insertion adapter are created in the constructor and
 * shared by every call. Each reader closes its cursor and releases its pooled query in a finally
 * block, so both are freed even when mapping throws.
 */
package com.ralranix.agri.operation.base.db.db.record.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecordLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RoutRecordLogDao_Impl implements RoutRecordLogDao {
  private final RoomDatabase __db;

  // Built once in the constructor so the same INSERT text and binding logic serve every add call.
  private final EntityInsertionAdapter<RouteRecordLog> __insertionAdapterOfRouteRecordLog;

  public RoutRecordLogDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRouteRecordLog = new EntityInsertionAdapter<RouteRecordLog>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next rowid; a non-zero id
        // is inserted as given and a duplicate aborts the statement.
        return "INSERT OR ABORT INTO `route_record_log` (`id`,`type`,`route_guid`,`user_guid`,`object`,`create_at`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteRecordLog value) {
        // Bind positions must follow the column list above: id, type, route_guid, user_guid,
        // object, create_at.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        // bindString is only given non-null values; a null field is written as SQL NULL.
        if (value.getRouteGuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRouteGuid());
        }
        if (value.getUserGuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUserGuid());
        }
        if (value.getObject() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getObject());
        }
        stmt.bindLong(6, value.getCreateAt());
      }
    };
  }

  @Override
  public void add(final RouteRecordLog recordLog) {
    // Refuses to run while a suspending transaction is active, since this method only works with
    // blocking transactions.
    __db.assertNotSuspendingTransaction();
    // setTransactionSuccessful runs only after the insert returns; if the insert throws,
    // endTransaction in finally rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfRouteRecordLog.insert(recordLog);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<RouteRecordLog> getAll() {
    final String _sql = "SELECT * FROM route_record_log";
    // Pooled statement with zero bind arguments; it must be released after use, which the finally
    // block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is read directly instead of being copied into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are resolved once by name; a missing column throws IllegalArgumentException before
      // any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_guid");
      final int _cursorIndexOfObject = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      // Sized to the row count; an empty table yields an empty list, never null.
      final List<RouteRecordLog> _result = new ArrayList<RouteRecordLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RouteRecordLog _item;
        _item = new RouteRecordLog();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpRouteGuid;
        // A NULL column comes back as null, so a log stored without a route_guid keeps a null
        // field.
        _tmpRouteGuid = _cursor.getString(_cursorIndexOfRouteGuid);
        _item.setRouteGuid(_tmpRouteGuid);
        final String _tmpUserGuid;
        _tmpUserGuid = _cursor.getString(_cursorIndexOfUserGuid);
        _item.setUserGuid(_tmpUserGuid);
        final String _tmpObject;
        _tmpObject = _cursor.getString(_cursorIndexOfObject);
        _item.setObject(_tmpObject);
        final long _tmpCreateAt;
        _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _item.setCreateAt(_tmpCreateAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed first so the statement returns to the pool only after its results are
      // no longer read.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RouteRecordLog getLastByRouteGuid(final String routeGuid) {
    final String _sql = "SELECT * FROM route_record_log WHERE route_guid = ? ORDER BY create_at DESC LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null routeGuid binds NULL, and route_guid = NULL is never true in SQL, so the method then
    // returns null.
    if (routeGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeGuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_guid");
      final int _cursorIndexOfObject = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final RouteRecordLog _result;
      // moveToFirst is false on an empty result, which gives null; LIMIT 1 ensures at most one row
      // to map.
      if(_cursor.moveToFirst()) {
        _result = new RouteRecordLog();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpRouteGuid;
        _tmpRouteGuid = _cursor.getString(_cursorIndexOfRouteGuid);
        _result.setRouteGuid(_tmpRouteGuid);
        final String _tmpUserGuid;
        _tmpUserGuid = _cursor.getString(_cursorIndexOfUserGuid);
        _result.setUserGuid(_tmpUserGuid);
        final String _tmpObject;
        _tmpObject = _cursor.getString(_cursorIndexOfObject);
        _result.setObject(_tmpObject);
        final long _tmpCreateAt;
        _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _result.setCreateAt(_tmpCreateAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
