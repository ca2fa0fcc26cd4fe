/*
 * Implements ProfileDao on Room as a key/value store: insertOrReplace writes one value under an
 * (object, object_id, key) triple, delete and deleteAll run shared statements, and the two query
 * methods read either every key of one object or one key's row. Each write runs in its own
 * transaction that is rolled back if the statement throws, and every method first asserts that it
 * is not inside a suspending transaction.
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

import com.ralranix.agri.operation.base.db.db.personal.entity.ProfileEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO for the private_profile key/value table, keyed by (`object`, `object_id`, `key`).
 */
public final class ProfileDao_Impl implements ProfileDao {
  private final RoomDatabase __db;

  /**
   * Binds object, object_id, key and value to placeholders 1 to 4 in that order, with NULL for
   * null fields.
   */
  private final EntityInsertionAdapter<ProfileEntity> __insertionAdapterOfProfileEntity;

  /**
   * Compiled once; acquire hands it out and release gives it back for the next call.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public ProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfileEntity = new EntityInsertionAdapter<ProfileEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE: a row whose key triple is already stored is removed and the new one
        // inserted, so saving a key twice keeps only the last value.
        return "INSERT OR REPLACE INTO `private_profile` (`object`,`object_id`,`key`,`value`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ProfileEntity value) {
        if (value.getObject() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getObject());
        }
        if (value.getObjectId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getObjectId());
        }
        if (value.getKey() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getKey());
        }
        if (value.getValue() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getValue());
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM private_profile WHERE `object` = ? AND object_id = ? AND `key` = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM private_profile";
        return _query;
      }
    };
  }

  @Override
  public long insertOrReplace(final ProfileEntity profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The returned value is the SQLite row id of the written row; it is handed back only after
      // the commit is marked.
      long _result = __insertionAdapterOfProfileEntity.insertAndReturnId(profile);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final String objectName, final String objectId, final String key) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null object or object_id binds NULL as well, which matches no row in the same way.
    if (objectName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, objectName);
    }
    _argIndex = 2;
    if (objectId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, objectId);
    }
    _argIndex = 3;
    // A null key binds NULL, and `key` = NULL matches no row.
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    __db.beginTransaction();
    try {
      // The count of removed rows is returned; with the triple as the key it is 0 or 1.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Released in finally, so the shared statement is reusable even after a failed delete.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Empties the table in one transaction; no row count is returned.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<ProfileEntity> query(final String objectName, final String objectId) {
    // Matches every key stored for one object and object_id; the trailing space in the SQL has no
    // effect.
    final String _sql = "SELECT * FROM private_profile WHERE `object` = ? AND object_id = ? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (objectName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectName);
    }
    _argIndex = 2;
    if (objectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Rows come in the order SQLite returns them, as there is no ORDER BY; no match gives an
      // empty list.
      final List<ProfileEntity> _result = new ArrayList<ProfileEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(__entityFromCursor(_cursor));
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when a row fails to map.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ProfileEntity query(final String objectName, final String objectId, final String key) {
    // LIMIT 1 stops at the first match, so even without a unique triple the result is a single
    // row.
    final String _sql = "SELECT * FROM private_profile WHERE `object` = ? AND object_id = ? AND `key` = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (objectName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectName);
    }
    _argIndex = 2;
    if (objectId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, objectId);
    }
    _argIndex = 3;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ProfileEntity _result;
      // No match returns null rather than throwing.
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
   * Reads the four columns by name into a ProfileEntity; a missing column throws, and a NULL
   * column reads as a null String.
   */
  private ProfileEntity __entityFromCursor(Cursor _cursor) {
    final int _cursorIndexOfObject = CursorUtil.getColumnIndexOrThrow(_cursor, "object");
    final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "object_id");
    final int _cursorIndexOfKey = CursorUtil.getColumnIndexOrThrow(_cursor, "key");
    final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
    final String _tmpObject;
    _tmpObject = _cursor.getString(_cursorIndexOfObject);
    final String _tmpObjectId;
    _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
    final String _tmpKey;
    _tmpKey = _cursor.getString(_cursorIndexOfKey);
    final String _tmpValue;
    _tmpValue = _cursor.getString(_cursorIndexOfValue);
    return new ProfileEntity(_tmpObject,_tmpObjectId,_tmpKey,_tmpValue);
  }
}
