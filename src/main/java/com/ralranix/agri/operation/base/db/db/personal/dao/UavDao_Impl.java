/*
 * Keeps the list of UAVs in the private_uav table through Room: a batch insert, a full clear, a
 * rename by serial and a read of all rows. The insert adapter and the two shared statements are
 * built once in the constructor and reused. Each write binds its arguments and runs inside a
 * transaction of its own, and the shared statements are released in a finally block. The read
 * turns every row into a UavEntity, ordered by sn.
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

import com.ralranix.agri.operation.base.db.db.personal.entity.UavEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the private_uav table, keyed by `sn`.
 */
public final class UavDao_Impl implements UavDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<UavEntity> __insertionAdapterOfUavEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfReName;

  public UavDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUavEntity = new EntityInsertionAdapter<UavEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes an entity whose sn is already stored overwrite that row instead of
        // aborting the whole batch.
        return "INSERT OR REPLACE INTO `private_uav` (`sn`,`fc_id`,`a_addr`,`name`,`lock_at`,`rawData`) VALUES (?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UavEntity value) {
        if (value.getSn() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getSn());
        }
        if (value.getFcId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFcId());
        }
        if (value.getAAddr() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getAAddr());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        // lock_at is the only numeric column and is bound directly; every text column binds NULL
        // for a null value.
        stmt.bindLong(5, value.getLockAt());
        if (value.getRawData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getRawData());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row is removed.
        final String _query = "delete From private_uav";
        return _query;
      }
    };
    this.__preparedStmtOfReName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes only the name of the row whose sn matches; a null sn matches no row and changes
        // nothing.
        final String _query = "UPDATE private_uav SET name = ? WHERE sn = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertAll(final List<UavEntity> entities) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All entities go in within one transaction, so if any insert throws, none is kept; an empty
      // list commits an empty transaction.
      __insertionAdapterOfUavEntity.insert(entities);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally, so the shared statement is returned
    // even when the delete fails.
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

  @Override
  public void reName(final String sn, final String newName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfReName.acquire();
    // The SQL names the new name first, so it takes placeholder 1 and sn placeholder 2.
    int _argIndex = 1;
    if (newName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, newName);
    }
    _argIndex = 2;
    if (sn == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, sn);
    }
    __db.beginTransaction();
    try {
      // The count of changed rows is discarded, so callers cannot tell whether the sn existed.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfReName.release(_stmt);
    }
  }

  @Override
  public List<UavEntity> getAll() {
    // Rows come back sorted by sn ascending; an empty table gives an empty list.
    final String _sql = "Select * from private_uav order by sn asc";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
      final int _cursorIndexOfFcId = CursorUtil.getColumnIndexOrThrow(_cursor, "fc_id");
      final int _cursorIndexOfAAddr = CursorUtil.getColumnIndexOrThrow(_cursor, "a_addr");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLockAt = CursorUtil.getColumnIndexOrThrow(_cursor, "lock_at");
      final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
      final List<UavEntity> _result = new ArrayList<UavEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final UavEntity _item = new UavEntity();
        _item.setSn(_cursor.getString(_cursorIndexOfSn));
        _item.setFcId(_cursor.getString(_cursorIndexOfFcId));
        _item.setAAddr(_cursor.getString(_cursorIndexOfAAddr));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setLockAt(_cursor.getInt(_cursorIndexOfLockAt));
        _item.setRawData(_cursor.getString(_cursorIndexOfRawData));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
