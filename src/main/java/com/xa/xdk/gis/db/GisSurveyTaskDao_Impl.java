/*
 * Persists survey task records in the gis_survey_task table of a Room database, mapping each
 * GisSurveyTaskData object to fifteen columns and back. The constructor builds three reusable
 * statements on the shared database: an insert that replaces conflicting rows, a delete keyed on
 * id, and a delete of every row. Each write method first asserts it is not inside a suspending
 * transaction. It then wraps its statement in a begin, set-successful and end transaction, so an
 * exception leaves nothing half written. The three read methods bind their arguments to a pooled
 * query, look up column indexes by name, and convert each cursor row with the same null-aware
 * field mapping. They close the cursor and release the query in finally blocks.
 */
package com.xa.xdk.gis.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class GisSurveyTaskDao_Impl implements GisSurveyTaskDao {
  /**
   * Database that every statement and query below runs on; the three statement holders are bound
   * to it in the constructor.
   */
  private final RoomDatabase __db;

  /**
   * Writes one or many records with INSERT OR REPLACE, so a row that collides with an existing key
   * is replaced rather than rejected.
   */
  private final EntityInsertionAdapter<GisSurveyTaskData> __insertionAdapterOfGisSurveyTaskData;

  /**
   * Matches rows by id alone; the other fields of the object passed in play no part in which row
   * is removed.
   */
  private final EntityDeletionOrUpdateAdapter<GisSurveyTaskData> __deletionAdapterOfGisSurveyTaskData;

  /**
   * One compiled statement for clearing the table, shared across calls through acquire and
   * release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Only stores the database and builds the statement holders; no SQL runs here, since each holder
   * compiles its query when it is first acquired.
   */
  public GisSurveyTaskDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfGisSurveyTaskData = new EntityInsertionAdapter<GisSurveyTaskData>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the placeholder positions that bind fills: position 1 is id and
        // position 15 is detailRawData, so adding a column means changing both lists together.
        return "INSERT OR REPLACE INTO `gis_survey_task` (`id`,`name`,`locationX`,`locationY`,`createTime`,`address`,`aerialTime`,`area`,`extent`,`projectName`,`resolution`,`type`,`typeDesc`,`dataResultType`,`detailRawData`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GisSurveyTaskData value) {
        // Nullable text fields bind NULL explicitly, because bindString rejects a null value.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Primitive fields need no null branch; the coordinates and area are bound as REAL, and
        // the times, resolution and type as INTEGER.
        stmt.bindDouble(3, value.getLocationX());
        stmt.bindDouble(4, value.getLocationY());
        stmt.bindLong(5, value.getCreateTime());
        if (value.getAddress() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAddress());
        }
        stmt.bindLong(7, value.getAerialTime());
        stmt.bindDouble(8, value.getArea());
        if (value.getExtent() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getExtent());
        }
        if (value.getProjectName() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getProjectName());
        }
        // Resolution and type are ints widened to long for binding; reading them back with getInt
        // returns them as ints again.
        stmt.bindLong(11, value.getResolution());
        stmt.bindLong(12, value.getType());
        if (value.getTypeDesc() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTypeDesc());
        }
        if (value.getDataResultType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getDataResultType());
        }
        if (value.getDetailRawData() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getDetailRawData());
        }
      }
    };
    this.__deletionAdapterOfGisSurveyTaskData = new EntityDeletionOrUpdateAdapter<GisSurveyTaskData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `gis_survey_task` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, GisSurveyTaskData value) {
        // A null id binds NULL, and since `id = NULL` is never true in SQL, such an object deletes
        // nothing.
        if (value.getId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getId());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row goes, and the statement has no arguments to bind.
        final String _query = "DELETE FROM gis_survey_task";
        return _query;
      }
    };
  }

  @Override
  public void insertOrUpdate(final GisSurveyTaskData data) {
    // Throws if called from a coroutine that holds a suspending Room transaction, where this
    // blocking call is not allowed.
    __db.assertNotSuspendingTransaction();
    // The setTransactionSuccessful call is reached only if insert returns normally, so on an
    // exception endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfGisSurveyTaskData.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertOrUpdate(final List<GisSurveyTaskData> datas) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All items share one transaction: if the third of five inserts throws, the first two are
      // rolled back as well.
      __insertionAdapterOfGisSurveyTaskData.insert(datas);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final GisSurveyTaskData data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the affected row count, which is dropped here, so deleting an id that is
      // absent is not an error.
      __deletionAdapterOfGisSurveyTaskData.handle(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released in the finally block
    // after endTransaction, so it goes back for reuse even when execution throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of removed rows is ignored; an already empty table simply removes zero rows.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public List<GisSurveyTaskData> getAll() {
    final String _sql = "SELECT * FROM gis_survey_task";
    // The query object comes from a pool sized by its argument count, zero here, and must be
    // released once the cursor is finished.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // false skips copying the cursor into memory, and null means no cancellation signal is passed.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up by name once before the loop; if a column is missing from the
      // result, this throws instead of reading the wrong data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocationX = CursorUtil.getColumnIndexOrThrow(_cursor, "locationX");
      final int _cursorIndexOfLocationY = CursorUtil.getColumnIndexOrThrow(_cursor, "locationY");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAerialTime = CursorUtil.getColumnIndexOrThrow(_cursor, "aerialTime");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfExtent = CursorUtil.getColumnIndexOrThrow(_cursor, "extent");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTypeDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "typeDesc");
      final int _cursorIndexOfDataResultType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataResultType");
      final int _cursorIndexOfDetailRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "detailRawData");
      // The list is presized from the row count; an empty table yields an empty list, never null.
      final List<GisSurveyTaskData> _result = new ArrayList<GisSurveyTaskData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GisSurveyTaskData _item;
        final String _tmpId;
        // Text columns are checked for NULL, so a missing value comes back as null rather than
        // depending on what getString returns.
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final double _tmpLocationX;
        // Numeric columns are read without a NULL check, so the entity's primitive fields have no
        // way to show a missing value.
        _tmpLocationX = _cursor.getDouble(_cursorIndexOfLocationX);
        final double _tmpLocationY;
        _tmpLocationY = _cursor.getDouble(_cursorIndexOfLocationY);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final long _tmpAerialTime;
        _tmpAerialTime = _cursor.getLong(_cursorIndexOfAerialTime);
        final double _tmpArea;
        _tmpArea = _cursor.getDouble(_cursorIndexOfArea);
        final String _tmpExtent;
        if (_cursor.isNull(_cursorIndexOfExtent)) {
          _tmpExtent = null;
        } else {
          _tmpExtent = _cursor.getString(_cursorIndexOfExtent);
        }
        final String _tmpProjectName;
        if (_cursor.isNull(_cursorIndexOfProjectName)) {
          _tmpProjectName = null;
        } else {
          _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
        }
        final int _tmpResolution;
        _tmpResolution = _cursor.getInt(_cursorIndexOfResolution);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpTypeDesc;
        if (_cursor.isNull(_cursorIndexOfTypeDesc)) {
          _tmpTypeDesc = null;
        } else {
          _tmpTypeDesc = _cursor.getString(_cursorIndexOfTypeDesc);
        }
        final String _tmpDataResultType;
        if (_cursor.isNull(_cursorIndexOfDataResultType)) {
          _tmpDataResultType = null;
        } else {
          _tmpDataResultType = _cursor.getString(_cursorIndexOfDataResultType);
        }
        final String _tmpDetailRawData;
        if (_cursor.isNull(_cursorIndexOfDetailRawData)) {
          _tmpDetailRawData = null;
        } else {
          _tmpDetailRawData = _cursor.getString(_cursorIndexOfDetailRawData);
        }
        // Arguments follow the same column order as the insert; swapping two arguments of the same
        // type would still compile but would put values into the wrong fields.
        _item = new GisSurveyTaskData(_tmpId,_tmpName,_tmpLocationX,_tmpLocationY,_tmpCreateTime,_tmpAddress,_tmpAerialTime,_tmpArea,_tmpExtent,_tmpProjectName,_tmpResolution,_tmpType,_tmpTypeDesc,_tmpDataResultType,_tmpDetailRawData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool, and both happen even if
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GisSurveyTaskData getById(final String id) {
    final String _sql = "SELECT * FROM gis_survey_task where id = ?";
    // One placeholder, so the pooled query is acquired with one argument slot.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and because `id = NULL` never matches, the method then returns null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column lookups run even when no row matches, because they depend on the result's columns,
      // not its rows.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocationX = CursorUtil.getColumnIndexOrThrow(_cursor, "locationX");
      final int _cursorIndexOfLocationY = CursorUtil.getColumnIndexOrThrow(_cursor, "locationY");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAerialTime = CursorUtil.getColumnIndexOrThrow(_cursor, "aerialTime");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfExtent = CursorUtil.getColumnIndexOrThrow(_cursor, "extent");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTypeDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "typeDesc");
      final int _cursorIndexOfDataResultType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataResultType");
      final int _cursorIndexOfDetailRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "detailRawData");
      final GisSurveyTaskData _result;
      // Only the first row is mapped, so further rows with the same id are ignored; no row at all
      // gives a null result that callers must check.
      if(_cursor.moveToFirst()) {
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final double _tmpLocationX;
        _tmpLocationX = _cursor.getDouble(_cursorIndexOfLocationX);
        final double _tmpLocationY;
        _tmpLocationY = _cursor.getDouble(_cursorIndexOfLocationY);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final long _tmpAerialTime;
        _tmpAerialTime = _cursor.getLong(_cursorIndexOfAerialTime);
        final double _tmpArea;
        _tmpArea = _cursor.getDouble(_cursorIndexOfArea);
        final String _tmpExtent;
        if (_cursor.isNull(_cursorIndexOfExtent)) {
          _tmpExtent = null;
        } else {
          _tmpExtent = _cursor.getString(_cursorIndexOfExtent);
        }
        final String _tmpProjectName;
        if (_cursor.isNull(_cursorIndexOfProjectName)) {
          _tmpProjectName = null;
        } else {
          _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
        }
        final int _tmpResolution;
        _tmpResolution = _cursor.getInt(_cursorIndexOfResolution);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpTypeDesc;
        if (_cursor.isNull(_cursorIndexOfTypeDesc)) {
          _tmpTypeDesc = null;
        } else {
          _tmpTypeDesc = _cursor.getString(_cursorIndexOfTypeDesc);
        }
        final String _tmpDataResultType;
        if (_cursor.isNull(_cursorIndexOfDataResultType)) {
          _tmpDataResultType = null;
        } else {
          _tmpDataResultType = _cursor.getString(_cursorIndexOfDataResultType);
        }
        final String _tmpDetailRawData;
        if (_cursor.isNull(_cursorIndexOfDetailRawData)) {
          _tmpDetailRawData = null;
        } else {
          _tmpDetailRawData = _cursor.getString(_cursorIndexOfDetailRawData);
        }
        _result = new GisSurveyTaskData(_tmpId,_tmpName,_tmpLocationX,_tmpLocationY,_tmpCreateTime,_tmpAddress,_tmpAerialTime,_tmpArea,_tmpExtent,_tmpProjectName,_tmpResolution,_tmpType,_tmpTypeDesc,_tmpDataResultType,_tmpDetailRawData);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GisSurveyTaskData> getByKeyWord(final String key) {
    // Each placeholder is wrapped in % wildcards, giving a substring match on id, name or address.
    // For key "park", a row named "Central Park" matches, since SQLite LIKE ignores case for ASCII
    // letters by default. A % or _ inside key also acts as a wildcard, because no ESCAPE clause is
    // given.
    final String _sql = "SELECT * FROM gis_survey_task where id LIKE '%' || ? || '%' OR name LIKE '%' || ? || '%' OR address LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    // The same key fills all three slots; they are bound one by one because each ? is its own
    // argument.
    int _argIndex = 1;
    // A null key binds NULL, which makes every LIKE test NULL, so no row matches and the result is
    // an empty list.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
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
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfLocationX = CursorUtil.getColumnIndexOrThrow(_cursor, "locationX");
      final int _cursorIndexOfLocationY = CursorUtil.getColumnIndexOrThrow(_cursor, "locationY");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAerialTime = CursorUtil.getColumnIndexOrThrow(_cursor, "aerialTime");
      final int _cursorIndexOfArea = CursorUtil.getColumnIndexOrThrow(_cursor, "area");
      final int _cursorIndexOfExtent = CursorUtil.getColumnIndexOrThrow(_cursor, "extent");
      final int _cursorIndexOfProjectName = CursorUtil.getColumnIndexOrThrow(_cursor, "projectName");
      final int _cursorIndexOfResolution = CursorUtil.getColumnIndexOrThrow(_cursor, "resolution");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfTypeDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "typeDesc");
      final int _cursorIndexOfDataResultType = CursorUtil.getColumnIndexOrThrow(_cursor, "dataResultType");
      final int _cursorIndexOfDetailRawData = CursorUtil.getColumnIndexOrThrow(_cursor, "detailRawData");
      // A row that matches more than one of the three conditions still appears once, since the OR
      // filters a single pass over the table.
      final List<GisSurveyTaskData> _result = new ArrayList<GisSurveyTaskData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final GisSurveyTaskData _item;
        final String _tmpId;
        if (_cursor.isNull(_cursorIndexOfId)) {
          _tmpId = null;
        } else {
          _tmpId = _cursor.getString(_cursorIndexOfId);
        }
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        final double _tmpLocationX;
        _tmpLocationX = _cursor.getDouble(_cursorIndexOfLocationX);
        final double _tmpLocationY;
        _tmpLocationY = _cursor.getDouble(_cursorIndexOfLocationY);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        final String _tmpAddress;
        if (_cursor.isNull(_cursorIndexOfAddress)) {
          _tmpAddress = null;
        } else {
          _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        }
        final long _tmpAerialTime;
        _tmpAerialTime = _cursor.getLong(_cursorIndexOfAerialTime);
        final double _tmpArea;
        _tmpArea = _cursor.getDouble(_cursorIndexOfArea);
        final String _tmpExtent;
        if (_cursor.isNull(_cursorIndexOfExtent)) {
          _tmpExtent = null;
        } else {
          _tmpExtent = _cursor.getString(_cursorIndexOfExtent);
        }
        final String _tmpProjectName;
        if (_cursor.isNull(_cursorIndexOfProjectName)) {
          _tmpProjectName = null;
        } else {
          _tmpProjectName = _cursor.getString(_cursorIndexOfProjectName);
        }
        final int _tmpResolution;
        _tmpResolution = _cursor.getInt(_cursorIndexOfResolution);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        final String _tmpTypeDesc;
        if (_cursor.isNull(_cursorIndexOfTypeDesc)) {
          _tmpTypeDesc = null;
        } else {
          _tmpTypeDesc = _cursor.getString(_cursorIndexOfTypeDesc);
        }
        final String _tmpDataResultType;
        if (_cursor.isNull(_cursorIndexOfDataResultType)) {
          _tmpDataResultType = null;
        } else {
          _tmpDataResultType = _cursor.getString(_cursorIndexOfDataResultType);
        }
        final String _tmpDetailRawData;
        if (_cursor.isNull(_cursorIndexOfDetailRawData)) {
          _tmpDetailRawData = null;
        } else {
          _tmpDetailRawData = _cursor.getString(_cursorIndexOfDetailRawData);
        }
        // The mapping is the same as in getAll and getById, so any change to the column set must
        // be made in all three readers.
        _item = new GisSurveyTaskData(_tmpId,_tmpName,_tmpLocationX,_tmpLocationY,_tmpCreateTime,_tmpAddress,_tmpAerialTime,_tmpArea,_tmpExtent,_tmpProjectName,_tmpResolution,_tmpType,_tmpTypeDesc,_tmpDataResultType,_tmpDetailRawData);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released in this order, whether the loop finishes or
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
