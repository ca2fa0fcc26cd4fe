/*
 * Implements RoutRecordDao over a Room database for the route_record table and its
 * route_record_log children. The constructor builds reusable insert, delete and update adapters
 * plus two shared delete statements, all tied to one database handle; each write method wraps one
 * of them in its own transaction, so a thrown error rolls the change back. Read methods bind their
 * arguments to a pooled query, copy each cursor row column by column into a RouteRecord, then
 * close the cursor and release the query. The one-to-many read loads a record inside a
 * transaction, collects its route_guid keys and fills their log lists through a private batched IN
 * query.
 */
package com.ralranix.agri.operation.base.db.db.record.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.agri.operation.base.db.db.record.entity.RecordWithLogs;
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord;
import com.ralranix.agri.operation.base.db.db.record.entity.RouteRecordLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Holds no state beyond the database handle and the adapters and statements made once in the
 * constructor, so one instance serves every call. Each method runs synchronously on the caller's
 * thread and returns or throws before it ends.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RoutRecordDao_Impl implements RoutRecordDao {
  // Database on which every adapter, shared statement and transaction in this class works.
  private final RoomDatabase __db;

  // Writes a whole RouteRecord, binding all eighteen columns in the order listed in its query.
  private final EntityInsertionAdapter<RouteRecord> __insertionAdapterOfRouteRecord;

  // Deletes by the record's route_guid alone; the other fields of the passed record are ignored.
  private final EntityDeletionOrUpdateAdapter<RouteRecord> __deletionAdapterOfRouteRecord;

  // Rewrites all columns of the row whose route_guid matches the record's own.
  private final EntityDeletionOrUpdateAdapter<RouteRecord> __updateAdapterOfRouteRecord;

  // Reused statement that empties route_record, shared between calls to deleteAll.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Reused statement with one placeholder for the route_guid to delete.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByRouteGuid;

  public RoutRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Room fills the placeholders through bind below each time insert is called with a record.
    this.__insertionAdapterOfRouteRecord = new EntityInsertionAdapter<RouteRecord>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means a clash on a uniqueness constraint, such as an existing row with
        // the same primary key, deletes that row and stores this one instead of failing. Inserting
        // a record twice therefore leaves one row holding the later values.
        return "INSERT OR REPLACE INTO `route_record` (`route_guid`,`route_id`,`route_type`,`route_progress`,`route_state`,`route_seq`,`user_guid`,`uav_sn`,`land_id`,`land_guid`,`object`,`submit_record`,`submit_record_at`,`submit_logs`,`submit_logs_at`,`create_at`,`update_at`,`date_at`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteRecord value) {
        if (value.routeGuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.routeGuid);
        }
        stmt.bindLong(2, value.routeId);
        stmt.bindLong(3, value.routeType);
        stmt.bindLong(4, value.routeProgress);
        stmt.bindLong(5, value.routeState);
        stmt.bindLong(6, value.routeSeq);
        if (value.userGuid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.userGuid);
        }
        if (value.uavSn == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.uavSn);
        }
        stmt.bindLong(9, value.landId);
        if (value.landGuid == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.landGuid);
        }
        if (value.object == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.object);
        }
        final int _tmp;
        // Booleans are stored as 1 or 0; every read path below turns any non-zero value back into
        // true.
        _tmp = value.submitRecord ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.submitRecordAt);
        final int _tmp_1;
        _tmp_1 = value.submitLogs ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        stmt.bindLong(15, value.submitLogsAt);
        stmt.bindLong(16, value.createAt);
        stmt.bindLong(17, value.updateAt);
        stmt.bindLong(18, value.dateAt);
      }
    };
    this.__deletionAdapterOfRouteRecord = new EntityDeletionOrUpdateAdapter<RouteRecord>(__db) {
      @Override
      public String createQuery() {
        // A record whose routeGuid is null binds NULL, and since NULL equals nothing in SQL, no
        // row is deleted for it.
        return "DELETE FROM `route_record` WHERE `route_guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteRecord value) {
        if (value.routeGuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.routeGuid);
        }
      }
    };
    this.__updateAdapterOfRouteRecord = new EntityDeletionOrUpdateAdapter<RouteRecord>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint violation fail the statement and throw, and the surrounding
        // transaction then rolls back. A record whose key has no stored row updates nothing and
        // raises no error.
        return "UPDATE OR ABORT `route_record` SET `route_guid` = ?,`route_id` = ?,`route_type` = ?,`route_progress` = ?,`route_state` = ?,`route_seq` = ?,`user_guid` = ?,`uav_sn` = ?,`land_id` = ?,`land_guid` = ?,`object` = ?,`submit_record` = ?,`submit_record_at` = ?,`submit_logs` = ?,`submit_logs_at` = ?,`create_at` = ?,`update_at` = ?,`date_at` = ? WHERE `route_guid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RouteRecord value) {
        // Parameters 1 to 18 feed the SET list in the same order as the insert binding; parameter
        // 19 feeds the WHERE clause.
        if (value.routeGuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.routeGuid);
        }
        stmt.bindLong(2, value.routeId);
        stmt.bindLong(3, value.routeType);
        stmt.bindLong(4, value.routeProgress);
        stmt.bindLong(5, value.routeState);
        stmt.bindLong(6, value.routeSeq);
        if (value.userGuid == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.userGuid);
        }
        if (value.uavSn == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.uavSn);
        }
        stmt.bindLong(9, value.landId);
        if (value.landGuid == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.landGuid);
        }
        if (value.object == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.object);
        }
        final int _tmp;
        _tmp = value.submitRecord ? 1 : 0;
        stmt.bindLong(12, _tmp);
        stmt.bindLong(13, value.submitRecordAt);
        final int _tmp_1;
        _tmp_1 = value.submitLogs ? 1 : 0;
        stmt.bindLong(14, _tmp_1);
        stmt.bindLong(15, value.submitLogsAt);
        stmt.bindLong(16, value.createAt);
        stmt.bindLong(17, value.updateAt);
        stmt.bindLong(18, value.dateAt);
        // The WHERE key is bound from the same routeGuid as the SET value, so an update can never
        // move a row to a different key; changing a key takes a delete followed by an insert.
        if (value.routeGuid == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.routeGuid);
        }
      }
    };
    // A shared statement is compiled once; acquire hands out the cached copy when it is free, so
    // each acquire must be paired with a release.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM route_record";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByRouteGuid = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM route_record WHERE route_guid = ? ";
        return _query;
      }
    };
  }

  @Override
  public void insert(final RouteRecord routeRecord) {
    // Room check that rejects this blocking call while a coroutine-based transaction is active on
    // the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter builds its statement from createQuery, binds the record and executes it.
      __insertionAdapterOfRouteRecord.insert(routeRecord);
      // Success is marked only after the insert returns; an exception skips this line and
      // endTransaction in the finally block then rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final RouteRecord routeRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The number of rows removed is returned by handle but not used, so deleting a record with
      // no stored row passes silently.
      __deletionAdapterOfRouteRecord.handle(routeRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<RouteRecord> routeRecords) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Every record in the list is deleted within this one transaction, so a failure part way
      // through also undoes the deletes already made; an empty list executes nothing and commits.
      __deletionAdapterOfRouteRecord.handleMultiple(routeRecords);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final RouteRecord routeRecord) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE OR ABORT statement; a constraint failure throws out of handle before
      // success is marked, so nothing is committed.
      __updateAdapterOfRouteRecord.handle(routeRecord);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is taken before the transaction starts and given back in the finally block
    // after the transaction ends, so it is released even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Removes every row of route_record in one statement; the affected-row count is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByRouteGuid(final String routeUuid) {
    __db.assertNotSuspendingTransaction();
    // The shared statement keeps earlier bindings, so the argument is bound again on each call
    // before it runs.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByRouteGuid.acquire();
    int _argIndex = 1;
    // A null routeUuid binds NULL, which matches no row, so the call deletes nothing.
    if (routeUuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, routeUuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Hands the statement back for the next caller; leaving it out would keep later callers from
      // reusing it.
      __preparedStmtOfDeleteByRouteGuid.release(_stmt);
    }
  }

  // Loads one record together with all of its logs. The record row and the log rows are read in
  // one transaction so both reflect the same database state. A null routeUuid binds NULL and
  // matches nothing, so it yields null like an unknown key.
  @Override
  public RecordWithLogs findWithLogsByRouteGuid(final String routeUuid) {
    final String _sql = "SELECT * FROM route_record WHERE route_guid = ?";
    // Takes a pooled query sized for one argument; it goes back to the pool in the inner finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (routeUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeUuid);
    }
    __db.assertNotSuspendingTransaction();
    // The transaction spans both the main query and the log query issued from the helper, which
    // runs none of its own.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
      try {
        final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
        final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
        final int _cursorIndexOfRouteType = CursorUtil.getColumnIndexOrThrow(_cursor, "route_type");
        final int _cursorIndexOfRouteProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "route_progress");
        final int _cursorIndexOfRouteState = CursorUtil.getColumnIndexOrThrow(_cursor, "route_state");
        final int _cursorIndexOfRouteSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "route_seq");
        final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_guid");
        final int _cursorIndexOfUavSn = CursorUtil.getColumnIndexOrThrow(_cursor, "uav_sn");
        final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
        final int _cursorIndexOfLandGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "land_guid");
        final int _cursorIndexOfObject = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
        final int _cursorIndexOfSubmitRecord = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record");
        final int _cursorIndexOfSubmitRecordAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record_at");
        final int _cursorIndexOfSubmitLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs");
        final int _cursorIndexOfSubmitLogsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs_at");
        final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
        final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
        final int _cursorIndexOfDateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "date_at");
        // Maps each route_guid to the list that will receive its logs. The helper walks this map
        // by index, so keys and their lists must stay paired in it.
        final androidx.collection.ArrayMap<String, ArrayList<RouteRecordLog>> _collectionLogs = new androidx.collection.ArrayMap<String, ArrayList<RouteRecordLog>>();
        // First pass only gathers keys; a repeated key reuses its existing list, and rows with a
        // NULL route_guid get no entry.
        while(_cursor.moveToNext()) {
          if (!_cursor.isNull(_cursorIndexOfRouteGuid)) {
            final String _tmpKey = _cursor.getString(_cursorIndexOfRouteGuid);
            ArrayList<RouteRecordLog> _tmpLogsCollection = _collectionLogs.get(_tmpKey);
            if (_tmpLogsCollection == null) {
              _tmpLogsCollection = new ArrayList<RouteRecordLog>();
              _collectionLogs.put(_tmpKey, _tmpLogsCollection);
            }
          }
        }
        // Rewinds to before the first row, since the key pass left the cursor after the last one.
        _cursor.moveToPosition(-1);
        // Fills each list in the map in place; keys with no matching log keep their empty list.
        __fetchRelationshiproute_record_log(_collectionLogs);
        final RecordWithLogs _result;
        // Only the first row becomes the result; an empty cursor makes the method return null.
        if(_cursor.moveToFirst()) {
          final RouteRecord _tmpRecord;
          // The record is set to null only when every column of the row is NULL; any non-NULL
          // column leads to a full RouteRecord being built.
          if (_cursor.isNull(_cursorIndexOfRouteGuid) && _cursor.isNull(_cursorIndexOfRouteId) && _cursor.isNull(_cursorIndexOfRouteType) && _cursor.isNull(_cursorIndexOfRouteProgress) && _cursor.isNull(_cursorIndexOfRouteState) && _cursor.isNull(_cursorIndexOfRouteSeq) && _cursor.isNull(_cursorIndexOfUserGuid) && _cursor.isNull(_cursorIndexOfUavSn) && _cursor.isNull(_cursorIndexOfLandId) && _cursor.isNull(_cursorIndexOfLandGuid) && _cursor.isNull(_cursorIndexOfObject) && _cursor.isNull(_cursorIndexOfSubmitRecord) && _cursor.isNull(_cursorIndexOfSubmitRecordAt) && _cursor.isNull(_cursorIndexOfSubmitLogs) && _cursor.isNull(_cursorIndexOfSubmitLogsAt) && _cursor.isNull(_cursorIndexOfCreateAt) && _cursor.isNull(_cursorIndexOfUpdateAt) && _cursor.isNull(_cursorIndexOfDateAt)) {
            _tmpRecord = null;
          } else {
            _tmpRecord = new RouteRecord();
            _tmpRecord.routeGuid = _cursor.getString(_cursorIndexOfRouteGuid);
            _tmpRecord.routeId = _cursor.getLong(_cursorIndexOfRouteId);
            _tmpRecord.routeType = _cursor.getInt(_cursorIndexOfRouteType);
            _tmpRecord.routeProgress = _cursor.getInt(_cursorIndexOfRouteProgress);
            _tmpRecord.routeState = _cursor.getInt(_cursorIndexOfRouteState);
            _tmpRecord.routeSeq = _cursor.getInt(_cursorIndexOfRouteSeq);
            _tmpRecord.userGuid = _cursor.getString(_cursorIndexOfUserGuid);
            _tmpRecord.uavSn = _cursor.getString(_cursorIndexOfUavSn);
            _tmpRecord.landId = _cursor.getLong(_cursorIndexOfLandId);
            _tmpRecord.landGuid = _cursor.getString(_cursorIndexOfLandGuid);
            _tmpRecord.object = _cursor.getString(_cursorIndexOfObject);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfSubmitRecord);
            _tmpRecord.submitRecord = _tmp != 0;
            _tmpRecord.submitRecordAt = _cursor.getLong(_cursorIndexOfSubmitRecordAt);
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfSubmitLogs);
            _tmpRecord.submitLogs = _tmp_1 != 0;
            _tmpRecord.submitLogsAt = _cursor.getLong(_cursorIndexOfSubmitLogsAt);
            _tmpRecord.createAt = _cursor.getLong(_cursorIndexOfCreateAt);
            _tmpRecord.updateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
            _tmpRecord.dateAt = _cursor.getLong(_cursorIndexOfDateAt);
          }
          ArrayList<RouteRecordLog> _tmpLogsCollection_1 = null;
          // Logs are looked up by the same route_guid read from the row; with a NULL key nothing
          // is looked up.
          if (!_cursor.isNull(_cursorIndexOfRouteGuid)) {
            final String _tmpKey_1 = _cursor.getString(_cursorIndexOfRouteGuid);
            _tmpLogsCollection_1 = _collectionLogs.get(_tmpKey_1);
          }
          ArrayList<RouteRecordLog> _tmpLogs = _tmpLogsCollection_1;
          // A missing list becomes an empty one, so logs is never null whenever a result is
          // returned.
          if(_tmpLogs == null) {
            _tmpLogs = new ArrayList<RouteRecordLog>();
          }
          _result = new RecordWithLogs();
          _result.record=_tmpRecord;
          _result.logs=_tmpLogs;
        } else {
          _result = null;
        }
        // Marked successful because the reads finished; nothing was written, so the commit only
        // closes the transaction.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // The cursor is closed before the query object goes back to the pool that acquire drew it
        // from.
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first row whose route_guid equals the argument, or null when none does. No
  // transaction is opened because only one query runs. A null argument binds NULL, matches
  // nothing, and returns null.
  @Override
  public RouteRecord findByRouteGuid(final String routeUuid) {
    final String _sql = "SELECT * FROM route_record WHERE route_guid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (routeUuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeUuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfRouteType = CursorUtil.getColumnIndexOrThrow(_cursor, "route_type");
      final int _cursorIndexOfRouteProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "route_progress");
      final int _cursorIndexOfRouteState = CursorUtil.getColumnIndexOrThrow(_cursor, "route_state");
      final int _cursorIndexOfRouteSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "route_seq");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_guid");
      final int _cursorIndexOfUavSn = CursorUtil.getColumnIndexOrThrow(_cursor, "uav_sn");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfLandGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "land_guid");
      final int _cursorIndexOfObject = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
      final int _cursorIndexOfSubmitRecord = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record");
      final int _cursorIndexOfSubmitRecordAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record_at");
      final int _cursorIndexOfSubmitLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs");
      final int _cursorIndexOfSubmitLogsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs_at");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfDateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "date_at");
      final RouteRecord _result;
      // Only the first row is read; any further rows with the same key would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new RouteRecord();
        _result.routeGuid = _cursor.getString(_cursorIndexOfRouteGuid);
        _result.routeId = _cursor.getLong(_cursorIndexOfRouteId);
        _result.routeType = _cursor.getInt(_cursorIndexOfRouteType);
        _result.routeProgress = _cursor.getInt(_cursorIndexOfRouteProgress);
        _result.routeState = _cursor.getInt(_cursorIndexOfRouteState);
        _result.routeSeq = _cursor.getInt(_cursorIndexOfRouteSeq);
        _result.userGuid = _cursor.getString(_cursorIndexOfUserGuid);
        _result.uavSn = _cursor.getString(_cursorIndexOfUavSn);
        _result.landId = _cursor.getLong(_cursorIndexOfLandId);
        _result.landGuid = _cursor.getString(_cursorIndexOfLandGuid);
        _result.object = _cursor.getString(_cursorIndexOfObject);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSubmitRecord);
        _result.submitRecord = _tmp != 0;
        _result.submitRecordAt = _cursor.getLong(_cursorIndexOfSubmitRecordAt);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSubmitLogs);
        _result.submitLogs = _tmp_1 != 0;
        _result.submitLogsAt = _cursor.getLong(_cursorIndexOfSubmitLogsAt);
        _result.createAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _result.updateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
        _result.dateAt = _cursor.getLong(_cursorIndexOfDateAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every row whose date_at equals the argument exactly, newest create_at first; rows with
  // equal create_at are ordered by land_id ascending. With no match the list is empty, never null.
  @Override
  public List<RouteRecord> findByDate(final long dateAt) {
    final String _sql = "SELECT * FROM route_record WHERE date_at = ? ORDER BY create_at DESC, land_id ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dateAt);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfRouteType = CursorUtil.getColumnIndexOrThrow(_cursor, "route_type");
      final int _cursorIndexOfRouteProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "route_progress");
      final int _cursorIndexOfRouteState = CursorUtil.getColumnIndexOrThrow(_cursor, "route_state");
      final int _cursorIndexOfRouteSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "route_seq");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_guid");
      final int _cursorIndexOfUavSn = CursorUtil.getColumnIndexOrThrow(_cursor, "uav_sn");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfLandGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "land_guid");
      final int _cursorIndexOfObject = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
      final int _cursorIndexOfSubmitRecord = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record");
      final int _cursorIndexOfSubmitRecordAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record_at");
      final int _cursorIndexOfSubmitLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs");
      final int _cursorIndexOfSubmitLogsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs_at");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfDateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "date_at");
      // The list is sized from the cursor's row count, so no growth happens while rows are copied.
      final List<RouteRecord> _result = new ArrayList<RouteRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RouteRecord _item;
        _item = new RouteRecord();
        _item.routeGuid = _cursor.getString(_cursorIndexOfRouteGuid);
        _item.routeId = _cursor.getLong(_cursorIndexOfRouteId);
        _item.routeType = _cursor.getInt(_cursorIndexOfRouteType);
        _item.routeProgress = _cursor.getInt(_cursorIndexOfRouteProgress);
        _item.routeState = _cursor.getInt(_cursorIndexOfRouteState);
        _item.routeSeq = _cursor.getInt(_cursorIndexOfRouteSeq);
        _item.userGuid = _cursor.getString(_cursorIndexOfUserGuid);
        _item.uavSn = _cursor.getString(_cursorIndexOfUavSn);
        _item.landId = _cursor.getLong(_cursorIndexOfLandId);
        _item.landGuid = _cursor.getString(_cursorIndexOfLandGuid);
        _item.object = _cursor.getString(_cursorIndexOfObject);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfSubmitRecord);
        _item.submitRecord = _tmp != 0;
        _item.submitRecordAt = _cursor.getLong(_cursorIndexOfSubmitRecordAt);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSubmitLogs);
        _item.submitLogs = _tmp_1 != 0;
        _item.submitLogsAt = _cursor.getLong(_cursorIndexOfSubmitLogsAt);
        _item.createAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _item.updateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
        _item.dateAt = _cursor.getLong(_cursorIndexOfDateAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Like findByDate but also requires submit_logs to equal the given flag: true binds 1, false
  // binds 0. A null flag binds NULL, which equals no value, so the result is an empty list.
  @Override
  public List<RouteRecord> findSubmitByDate(final long dateAt, final Boolean submitLogs) {
    final String _sql = "SELECT * FROM route_record WHERE date_at = ? and submit_logs = ? ORDER BY create_at DESC ,land_id ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dateAt);
    _argIndex = 2;
    final Integer _tmp;
    // Converts the nullable Boolean to the stored 1/0 form while keeping null as null, so the next
    // step can bind NULL for it.
    _tmp = submitLogs == null ? null : (submitLogs ? 1 : 0);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfRouteType = CursorUtil.getColumnIndexOrThrow(_cursor, "route_type");
      final int _cursorIndexOfRouteProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "route_progress");
      final int _cursorIndexOfRouteState = CursorUtil.getColumnIndexOrThrow(_cursor, "route_state");
      final int _cursorIndexOfRouteSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "route_seq");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_guid");
      final int _cursorIndexOfUavSn = CursorUtil.getColumnIndexOrThrow(_cursor, "uav_sn");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfLandGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "land_guid");
      final int _cursorIndexOfObject = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
      final int _cursorIndexOfSubmitRecord = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record");
      final int _cursorIndexOfSubmitRecordAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record_at");
      final int _cursorIndexOfSubmitLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs");
      final int _cursorIndexOfSubmitLogsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs_at");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfDateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "date_at");
      final List<RouteRecord> _result = new ArrayList<RouteRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RouteRecord _item;
        _item = new RouteRecord();
        _item.routeGuid = _cursor.getString(_cursorIndexOfRouteGuid);
        _item.routeId = _cursor.getLong(_cursorIndexOfRouteId);
        _item.routeType = _cursor.getInt(_cursorIndexOfRouteType);
        _item.routeProgress = _cursor.getInt(_cursorIndexOfRouteProgress);
        _item.routeState = _cursor.getInt(_cursorIndexOfRouteState);
        _item.routeSeq = _cursor.getInt(_cursorIndexOfRouteSeq);
        _item.userGuid = _cursor.getString(_cursorIndexOfUserGuid);
        _item.uavSn = _cursor.getString(_cursorIndexOfUavSn);
        _item.landId = _cursor.getLong(_cursorIndexOfLandId);
        _item.landGuid = _cursor.getString(_cursorIndexOfLandGuid);
        _item.object = _cursor.getString(_cursorIndexOfObject);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfSubmitRecord);
        _item.submitRecord = _tmp_1 != 0;
        _item.submitRecordAt = _cursor.getLong(_cursorIndexOfSubmitRecordAt);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSubmitLogs);
        _item.submitLogs = _tmp_2 != 0;
        _item.submitLogsAt = _cursor.getLong(_cursorIndexOfSubmitLogsAt);
        _item.createAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _item.updateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
        _item.dateAt = _cursor.getLong(_cursorIndexOfDateAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows whose submit_logs equals the argument: true counts rows stored as 1, false counts
  // rows stored as 0, and null matches none and gives 0.
  @Override
  public int getUnSubmitCount(final Boolean submitLogs) {
    final String _sql = "SELECT count(*) FROM route_record WHERE  submit_logs = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final Integer _tmp;
    _tmp = submitLogs == null ? null : (submitLogs ? 1 : 0);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) returns exactly one row, so the else branch is a fallback that reports zero.
      if(_cursor.moveToFirst()) {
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

  // Returns rows where either flag matches, newest create_at first. For example, calling it with
  // false and false returns every row in which submit_record is 0 or submit_logs is 0, that is
  // every row not marked 1 on both flags. Only a row matching neither flag is left out.
  @Override
  public List<RouteRecord> getRecords(final boolean submitRecord, final boolean submitLogs) {
    final String _sql = "SELECT * from route_record WHERE submit_record = ? OR submit_logs = ? ORDER BY create_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    final int _tmp;
    // Booleans are bound in their stored 1/0 form so they compare equal to the column values.
    _tmp = submitRecord ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1;
    _tmp_1 = submitLogs ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfRouteType = CursorUtil.getColumnIndexOrThrow(_cursor, "route_type");
      final int _cursorIndexOfRouteProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "route_progress");
      final int _cursorIndexOfRouteState = CursorUtil.getColumnIndexOrThrow(_cursor, "route_state");
      final int _cursorIndexOfRouteSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "route_seq");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_guid");
      final int _cursorIndexOfUavSn = CursorUtil.getColumnIndexOrThrow(_cursor, "uav_sn");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfLandGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "land_guid");
      final int _cursorIndexOfObject = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
      final int _cursorIndexOfSubmitRecord = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record");
      final int _cursorIndexOfSubmitRecordAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record_at");
      final int _cursorIndexOfSubmitLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs");
      final int _cursorIndexOfSubmitLogsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs_at");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfDateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "date_at");
      final List<RouteRecord> _result = new ArrayList<RouteRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RouteRecord _item;
        _item = new RouteRecord();
        _item.routeGuid = _cursor.getString(_cursorIndexOfRouteGuid);
        _item.routeId = _cursor.getLong(_cursorIndexOfRouteId);
        _item.routeType = _cursor.getInt(_cursorIndexOfRouteType);
        _item.routeProgress = _cursor.getInt(_cursorIndexOfRouteProgress);
        _item.routeState = _cursor.getInt(_cursorIndexOfRouteState);
        _item.routeSeq = _cursor.getInt(_cursorIndexOfRouteSeq);
        _item.userGuid = _cursor.getString(_cursorIndexOfUserGuid);
        _item.uavSn = _cursor.getString(_cursorIndexOfUavSn);
        _item.landId = _cursor.getLong(_cursorIndexOfLandId);
        _item.landGuid = _cursor.getString(_cursorIndexOfLandGuid);
        _item.object = _cursor.getString(_cursorIndexOfObject);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSubmitRecord);
        _item.submitRecord = _tmp_2 != 0;
        _item.submitRecordAt = _cursor.getLong(_cursorIndexOfSubmitRecordAt);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSubmitLogs);
        _item.submitLogs = _tmp_3 != 0;
        _item.submitLogsAt = _cursor.getLong(_cursorIndexOfSubmitLogsAt);
        _item.createAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _item.updateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
        _item.dateAt = _cursor.getLong(_cursorIndexOfDateAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns at most ten rows, newest create_at first, where either flag matches and route_state
  // differs from the given state. For example, passing false, false and a state value returns up
  // to ten rows that have a flag at 0, skipping those already in that state.
  @Override
  public List<RouteRecord> getNoSubmitRecords(final boolean submitRecord, final boolean submitLogs,
      final int routeState) {
    final String _sql = "SELECT * FROM route_record WHERE ((submit_record = ? OR submit_logs = ?) AND route_state <> ?) ORDER BY create_at DESC LIMIT 10";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    final int _tmp;
    _tmp = submitRecord ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    final int _tmp_1;
    _tmp_1 = submitLogs ? 1 : 0;
    _statement.bindLong(_argIndex, _tmp_1);
    _argIndex = 3;
    // Bound as a number; a row whose route_state equals it is excluded by the <> test.
    _statement.bindLong(_argIndex, routeState);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
      final int _cursorIndexOfRouteId = CursorUtil.getColumnIndexOrThrow(_cursor, "route_id");
      final int _cursorIndexOfRouteType = CursorUtil.getColumnIndexOrThrow(_cursor, "route_type");
      final int _cursorIndexOfRouteProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "route_progress");
      final int _cursorIndexOfRouteState = CursorUtil.getColumnIndexOrThrow(_cursor, "route_state");
      final int _cursorIndexOfRouteSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "route_seq");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_guid");
      final int _cursorIndexOfUavSn = CursorUtil.getColumnIndexOrThrow(_cursor, "uav_sn");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfLandGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "land_guid");
      final int _cursorIndexOfObject = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
      final int _cursorIndexOfSubmitRecord = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record");
      final int _cursorIndexOfSubmitRecordAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_record_at");
      final int _cursorIndexOfSubmitLogs = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs");
      final int _cursorIndexOfSubmitLogsAt = CursorUtil.getColumnIndexOrThrow(_cursor, "submit_logs_at");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfDateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "date_at");
      final List<RouteRecord> _result = new ArrayList<RouteRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final RouteRecord _item;
        _item = new RouteRecord();
        _item.routeGuid = _cursor.getString(_cursorIndexOfRouteGuid);
        _item.routeId = _cursor.getLong(_cursorIndexOfRouteId);
        _item.routeType = _cursor.getInt(_cursorIndexOfRouteType);
        _item.routeProgress = _cursor.getInt(_cursorIndexOfRouteProgress);
        _item.routeState = _cursor.getInt(_cursorIndexOfRouteState);
        _item.routeSeq = _cursor.getInt(_cursorIndexOfRouteSeq);
        _item.userGuid = _cursor.getString(_cursorIndexOfUserGuid);
        _item.uavSn = _cursor.getString(_cursorIndexOfUavSn);
        _item.landId = _cursor.getLong(_cursorIndexOfLandId);
        _item.landGuid = _cursor.getString(_cursorIndexOfLandGuid);
        _item.object = _cursor.getString(_cursorIndexOfObject);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfSubmitRecord);
        _item.submitRecord = _tmp_2 != 0;
        _item.submitRecordAt = _cursor.getLong(_cursorIndexOfSubmitRecordAt);
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfSubmitLogs);
        _item.submitLogs = _tmp_3 != 0;
        _item.submitLogsAt = _cursor.getLong(_cursorIndexOfSubmitLogsAt);
        _item.createAt = _cursor.getLong(_cursorIndexOfCreateAt);
        _item.updateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
        _item.dateAt = _cursor.getLong(_cursorIndexOfDateAt);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Lists the distinct date_at values lying between two date strings, both bounds inclusive.
  // SQLite strftime turns each string into epoch seconds, and the utc modifier treats the string
  // as local time and shifts it to UTC first. A null or unparseable bound makes strftime return
  // NULL, every comparison fails, and the list comes back empty.
  @Override
  public List<Long> getDateGroup(final String startDate, final String endDate) {
    // GROUP BY collapses repeated date_at values, so each date appears once however many rows
    // share it.
    final String _sql = "SELECT date_at AS 'timestamp' FROM route_record WHERE date_at >= strftime('%s',?, 'utc') AND date_at <= strftime('%s',?, 'utc') GROUP BY date_at";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (startDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, startDate);
    }
    _argIndex = 2;
    if (endDate == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, endDate);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column 0 is the aliased date_at; each value is boxed so that a NULL would be kept as null
      // instead of 0.
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Fills the caller's lists with the route_record_log rows whose route_guid is a key of the map.
  // When the map has more keys than one statement may bind, it splits them into chunks and calls
  // itself once per chunk. For a limit L and 2L + 2 keys, this makes two calls of L keys and a
  // final call of 2. It runs no transaction of its own, relying on the caller's.
  private void __fetchRelationshiproute_record_log(
      final androidx.collection.ArrayMap<String, ArrayList<RouteRecordLog>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // No keys means no query; an IN list with zero placeholders would not be valid SQL.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Too many keys for one statement, so they are passed on in chunks of at most the bind limit.
    if (_map.size() > androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT) {
      androidx.collection.ArrayMap<String, ArrayList<RouteRecordLog>> _tmpInnerMap = new androidx.collection.ArrayMap<String, ArrayList<RouteRecordLog>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // The chunk holds the same list objects as the full map, so logs added through the chunk
        // show up in the caller's map.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        // A full chunk is queried at once and replaced by a fresh one, keeping each statement
        // within the bind limit.
        if (_tmpIndex == androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT) {
          __fetchRelationshiproute_record_log(_tmpInnerMap);
          _tmpInnerMap = new androidx.collection.ArrayMap<String, ArrayList<RouteRecordLog>>(androidx.room.RoomDatabase.MAX_BIND_PARAMETER_CNT);
          _tmpIndex = 0;
        }
      }
      // Sends the final partial chunk; when the key count is an exact multiple of the limit,
      // nothing is left over and this is skipped.
      if(_tmpIndex > 0) {
        __fetchRelationshiproute_record_log(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The IN list gets one placeholder per key; with three keys the query ends in IN (?,?,?).
    _stringBuilder.append("SELECT `id`,`type`,`route_guid`,`user_guid`,`object`,`create_at` FROM `route_record_log` WHERE `route_guid` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in key-set order, one per placeholder starting at index 1, so the count bound
    // equals the count passed to acquire.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs without a transaction of its own; in findWithLogsByRouteGuid it executes inside that
    // method's transaction.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without a route_guid column no row could be matched to a list, so the lists stay as they
      // are.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "route_guid");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Each column index is looked up leniently and a missing column leaves that setter uncalled,
      // so the log keeps its default for it.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndex(_cursor, "route_guid");
      final int _cursorIndexOfUserGuid = CursorUtil.getColumnIndex(_cursor, "user_guid");
      final int _cursorIndexOfObject = CursorUtil.getColumnIndex(_cursor, "object");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndex(_cursor, "create_at");
      // Logs are appended in the order the cursor returns them; rows with a NULL route_guid are
      // skipped.
      while(_cursor.moveToNext()) {
        if (!_cursor.isNull(_itemKeyIndex)) {
          final String _tmpKey = _cursor.getString(_itemKeyIndex);
          // A key not present in this map, which can occur when only one chunk is being queried,
          // is ignored.
          final ArrayList<RouteRecordLog> _tmpRelation = _map.get(_tmpKey);
          if (_tmpRelation != null) {
            final RouteRecordLog _item_1;
            _item_1 = new RouteRecordLog();
            if (_cursorIndexOfId != -1) {
              _item_1.setId(_cursor.getLong(_cursorIndexOfId));
            }
            if (_cursorIndexOfType != -1) {
              _item_1.setType(_cursor.getInt(_cursorIndexOfType));
            }
            if (_cursorIndexOfRouteGuid != -1) {
              _item_1.setRouteGuid(_cursor.getString(_cursorIndexOfRouteGuid));
            }
            if (_cursorIndexOfUserGuid != -1) {
              _item_1.setUserGuid(_cursor.getString(_cursorIndexOfUserGuid));
            }
            if (_cursorIndexOfObject != -1) {
              _item_1.setObject(_cursor.getString(_cursorIndexOfObject));
            }
            if (_cursorIndexOfCreateAt != -1) {
              _item_1.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
            }
            _tmpRelation.add(_item_1);
          }
        }
      }
    } finally {
      // The cursor is closed in all cases, including the early return when the key column is
      // absent.
      _cursor.close();
    }
  }
}
