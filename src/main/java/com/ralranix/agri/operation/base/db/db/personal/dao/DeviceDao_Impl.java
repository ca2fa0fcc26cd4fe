/*
 * Implements DeviceDao on Room: inserts and entity deletes run through adapters, deleteById and
 * updateName through shared statements, and each write runs in its own transaction that rolls back
 * if the statement throws. Reads bind the id, run the query through DBUtil and turn each cursor
 * row into a DeviceEntity with __entityFromCursor. Every method first asserts that it is not
 * inside a suspending transaction.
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

import com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the private_device table, keyed by the BLOB `id`.
 */
public final class DeviceDao_Impl implements DeviceDao {
  private final RoomDatabase __db;

  /**
   * Binds all eight columns of an entity in the order of the INSERT's column list.
   */
  private final EntityInsertionAdapter<DeviceEntity> __insertionAdapterOfDeviceEntity;

  /**
   * Deletes by the entity's id alone; its other fields play no part.
   */
  private final EntityDeletionOrUpdateAdapter<DeviceEntity> __deletionAdapterOfDeviceEntity;

  /**
   * Shared statements are compiled once and handed out by acquire; release must follow each use so
   * the next call can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateName;

  public DeviceDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceEntity = new EntityInsertionAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT: an insert that breaks a table constraint, such as a repeated id, throws and
        // leaves the table unchanged.
        return "INSERT OR ABORT INTO `private_device` (`id`,`type`,`name`,`sn`,`address`,`rawData`,`description`,`updateAt`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        // Nullable references bind SQL NULL instead of a value; placeholder numbers follow the
        // column list, so id is 1 and updateAt is 8.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.getId());
        }
        // The int type is widened to a long, since SQLite integers bind only as long.
        stmt.bindLong(2, value.getType());
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getSn() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSn());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindBlob(5, value.getAddress());
        }
        if (value.getRawData() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindBlob(6, value.getRawData());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getDescription());
        }
        stmt.bindLong(8, value.getUpdateAt());
      }
    };
    this.__deletionAdapterOfDeviceEntity = new EntityDeletionOrUpdateAdapter<DeviceEntity>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `private_device` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceEntity value) {
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindBlob(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM private_device WHERE id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE private_device SET name = ? WHERE id = ?";
        return _query;
      }
    };
  }

  @Override
  public void add(final DeviceEntity device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDeviceEntity.insert(device);
      // Reached only when insert returns; if it throws, endTransaction in finally rolls the insert
      // back and the exception goes to the caller.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DeviceEntity device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of deleted rows, which this method drops; an entity whose id
      // matches no row deletes nothing and raises no error.
      __deletionAdapterOfDeviceEntity.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteById(final byte[] id) {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before binding and released in finally, so it goes back for reuse
    // even when the delete fails.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindBlob(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // An id with no row deletes zero rows without error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void updateName(final byte[] id, final String name) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateName.acquire();
    // The SQL names `name` first, so it takes placeholder 1 and the id placeholder 2.
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    _argIndex = 2;
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindBlob(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      // An id with no row updates nothing; the new name, null included, goes only to the matching
      // row.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateName.release(_stmt);
    }
  }

  @Override
  public List<DeviceEntity> getPairedDevice() {
    final String _sql = "SELECT * FROM private_device";
    // The query has no placeholders, so it is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // The list is sized from the cursor's row count; an empty table gives an empty list, never
      // null.
      final List<DeviceEntity> _result = new ArrayList<DeviceEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityFromCursor(_cursor));
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DeviceEntity getPairedDevice(final byte[] id) {
    // A null id binds NULL, and `id` = NULL matches no row, so the result is then null.
    final String _sql = "SELECT * FROM private_device WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindBlob(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DeviceEntity _result;
      // Only the first row is read; with no row the method returns null.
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

  /**
   * Reads the current row. Columns are looked up by name, so a missing one throws.
   */
  private DeviceEntity __entityFromCursor(Cursor _cursor) {
    // The column indexes are looked up again for every row, since this helper takes only the
    // cursor.
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
    final int _cursorIndexOfSn = CursorUtil.getColumnIndexOrThrow(_cursor, "sn");
    final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
    final int _cursorIndexOfRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "rawData");
    final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
    final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updateAt");
    final byte[] _tmpId;
    _tmpId = _cursor.getBlob(_cursorIndexOfId);
    final int _tmpType;
    _tmpType = _cursor.getInt(_cursorIndexOfType);
    final String _tmpName;
    _tmpName = _cursor.getString(_cursorIndexOfName);
    final String _tmpSn;
    _tmpSn = _cursor.getString(_cursorIndexOfSn);
    final byte[] _tmpAddress;
    _tmpAddress = _cursor.getBlob(_cursorIndexOfAddress);
    final byte[] _tmpRawData;
    _tmpRawData = _cursor.getBlob(_cursorIndexOfRawData);
    final String _tmpDescription;
    _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
    final long _tmpUpdateAt;
    _tmpUpdateAt = _cursor.getLong(_cursorIndexOfUpdateAt);
    // Values go to the DeviceEntity constructor in the same order as the INSERT's column list.
    return new DeviceEntity(_tmpId,_tmpType,_tmpName,_tmpSn,_tmpAddress,_tmpRawData,_tmpDescription,_tmpUpdateAt);
  }
}
