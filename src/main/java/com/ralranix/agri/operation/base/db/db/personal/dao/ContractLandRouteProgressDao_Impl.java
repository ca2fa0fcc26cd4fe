/*
 * Stores and reads route progress rows in the contract_land_route_progress table through Room,
 * keyed by land, contract and route guids. Each write (insert, deleteAll, delete) runs inside its
 * own transaction, which is rolled back if the statement throws. The two delete statements are
 * prepared once, then borrowed and handed back on every call. Reads bind their filters into a
 * pooled query and map each column by name into a ContractLandRouteProgressData. They close the
 * cursor and release the query even on failure. Every method first asserts that no suspending
 * transaction is open.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgressData;

import java.util.ArrayList;
import java.util.List;

public final class ContractLandRouteProgressDao_Impl implements ContractLandRouteProgressDao {
  /**
   * Database that every statement here runs against; it also owns the transactions begun by this
   * class.
   */
  private final RoomDatabase __db;

  /**
   * Builds and binds the INSERT OR REPLACE statement for both the single and the list insert.
   */
  private final EntityInsertionAdapter<ContractLandRouteProgressData> __insertionAdapterOfContractLandRouteProgressData;

  /**
   * Prepared once per DAO and reused, so each call must acquire it and later release it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Creates the insert adapter and both shared delete statements once, all tied to the given
   * database.
   */
  public ContractLandRouteProgressDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfContractLandRouteProgressData = new EntityInsertionAdapter<ContractLandRouteProgressData>(__db) {
      @Override
      public String createQuery() {
        // nullif binds NULL when the entity id is 0. OR REPLACE makes a row that clashes on a
        // unique key get replaced instead of failing the insert.
        return "INSERT OR REPLACE INTO `contract_land_route_progress` (`id`,`contract_guid`,`land_guid`,`land_type`,`land_revision`,`route_guid`,`user_id`,`device_id`,`start_time`,`update_time`,`progress`,`reset`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractLandRouteProgressData value) {
        // Placeholders are bound by position, so this order must follow the column list in
        // createQuery, from id at 1 to reset at 12.
        stmt.bindLong(1, value.getId());
        // Android's bindString throws IllegalArgumentException on null, so null string fields must
        // go through bindNull and be stored as SQL NULL.
        if (value.getContract_guid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContract_guid());
        }
        if (value.getLand_guid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLand_guid());
        }
        // Numeric fields are primitives, so they are always bound as integers with no null case.
        stmt.bindLong(4, value.getLand_type());
        stmt.bindLong(5, value.getLand_revision());
        if (value.getRoute_guid() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRoute_guid());
        }
        if (value.getUser_id() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getUser_id());
        }
        if (value.getDevice_id() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDevice_id());
        }
        stmt.bindLong(9, value.getStart_time());
        stmt.bindLong(10, value.getUpdate_time());
        if (value.getProgress() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getProgress());
        }
        stmt.bindLong(12, value.getReset());
      }
    };
    // Removes every row in the table, with no filter and no bound arguments.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contract_land_route_progress";
        return _query;
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Argument 1 is land_guid and argument 2 is contract_guid, the reverse of the parameter
        // order of delete.
        final String _query = "DELETE FROM contract_land_route_progress WHERE land_guid =? AND contract_guid =?";
        return _query;
      }
    };
  }

  /**
   * Inserts one row in its own transaction. If the adapter throws, setTransactionSuccessful is
   * skipped and endTransaction rolls the write back.
   */
  @Override
  public void insert(final ContractLandRouteProgressData data) {
    // Throws before any transaction is begun if a suspending transaction is already open.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContractLandRouteProgressData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts all rows in one transaction, so a failure on any element rolls back the whole list; an
   * empty list commits nothing.
   */
  @Override
  public void insert(final List<ContractLandRouteProgressData> datas) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfContractLandRouteProgressData.insert(datas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Acquires the shared statement before the transaction opens and returns it in finally after
   * endTransaction, so it is handed back even when the delete throws.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * In SQL, '= NULL' never matches, so a null guid deletes nothing rather than deleting rows whose
   * guid is null.
   */
  @Override
  public void delete(final String contractGuid, final String landGuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // Binding follows the SQL placeholder order, so landGuid goes to slot 1 even though
    // contractGuid is the first parameter.
    int _argIndex = 1;
    if (landGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, landGuid);
    }
    _argIndex = 2;
    if (contractGuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, contractGuid);
    }
    // Arguments are bound before the transaction opens; only the delete and the commit happen
    // inside it.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Matches all three guids exactly. A null argument binds NULL, which '=' never matches, so the
   * result is then null.
   */
  @Override
  public ContractLandRouteProgressData query(final String landGuid, final String contractGuid,
      final String routeGuid) {
    final String _sql = "SELECT * FROM contract_land_route_progress  WHERE land_guid = ? AND contract_guid = ?  AND route_guid = ? ORDER BY update_time DESC LIMIT 1";
    // Borrows a pooled query sized for 3 arguments, which the finally block must release after the
    // cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (landGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, landGuid);
    }
    _argIndex = 2;
    if (contractGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractGuid);
    }
    _argIndex = 3;
    if (routeGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, routeGuid);
    }
    // The assertion runs after binding but before any database access, so a call made inside a
    // suspending transaction throws without opening a cursor.
    __db.assertNotSuspendingTransaction();
    // Opens the result cursor with no cancellation signal; it stays open until the finally block
    // closes it.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read. A missing column
      // throws instead of letting a field be read from the wrong position.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContractGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_guid");
      final int _cursorIndexOfLandGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "land_guid");
      final int _cursorIndexOfLandType = CursorUtil.getColumnIndexOrThrow(_cursor, "land_type");
      final int _cursorIndexOfLandRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "land_revision");
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfReset = CursorUtil.getColumnIndexOrThrow(_cursor, "reset");
      final ContractLandRouteProgressData _result;
      // The latest row by update_time is read. No match returns null.
      if (_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpContract_guid;
        _tmpContract_guid = _cursor.getString(_cursorIndexOfContractGuid);
        final String _tmpLand_guid;
        _tmpLand_guid = _cursor.getString(_cursorIndexOfLandGuid);
        final int _tmpLand_type;
        _tmpLand_type = _cursor.getInt(_cursorIndexOfLandType);
        final long _tmpLand_revision;
        _tmpLand_revision = _cursor.getLong(_cursorIndexOfLandRevision);
        final String _tmpRoute_guid;
        _tmpRoute_guid = _cursor.getString(_cursorIndexOfRouteGuid);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpDevice_id;
        _tmpDevice_id = _cursor.getString(_cursorIndexOfDeviceId);
        final long _tmpStart_time;
        _tmpStart_time = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        final String _tmpProgress;
        _tmpProgress = _cursor.getString(_cursorIndexOfProgress);
        final int _tmpReset;
        _tmpReset = _cursor.getInt(_cursorIndexOfReset);
        _result = new ContractLandRouteProgressData(_tmpId,_tmpContract_guid,_tmpLand_guid,_tmpLand_type,_tmpLand_revision,_tmpRoute_guid,_tmpUser_id,_tmpDevice_id,_tmpStart_time,_tmpUpdate_time,_tmpProgress,_tmpReset);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the pooled query is released, on both the return path and the
      // exception path.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows with reset 0 for this land, contract and land revision whose start_time lies less
   * than second units before currentSecond.
   */
  @Override
  public List<ContractLandRouteProgressData> queryNearly(final String landGuid,
      final String contractGuid, final long landRevision, final long currentSecond,
      final long second) {
    // (start_time + ?) > ? keeps rows started within the window. With start_time 1000 and second
    // 600, a row passes at currentSecond 1500 (1600 > 1500) but not at 1700. At 1600 the two sides
    // are equal and the row is excluded.
    final String _sql = "SELECT * FROM contract_land_route_progress WHERE land_guid = ? AND contract_guid = ? AND (start_time + ?) > ? AND reset = 0 AND land_revision = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    // As in the other reads, a null guid binds NULL, which matches no row.
    if (landGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, landGuid);
    }
    _argIndex = 2;
    if (contractGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractGuid);
    }
    // Bind order follows the SQL rather than the parameter list: slot 3 is second, slot 4 is
    // currentSecond and slot 5 is landRevision.
    _argIndex = 3;
    _statement.bindLong(_argIndex, second);
    _argIndex = 4;
    _statement.bindLong(_argIndex, currentSecond);
    _argIndex = 5;
    _statement.bindLong(_argIndex, landRevision);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContractGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_guid");
      final int _cursorIndexOfLandGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "land_guid");
      final int _cursorIndexOfLandType = CursorUtil.getColumnIndexOrThrow(_cursor, "land_type");
      final int _cursorIndexOfLandRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "land_revision");
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfReset = CursorUtil.getColumnIndexOrThrow(_cursor, "reset");
      // Pre-sized to the row count; when no row matches, the loop never runs and an empty list is
      // returned, not null.
      final List<ContractLandRouteProgressData> _result = new ArrayList<ContractLandRouteProgressData>(_cursor.getCount());
      // moveToNext starts before the first row and visits every row once, in whatever order SQLite
      // returns, since the query has no ORDER BY.
      while(_cursor.moveToNext()) {
        final ContractLandRouteProgressData _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpContract_guid;
        _tmpContract_guid = _cursor.getString(_cursorIndexOfContractGuid);
        final String _tmpLand_guid;
        _tmpLand_guid = _cursor.getString(_cursorIndexOfLandGuid);
        final int _tmpLand_type;
        _tmpLand_type = _cursor.getInt(_cursorIndexOfLandType);
        final long _tmpLand_revision;
        _tmpLand_revision = _cursor.getLong(_cursorIndexOfLandRevision);
        final String _tmpRoute_guid;
        _tmpRoute_guid = _cursor.getString(_cursorIndexOfRouteGuid);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpDevice_id;
        _tmpDevice_id = _cursor.getString(_cursorIndexOfDeviceId);
        final long _tmpStart_time;
        _tmpStart_time = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        final String _tmpProgress;
        _tmpProgress = _cursor.getString(_cursorIndexOfProgress);
        final int _tmpReset;
        _tmpReset = _cursor.getInt(_cursorIndexOfReset);
        _item = new ContractLandRouteProgressData(_tmpId,_tmpContract_guid,_tmpLand_guid,_tmpLand_type,_tmpLand_revision,_tmpRoute_guid,_tmpUser_id,_tmpDevice_id,_tmpStart_time,_tmpUpdate_time,_tmpProgress,_tmpReset);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns rows with reset 0 whose start_time lies in [start, end], with both ends inclusive; if
   * start is greater than end, the list is empty.
   */
  @Override
  public List<ContractLandRouteProgressData> queryByTimeSpan(final String landGuid,
      final String contractGuid, final long start, final long end) {
    // Unlike query, this does not filter on route_guid or land_revision and has no ORDER BY, so
    // rows from several routes and revisions can come back in any order.
    final String _sql = "SELECT * FROM contract_land_route_progress WHERE land_guid = ? AND contract_guid = ? AND start_time >= ?  AND start_time <= ? AND reset = 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (landGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, landGuid);
    }
    _argIndex = 2;
    if (contractGuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractGuid);
    }
    // start binds the lower bound in slot 3 and end the upper bound in slot 4; swapping them
    // matches nothing unless the two are equal.
    _argIndex = 3;
    _statement.bindLong(_argIndex, start);
    _argIndex = 4;
    _statement.bindLong(_argIndex, end);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContractGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_guid");
      final int _cursorIndexOfLandGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "land_guid");
      final int _cursorIndexOfLandType = CursorUtil.getColumnIndexOrThrow(_cursor, "land_type");
      final int _cursorIndexOfLandRevision = CursorUtil.getColumnIndexOrThrow(_cursor, "land_revision");
      final int _cursorIndexOfRouteGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "route_guid");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "device_id");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfReset = CursorUtil.getColumnIndexOrThrow(_cursor, "reset");
      // Sized from getCount, which makes the cursor count its rows before the loop reads them.
      final List<ContractLandRouteProgressData> _result = new ArrayList<ContractLandRouteProgressData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final ContractLandRouteProgressData _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpContract_guid;
        _tmpContract_guid = _cursor.getString(_cursorIndexOfContractGuid);
        final String _tmpLand_guid;
        _tmpLand_guid = _cursor.getString(_cursorIndexOfLandGuid);
        final int _tmpLand_type;
        _tmpLand_type = _cursor.getInt(_cursorIndexOfLandType);
        final long _tmpLand_revision;
        _tmpLand_revision = _cursor.getLong(_cursorIndexOfLandRevision);
        final String _tmpRoute_guid;
        _tmpRoute_guid = _cursor.getString(_cursorIndexOfRouteGuid);
        final String _tmpUser_id;
        _tmpUser_id = _cursor.getString(_cursorIndexOfUserId);
        final String _tmpDevice_id;
        _tmpDevice_id = _cursor.getString(_cursorIndexOfDeviceId);
        final long _tmpStart_time;
        _tmpStart_time = _cursor.getLong(_cursorIndexOfStartTime);
        final long _tmpUpdate_time;
        _tmpUpdate_time = _cursor.getLong(_cursorIndexOfUpdateTime);
        final String _tmpProgress;
        _tmpProgress = _cursor.getString(_cursorIndexOfProgress);
        final int _tmpReset;
        _tmpReset = _cursor.getInt(_cursorIndexOfReset);
        _item = new ContractLandRouteProgressData(_tmpId,_tmpContract_guid,_tmpLand_guid,_tmpLand_type,_tmpLand_revision,_tmpRoute_guid,_tmpUser_id,_tmpDevice_id,_tmpStart_time,_tmpUpdate_time,_tmpProgress,_tmpReset);
        _result.add(_item);
      }
      // Always returns a list, empty when nothing matches; the cursor and the pooled query are
      // freed in finally after the return value is built.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
