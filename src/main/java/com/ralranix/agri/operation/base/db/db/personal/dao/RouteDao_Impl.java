/*
 * Stores and reads route rows of the private_route table through Room. Writes go through prebuilt
 * statements held in fields: the insert and update adapters both fill their first eleven
 * placeholders with __bindEntity, and the delete statement is acquired, bound and released around
 * each call. Each write runs inside its own transaction, so a statement that throws leaves the
 * table as it was. Reads build a RoomSQLiteQuery, bind nullable text with __bindString and turn
 * rows into RouteEntity objects with __entityFromCursor, either one row through __queryOne or a
 * list. Every cursor and query is closed or released in a finally block.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the private_route table, keyed by `id`.
 */
public final class RouteDao_Impl implements RouteDao {
  /**
   * Shared by every statement and query here; each write begins and ends its own transaction on
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<RouteEntity> __insertionAdapterOfRouteEntity;

  private final EntityDeletionOrUpdateAdapter<RouteEntity> __updateAdapterOfRouteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRecordByKey;

  public RouteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRouteEntity = new EntityInsertionAdapter<RouteEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row clashing on a unique key, such as an existing id, is deleted
        // and the new row inserted instead of the insert failing.
        return "INSERT OR REPLACE INTO `private_route` (`id`,`type`,`seq`,`contractId`,`contractUid`,`landId`,`landUid`,`recordUid`,`status`,`progressInfo`,`rawData`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteEntity value) {
        __bindEntity(stmt, value);
      }
    };
    this.__updateAdapterOfRouteEntity = new EntityDeletionOrUpdateAdapter<RouteEntity>(__db) {
      @Override
      public String createQuery() {
        // Rewrites all eleven columns of the row whose id matches, so every field of the entity
        // overwrites what was stored, not only the progress; id is set to the same value it is
        // matched on.
        return "UPDATE OR REPLACE `private_route` SET `id` = ?,`type` = ?,`seq` = ?,`contractId` = ?,`contractUid` = ?,`landId` = ?,`landUid` = ?,`recordUid` = ?,`status` = ?,`progressInfo` = ?,`rawData` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteEntity value) {
        __bindEntity(stmt, value);
        // Placeholder 12 is the key of the WHERE clause.
        stmt.bindLong(12, value.getId());
      }
    };
    this.__preparedStmtOfDeleteRecordByKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Matches on recordUid, not on id, so every row sharing that record uid is removed.
        final String _query = "DELETE FROM private_route WHERE recordUid = ?";
        return _query;
      }
    };
  }

  /**
   * Binds the eleven columns in the order both statements list them.
   */
  private static void __bindEntity(SupportSQLiteStatement stmt, RouteEntity value) {
    // Moving any bind here shifts values into the wrong column of both the insert and the update,
    // since neither statement names its columns at bind time.
    stmt.bindLong(1, value.getId());
    stmt.bindLong(2, value.getType());
    stmt.bindLong(3, value.getSeq());
    stmt.bindLong(4, value.getContractId());
    // Text columns bind NULL for a null value; the numeric getters are bound directly.
    if (value.getContractUid() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getContractUid());
    }
    stmt.bindLong(6, value.getLandId());
    if (value.getLandUid() == null) {
      stmt.bindNull(7);
    } else {
      stmt.bindString(7, value.getLandUid());
    }
    if (value.getRecordUid() == null) {
      stmt.bindNull(8);
    } else {
      stmt.bindString(8, value.getRecordUid());
    }
    stmt.bindLong(9, value.getStatus());
    if (value.getProgressInfo() == null) {
      stmt.bindNull(10);
    } else {
      stmt.bindString(10, value.getProgressInfo());
    }
    if (value.getRawData() == null) {
      stmt.bindNull(11);
    } else {
      stmt.bindString(11, value.getRawData());
    }
  }

  @Override
  public long insert(final RouteEntity entity) {
    // Room refuses blocking DAO calls made within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the row id SQLite reports for the inserted row; if the insert throws,
      // setTransactionSuccessful is skipped and endTransaction rolls back.
      long _result = __insertionAdapterOfRouteEntity.insertAndReturnId(entity);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int updateProgress(final RouteEntity entity) {
    __db.assertNotSuspendingTransaction();
    int _total = 0;
    __db.beginTransaction();
    try {
      // handle returns the number of rows the UPDATE changed: 1 when a row with the entity's id
      // exists, 0 when none does, and in that case nothing is inserted.
      _total += __updateAdapterOfRouteEntity.handle(entity);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecordByKey(final String guid) {
    __db.assertNotSuspendingTransaction();
    // The compiled DELETE is shared: it is bound before the transaction starts and released in the
    // finally block, so the next call can reuse it even after a failure.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRecordByKey.acquire();
    int _argIndex = 1;
    // recordUid = NULL is never true in SQL, so a null guid deletes nothing.
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRecordByKey.release(_stmt);
    }
  }

  @Override
  public int getMaxId(final String contractUId, final String landUId) {
    // Counts the rows matching both the contract and the land uid rather than taking a maximum:
    // for three matching routes with ids 7, 9 and 40 the result is 3.
    final String _sql = "SELECT count(id) FROM private_route WHERE contractUid = ? AND landUid = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    __bindString(_statement, 1, contractUId);
    __bindString(_statement, 2, landUId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY returns exactly one row, holding 0 when nothing matches; the
      // else branch also yields 0.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public RouteEntity getLastRouteOfLand(final String landGuid) {
    // Sorting by id descending with LIMIT 1 gives the land's route with the largest id, or null
    // through __queryOne when the land has none.
    final String _sql = "SELECT * FROM private_route WHERE landUid = ? ORDER BY id DESC  LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, 1, landGuid);
    return __queryOne(_statement);
  }

  @Override
  public RouteEntity query(final long routeId) {
    // At most one row can have a given id; the result is null when none has it.
    final String _sql = "SELECT * FROM private_route WHERE id = ?  ORDER BY id desc LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, routeId);
    return __queryOne(_statement);
  }

  @Override
  public RouteEntity query(final String recordUid) {
    // There is no ORDER BY, so if several rows share the record uid, SQLite does not define which
    // one __queryOne returns.
    final String _sql = "SELECT * FROM private_route WHERE recordUid = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    __bindString(_statement, 1, recordUid);
    return __queryOne(_statement);
  }

  @Override
  public List<RouteEntity> queryList(final String contractUId, final String landUId) {
    // Largest id first; nothing matching gives an empty list, not null.
    final String _sql = "SELECT * FROM private_route WHERE contractUid = ? AND landUid = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    __bindString(_statement, 1, contractUId);
    __bindString(_statement, 2, landUId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // getCount sizes the list to the number of rows up front.
      final List<RouteEntity> _result = new ArrayList<RouteEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityFromCursor(_cursor));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static void __bindString(RoomSQLiteQuery _statement, int _argIndex, String value) {
    // A null argument binds NULL, which matches no row.
    if (value == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, value);
    }
  }

  /**
   * Runs the query and reads its first row, or returns null when there is none.
   */
  private RouteEntity __queryOne(RoomSQLiteQuery _statement) {
    // Used by all three single-row lookups. The statement must already be bound, and it is
    // released here with the cursor, so callers must not use it afterwards.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final RouteEntity _result;
      if (_cursor.moveToFirst()) {
        _result = __entityFromCursor(_cursor);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private RouteEntity __entityFromCursor(Cursor _cursor) {
    // Columns are found by name on each call, so any SELECT * column order works, and a missing
    // column throws IllegalArgumentException. queryList calls this once per row, repeating the
    // lookups.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
    final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contractId");
    final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contractUid");
    final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "landId");
    final int _cursorIndexOfLandUid = CursorUtil.getColumnIndexOrThrow(_cursor, "landUid");
    final int _cursorIndexOfRecordUid = CursorUtil.getColumnIndexOrThrow(_cursor, "recordUid");
    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
    final int _cursorIndexOfProgressInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "progressInfo");
    final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
    final RouteEntity _item = new RouteEntity();
    _item.setId(_cursor.getLong(_cursorIndexOfId));
    // type, seq and status are read as int, contractId and landId as long, matching the setters.
    _item.setType(_cursor.getInt(_cursorIndexOfType));
    _item.setSeq(_cursor.getInt(_cursorIndexOfSeq));
    _item.setContractId(_cursor.getLong(_cursorIndexOfContractId));
    _item.setContractUid(_cursor.getString(_cursorIndexOfContractUid));
    _item.setLandId(_cursor.getLong(_cursorIndexOfLandId));
    _item.setLandUid(_cursor.getString(_cursorIndexOfLandUid));
    _item.setRecordUid(_cursor.getString(_cursorIndexOfRecordUid));
    _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
    _item.setProgressInfo(_cursor.getString(_cursorIndexOfProgressInfo));
    final String _tmpRawData;
    if (_cursor.isNull(_cursorIndexOfRawData)) {
      _tmpRawData = null;
    } else {
      _tmpRawData = _cursor.getString(_cursorIndexOfRawData);
    }
    _item.setRawData(_tmpRawData);
    return _item;
  }
}
