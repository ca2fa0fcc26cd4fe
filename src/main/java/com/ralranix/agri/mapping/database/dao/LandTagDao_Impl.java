/*
 * Reads and writes rows of the land_tag table, whose columns are id, tag and landUid, through one
 * RoomDatabase held for the object's lifetime. The constructor builds four statement adapters: two
 * inserts that differ only in conflict policy, a delete by id and an update by id. Each write
 * method runs one of them inside its own transaction. Read methods bind their arguments into a
 * pooled RoomSQLiteQuery, run it with DBUtil.query and copy each cursor row into a new
 * LandTagData, then close the cursor and release the statement in finally. One lookup consults the
 * lands table, one read pages through the whole table, and one returns LiveData that reruns when
 * land_tag changes.
 */
package com.ralranix.agri.mapping.database.dao;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.agri.mapping.database.entity.LandTagData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements LandTagDao on the `land_tag` table (Room 2.3.0 generated form).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class LandTagDao_Impl implements LandTagDao {
  // Database every statement and transaction here runs on; each write method brackets its adapter
  // call with beginTransaction and endTransaction on it.
  private final RoomDatabase __db;

  // Insert with OR IGNORE, used only by insert(LandTagData...): a row whose id already exists is
  // skipped without error, so this path never overwrites stored data.
  private final EntityInsertionAdapter<LandTagData> __insertionAdapterOfLandTagData;

  // Insert with OR REPLACE, used only by insert(List): a row with an existing id replaces the
  // stored one, so the two insert overloads behave differently on duplicate ids.
  private final EntityInsertionAdapter<LandTagData> __insertionAdapterOfLandTagData_1;

  // Deletes by id alone; the tag and landUid of the passed object play no part, and an id matching
  // no row deletes nothing.
  private final EntityDeletionOrUpdateAdapter<LandTagData> __deletionAdapterOfLandTagData;

  // Rewrites every column of the row whose id equals the object's id; OR ABORT makes a constraint
  // failure throw, which leaves the caller's transaction unmarked so it rolls back.
  private final EntityDeletionOrUpdateAdapter<LandTagData> __updateAdapterOfLandTagData;

  public LandTagDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLandTagData = new EntityInsertionAdapter<LandTagData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL for an id of 0, so a new object gets its key from the table. For
        // example, id 0 yields a fresh id, while id 7 is stored as 7 or ignored if 7 already
        // exists.
        return "INSERT OR IGNORE INTO `land_tag` (`id`,`tag`,`landUid`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LandTagData value) {
        stmt.bindLong(1, value.getId());
        // Null tag and landUid are bound as SQL NULL through bindNull, since bindString does not
        // accept null.
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        if (value.getLandUid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLandUid());
        }
      }
    };
    this.__insertionAdapterOfLandTagData_1 = new EntityInsertionAdapter<LandTagData>(__db) {
      @Override
      public String createQuery() {
        // Binding matches the OR IGNORE adapter exactly; only the conflict clause differs,
        // including the same nullif handling of id 0.
        return "INSERT OR REPLACE INTO `land_tag` (`id`,`tag`,`landUid`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LandTagData value) {
        stmt.bindLong(1, value.getId());
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        if (value.getLandUid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLandUid());
        }
      }
    };
    this.__deletionAdapterOfLandTagData = new EntityDeletionOrUpdateAdapter<LandTagData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `land_tag` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LandTagData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    this.__updateAdapterOfLandTagData = new EntityDeletionOrUpdateAdapter<LandTagData>(__db) {
      @Override
      public String createQuery() {
        // Four placeholders: the first three set the columns and the fourth selects the row.
        return "UPDATE OR ABORT `land_tag` SET `id` = ?,`tag` = ?,`landUid` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LandTagData value) {
        stmt.bindLong(1, value.getId());
        if (value.getTag() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getTag());
        }
        if (value.getLandUid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLandUid());
        }
        // Parameter 4 is the WHERE key, and parameter 1 writes back the same id, so an update
        // never moves a row to a different id.
        stmt.bindLong(4, value.getId());
      }
    };
  }

  @Override
  public void insert(final LandTagData... landData) {
    // Throws if this blocking call is made inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If any row throws, setTransactionSuccessful is skipped and endTransaction in finally rolls
    // back every row of this call.
    try {
      // Rows whose id already exists are dropped silently under OR IGNORE.
      __insertionAdapterOfLandTagData.insert(landData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final List<LandTagData> landData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Unlike the varargs overload, this adapter uses OR REPLACE, so an existing id is
      // overwritten.
      __insertionAdapterOfLandTagData_1.insert(landData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final LandTagData... landData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple executes the delete once per element; an empty array executes nothing and
      // commits an empty transaction.
      __deletionAdapterOfLandTagData.handleMultiple(landData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<LandTagData> landData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLandTagData.handleMultiple(landData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final LandTagData... landData) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // An object whose id matches no row changes nothing and raises no error.
      __updateAdapterOfLandTagData.handleMultiple(landData);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DataSource.Factory<Integer, LandTagData> query() {
    // Ordering by id gives pages a stable order, which LimitOffsetDataSource relies on because it
    // pages with LIMIT and OFFSET over this query.
    final String _sql = "SELECT * FROM land_tag ORDER BY id ASC";
    // Acquired once here and shared by every DataSource the factory creates.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, LandTagData>() {
      @Override
      public LimitOffsetDataSource<LandTagData> create() {
        // Naming land_tag makes the source invalidate when that table changes, after which the
        // paging library calls create() for a new source; false runs the count and page queries
        // outside a transaction.
        return new LimitOffsetDataSource<LandTagData>(__db, _statement, false, "land_tag") {
          @Override
          protected List<LandTagData> convertRows(Cursor cursor) {
            // Column indexes are looked up by name once per page; getColumnIndexOrThrow throws if
            // a column is absent.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(cursor, "tag");
            final int _cursorIndexOfLandUid = CursorUtil.getColumnIndexOrThrow(cursor, "landUid");
            // The cursor here holds one page, so the capacity is the page size, not the table
            // size.
            final List<LandTagData> _result = new ArrayList<LandTagData>(cursor.getCount());
            while(cursor.moveToNext()) {
              final LandTagData _item;
              _item = new LandTagData();
              _item.setId(cursor.getLong(_cursorIndexOfId));
              _item.setTag(cursor.getString(_cursorIndexOfTag));
              _item.setLandUid(cursor.getString(_cursorIndexOfLandUid));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public List<LandTagData> query(final String guid) {
    // landUid=? never matches NULL in SQL, so a null guid binds NULL and yields an empty list.
    final String _sql = "SELECT * FROM land_tag WHERE landUid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    __db.assertNotSuspendingTransaction();
    // false keeps the cursor as returned instead of copying it, and null passes no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfLandUid = CursorUtil.getColumnIndexOrThrow(_cursor, "landUid");
      final List<LandTagData> _result = new ArrayList<LandTagData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LandTagData _item;
        _item = new LandTagData();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setTag(_cursor.getString(_cursorIndexOfTag));
        _item.setLandUid(_cursor.getString(_cursorIndexOfLandUid));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Cursor and pooled statement are released on every path, including an exception thrown
      // while mapping rows.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LandTagData> queryByLandUid(final List<String> uids) {
    // One placeholder per element: for uids [a, b, c] the SQL ends with IN (?,?,?), and the values
    // bind in list order at indexes 1, 2 and 3.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT * FROM land_tag WHERE landUid IN (");
    // A null list throws NullPointerException here. An empty list yields IN (), which SQLite
    // accepts and matches no row. A list longer than SQLite's host-parameter limit fails when the
    // statement is compiled.
    final int _inputSize = uids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item_1 : uids) {
      // A null element binds NULL, which IN never matches, so it contributes no rows.
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfLandUid = CursorUtil.getColumnIndexOrThrow(_cursor, "landUid");
      final List<LandTagData> _result = new ArrayList<LandTagData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LandTagData _item;
        _item = new LandTagData();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setTag(_cursor.getString(_cursorIndexOfTag));
        _item.setLandUid(_cursor.getString(_cursorIndexOfLandUid));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LandTagData query(final String guid, final String tag) {
    // The subquery returns the guid of a lands row whose guid and tags both match the arguments.
    // That is the input guid itself, or NULL when no such row exists, and NULL matches no landUid.
    final String _sql = "SELECT * FROM land_tag WHERE landUid =(SELECT guid FROM lands WHERE guid=? and tags = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    _argIndex = 2;
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfLandUid = CursorUtil.getColumnIndexOrThrow(_cursor, "landUid");
      final LandTagData _result;
      // Only the first matching row is mapped, even if several share that landUid; no row gives
      // null rather than an exception.
      if(_cursor.moveToFirst()) {
        _result = new LandTagData();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setTag(_cursor.getString(_cursorIndexOfTag));
        _result.setLandUid(_cursor.getString(_cursorIndexOfLandUid));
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
  public List<LandTagData> queryAll() {
    final String _sql = "SELECT * FROM land_tag";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfLandUid = CursorUtil.getColumnIndexOrThrow(_cursor, "landUid");
      final List<LandTagData> _result = new ArrayList<LandTagData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LandTagData _item;
        _item = new LandTagData();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setTag(_cursor.getString(_cursorIndexOfTag));
        _item.setLandUid(_cursor.getString(_cursorIndexOfLandUid));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<LandTagData> queryLiveLandTag(final String tag) {
    final String _sql = "SELECT * FROM land_tag WHERE tag=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    // The LiveData reruns call() whenever the invalidation tracker reports a change to land_tag
    // while it has observers; false runs the query outside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"land_tag"}, false, new Callable<LandTagData>() {
      @Override
      public LandTagData call() throws Exception {
        // Only the cursor is closed after each run; the bound statement must survive for later
        // reruns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
          final int _cursorIndexOfLandUid = CursorUtil.getColumnIndexOrThrow(_cursor, "landUid");
          final LandTagData _result;
          // Several rows with the same tag still emit one object, the first returned; none emits
          // null.
          if(_cursor.moveToFirst()) {
            _result = new LandTagData();
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            _result.setTag(_cursor.getString(_cursorIndexOfTag));
            _result.setLandUid(_cursor.getString(_cursorIndexOfLandUid));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The statement goes back to Room's pool only when the Callable is garbage-collected,
        // because every rerun reuses it.
        _statement.release();
      }
    });
  }

  @Override
  public LandTagData queryLastLandTag() {
    // On an empty table MAX(id) is NULL, so id=NULL matches nothing and the method returns null.
    final String _sql = "SELECT * FROM land_tag WHERE id=(SELECT MAX(id) FROM land_tag)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfLandUid = CursorUtil.getColumnIndexOrThrow(_cursor, "landUid");
      final LandTagData _result;
      if(_cursor.moveToFirst()) {
        _result = new LandTagData();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setTag(_cursor.getString(_cursorIndexOfTag));
        _result.setLandUid(_cursor.getString(_cursorIndexOfLandUid));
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
  public List<LandTagData> queryByTag(final String tag) {
    // One-shot list form of the tag lookup that queryLiveLandTag observes; a null tag returns an
    // empty list.
    final String _sql = "SELECT * FROM land_tag WHERE tag=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfLandUid = CursorUtil.getColumnIndexOrThrow(_cursor, "landUid");
      final List<LandTagData> _result = new ArrayList<LandTagData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LandTagData _item;
        _item = new LandTagData();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setTag(_cursor.getString(_cursorIndexOfTag));
        _item.setLandUid(_cursor.getString(_cursorIndexOfLandUid));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<LandTagData> queryByTag(final List<String> landTags) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Placeholders expand as in queryByLandUid: two tags give tag in (?,?), an empty list gives no
    // rows, and null elements match nothing.
    _stringBuilder.append("SELECT * FROM land_tag WHERE tag in (");
    final int _inputSize = landTags.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item_1 : landTags) {
      if (_item_1 == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item_1);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfTag = CursorUtil.getColumnIndexOrThrow(_cursor, "tag");
      final int _cursorIndexOfLandUid = CursorUtil.getColumnIndexOrThrow(_cursor, "landUid");
      final List<LandTagData> _result = new ArrayList<LandTagData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LandTagData _item;
        _item = new LandTagData();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setTag(_cursor.getString(_cursorIndexOfTag));
        _item.setLandUid(_cursor.getString(_cursorIndexOfLandUid));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
