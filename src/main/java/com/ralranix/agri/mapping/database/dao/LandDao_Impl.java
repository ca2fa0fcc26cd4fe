/*
 * Maps LandData objects to and from the `lands` table of a Room database. Writes (insert, delete,
 * update) run through adapters built once in the constructor, and each write call wraps its batch
 * in a transaction so the batch is stored entirely or not at all. Reads build a RoomSQLiteQuery,
 * bind their arguments, and copy every cursor row into a new LandData column by column. Blocking
 * reads return a list, one row or a count and release their query before returning. The paged
 * reads return DataSource factories, and queryLiveLand returns LiveData; both keep their query and
 * run it again whenever the `lands` table changes.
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

import com.ralranix.agri.mapping.database.entity.LandData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class LandDao_Impl implements LandDao {
  // The database that every statement, transaction and invalidation observer in this class runs
  // against; the write adapters are also bound to it at construction.
  private final RoomDatabase __db;

  // Insert adapter with REPLACE conflict handling, used only by the varargs insert.
  private final EntityInsertionAdapter<LandData> __insertionAdapterOfLandData;

  // Insert adapter with ABORT conflict handling, used only by the List insert, so the two insert
  // overloads behave differently when a row with the same id already exists.
  private final EntityInsertionAdapter<LandData> __insertionAdapterOfLandDataList;

  // Delete adapter keyed only on the id column; it is shared by both delete overloads.
  private final EntityDeletionOrUpdateAdapter<LandData> __deletionAdapterOfLandData;

  // Update adapter that rewrites every column of the row whose id matches the entity's id.
  private final EntityDeletionOrUpdateAdapter<LandData> __updateAdapterOfLandData;

  // Builds the four write adapters once, so every insert, delete and update call reuses the same
  // SQL text and binding logic instead of rebuilding them per call.
  public LandDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Binds all fifteen LandData properties positionally; an existing row with the same id is
    // deleted and the new one written in its place.
    this.__insertionAdapterOfLandData = new EntityInsertionAdapter<LandData>(__db) {
      @Override
      public String createQuery() {
        // The nullif(?, 0) on the first placeholder turns an id of 0 into NULL, so SQLite picks
        // the key itself. For example, two new LandData objects that both still have id 0 are
        // stored as two separate rows instead of the second replacing the first.
        return "INSERT OR REPLACE INTO `lands` (`id`,`version`,`land_id`,`guid`,`name`,`create_at`,`modify_at`,`user_uid`,`type`,`source`,`status`,`position`,`bounds_area_size`,`tags`,`gis_data`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LandData value) {
        // Each bind index must match the position of its column in createQuery's list: 1 is id, 13
        // is bounds_area_size and 15 is gis_data. Adding a column means extending the list, the
        // placeholders and these binds together, here, in the other two write adapters and in
        // every reader.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVersion());
        stmt.bindLong(3, value.getLandId());
        // Only the String properties can be null and are bound as SQL NULL when they are; the
        // numeric getters always bind a value.
        if (value.getGuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getCreateAt());
        stmt.bindLong(7, value.getModifyAt());
        if (value.getUserUid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserUid());
        }
        stmt.bindLong(9, value.getType());
        stmt.bindLong(10, value.getSource());
        stmt.bindLong(11, value.getStatus());
        stmt.bindLong(12, value.getPosition());
        // Area is the only floating-point column, so it is bound with bindDouble and read back
        // with getDouble.
        stmt.bindDouble(13, value.getBoundsAreaSize());
        if (value.getTags() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTags());
        }
        if (value.getGisData() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGisData());
        }
      }
    };
    // Same column order and binding as the replacing adapter, but a conflicting id makes SQLite
    // abort the statement instead of replacing the row.
    this.__insertionAdapterOfLandDataList = new EntityInsertionAdapter<LandData>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a duplicate key throws from the insert call. The surrounding transaction
        // is then ended without being marked successful, so rows already written from the same
        // list are rolled back too.
        return "INSERT OR ABORT INTO `lands` (`id`,`version`,`land_id`,`guid`,`name`,`create_at`,`modify_at`,`user_uid`,`type`,`source`,`status`,`position`,`bounds_area_size`,`tags`,`gis_data`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LandData value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVersion());
        stmt.bindLong(3, value.getLandId());
        if (value.getGuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getCreateAt());
        stmt.bindLong(7, value.getModifyAt());
        if (value.getUserUid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserUid());
        }
        stmt.bindLong(9, value.getType());
        stmt.bindLong(10, value.getSource());
        stmt.bindLong(11, value.getStatus());
        stmt.bindLong(12, value.getPosition());
        stmt.bindDouble(13, value.getBoundsAreaSize());
        if (value.getTags() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTags());
        }
        if (value.getGisData() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGisData());
        }
      }
    };
    // Only the id is read from each entity; all other fields of the object passed in are ignored
    // when deleting.
    this.__deletionAdapterOfLandData = new EntityDeletionOrUpdateAdapter<LandData>(__db) {
      @Override
      public String createQuery() {
        // An entity whose id matches no row deletes nothing and raises no error.
        return "DELETE FROM `lands` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LandData value) {
        stmt.bindLong(1, value.getId());
      }
    };
    // Writes every column from the entity, using the entity's own id to locate the row.
    this.__updateAdapterOfLandData = new EntityDeletionOrUpdateAdapter<LandData>(__db) {
      @Override
      public String createQuery() {
        // The SET list reuses the column order of the inserts, and a sixteenth placeholder in the
        // WHERE clause selects the row. With OR ABORT, a change that breaks a table constraint
        // makes the statement fail instead of being skipped.
        return "UPDATE OR ABORT `lands` SET `id` = ?,`version` = ?,`land_id` = ?,`guid` = ?,`name` = ?,`create_at` = ?,`modify_at` = ?,`user_uid` = ?,`type` = ?,`source` = ?,`status` = ?,`position` = ?,`bounds_area_size` = ?,`tags` = ?,`gis_data` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LandData value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getVersion());
        stmt.bindLong(3, value.getLandId());
        if (value.getGuid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getGuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        stmt.bindLong(6, value.getCreateAt());
        stmt.bindLong(7, value.getModifyAt());
        if (value.getUserUid() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getUserUid());
        }
        stmt.bindLong(9, value.getType());
        stmt.bindLong(10, value.getSource());
        stmt.bindLong(11, value.getStatus());
        stmt.bindLong(12, value.getPosition());
        stmt.bindDouble(13, value.getBoundsAreaSize());
        if (value.getTags() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getTags());
        }
        if (value.getGisData() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getGisData());
        }
        // The sixteenth placeholder feeds the WHERE clause with the same id as the first, so the
        // key is rewritten with its own value and the row never moves to another id.
        stmt.bindLong(16, value.getId());
      }
    };
  }

  @Override
  public void insert(LandData... data) {
    // Room check that this blocking call is not being made from inside a coroutine-based
    // (suspending) transaction; it runs before the transaction is opened.
    __db.assertNotSuspendingTransaction();
    // One transaction covers the whole varargs batch, so either every entity is written or, if any
    // write throws, none are.
    __db.beginTransaction();
    try {
      // With REPLACE, passing an entity whose id already exists overwrites that row. For example,
      // re-inserting id 7 with a new name leaves one row 7 carrying the new name instead of
      // failing.
      __insertionAdapterOfLandData.insert(data);
      // Reached only when every row was written; if the insert throws, this is skipped and
      // endTransaction rolls the batch back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on both success and failure, committing when the transaction was marked successful
      // and rolling back otherwise.
      __db.endTransaction();
    }
  }

  // List variant of insert; unlike the varargs form it uses the ABORT adapter, so an existing id
  // makes the call throw.
  @Override
  public void insert(List<LandData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // If the third of five entities collides with an existing id, the exception propagates from
      // here and the first two rows are rolled back together with it.
      __insertionAdapterOfLandDataList.insert(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Deletes each given entity by id inside one transaction; the affected-row count is not returned
  // to the caller.
  @Override
  public void delete(LandData... data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per entity with that entity's id bound; ids that are
      // not present just delete zero rows.
      __deletionAdapterOfLandData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // List counterpart of the varargs delete, with the same per-id behaviour and the same
  // all-or-nothing transaction.
  @Override
  public void delete(List<LandData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfLandData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Updates every given entity inside one transaction; entities whose id has no row leave the
  // table unchanged without raising an error.
  @Override
  public void update(LandData... data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Each entity is matched only by id. Changing an object's id before calling update therefore
      // targets a different row and cannot rename an existing one.
      __updateAdapterOfLandData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Loads the entire table into memory in the order SQLite returns it, since the SQL has no ORDER
  // BY.
  @Override
  public List<LandData> queryAll() {
    final String _sql = "SELECT *FROM lands";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag reads the cursor directly instead of first copying it into memory, and null
    // means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once before the loop, so the mapping does not
      // depend on the table's column order. A missing column throws here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_at");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_area_size");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(_cursor, "gis_data");
      // The list is sized from the cursor's row count up front; an empty table yields an empty
      // list, never null.
      final List<LandData> _result = new ArrayList<LandData>(_cursor.getCount());
      // Each cursor row becomes a new LandData; nullable text columns read back as null, while
      // numeric columns go through getLong, getInt or getDouble.
      while(_cursor.moveToNext()) {
        final LandData _item;
        _item = new LandData();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        _item.setLandId(_cursor.getLong(_cursorIndexOfLandId));
        _item.setGuid(_cursor.getString(_cursorIndexOfGuid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
        _item.setModifyAt(_cursor.getLong(_cursorIndexOfModifyAt));
        _item.setUserUid(_cursor.getString(_cursorIndexOfUserUid));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setSource(_cursor.getInt(_cursorIndexOfSource));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setPosition(_cursor.getLong(_cursorIndexOfPosition));
        _item.setBoundsAreaSize(_cursor.getDouble(_cursorIndexOfBoundsAreaSize));
        _item.setTags(_cursor.getString(_cursorIndexOfTags));
        _item.setGisData(_cursor.getString(_cursorIndexOfGisData));
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and then releasing the query object happen in finally, so both are done
      // even when mapping throws; the query object must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the total number of rows in the table.
  @Override
  public int queryLandCount() {
    final String _sql = "SELECT count(*) FROM lands";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) always produces exactly one row, so the fallback of 0 only matters if the cursor
      // comes back empty.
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

  // Counts only rows whose type column equals 1; other type values are not included.
  @Override
  public int queryStanderLandCount() {
    // The == operator is SQLite's alias for =, so this is a plain equality filter on the stored
    // integer.
    final String _sql = "SELECT count(*) FROM lands where type == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  // Counts only rows whose type column equals 2, using the same single-row count pattern as the
  // other count methods.
  @Override
  public int querySpotLandCount() {
    final String _sql = "SELECT count(*) FROM lands where type == 2";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  // Counts only rows whose type column equals 3; the three typed counts together equal the total
  // count only when no other type values are stored.
  @Override
  public int queryCustomLandCount() {
    final String _sql = "SELECT count(*) FROM lands where type == 3";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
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

  // Returns a paging factory over all rows, highest id first.
  @Override
  public DataSource.Factory<Integer, LandData> query() {
    final String _sql = "SELECT * FROM lands ORDER BY id DESC";
    // The query object is acquired once here and shared by every DataSource the factory creates
    // later, so each page load reruns the same SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, LandData>() {
      @Override
      public LimitOffsetDataSource<LandData> create() {
        // LimitOffsetDataSource runs the SQL with LIMIT and OFFSET for each page. It watches the
        // "lands" table and invalidates itself when that table changes, after which the paging
        // library asks this factory for a new DataSource.
        return new LimitOffsetDataSource<LandData>(__db, _statement, false, "lands") {
          @Override
          protected List<LandData> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(cursor, "land_id");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(cursor, "modify_at");
            final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(cursor, "user_uid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bounds_area_size");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(cursor, "gis_data");
            final List<LandData> _result = new ArrayList<LandData>(cursor.getCount());
            while(cursor.moveToNext()) {
              final LandData _item;
              _item = new LandData();
              _item.setId(cursor.getLong(_cursorIndexOfId));
              _item.setVersion(cursor.getInt(_cursorIndexOfVersion));
              _item.setLandId(cursor.getLong(_cursorIndexOfLandId));
              _item.setGuid(cursor.getString(_cursorIndexOfGuid));
              _item.setName(cursor.getString(_cursorIndexOfName));
              _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
              _item.setModifyAt(cursor.getLong(_cursorIndexOfModifyAt));
              _item.setUserUid(cursor.getString(_cursorIndexOfUserUid));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setSource(cursor.getInt(_cursorIndexOfSource));
              _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
              _item.setPosition(cursor.getLong(_cursorIndexOfPosition));
              _item.setBoundsAreaSize(cursor.getDouble(_cursorIndexOfBoundsAreaSize));
              _item.setTags(cursor.getString(_cursorIndexOfTags));
              _item.setGisData(cursor.getString(_cursorIndexOfGisData));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Paged rows whose tags match the given LIKE pattern. The sort is by id, highest first;
  // create_at plays no part in the order.
  @Override
  public DataSource.Factory<Integer, LandData> queryOrderByCreateAt(final String tag) {
    // The caller supplies the whole pattern, including any wildcards. For example, "%field%"
    // matches tags "north,field,wet", while "field" without wildcards matches only tags exactly
    // equal to "field" (ignoring ASCII case).
    final String _sql = "SELECT * FROM lands WHERE tags LIKE ? ORDER BY id DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tag binds NULL, and LIKE NULL is never true, so the resulting pages are empty.
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    // The bound tag is fixed for the life of this factory; a different tag needs a new call to
    // this method.
    return new DataSource.Factory<Integer, LandData>() {
      @Override
      public LimitOffsetDataSource<LandData> create() {
        return new LimitOffsetDataSource<LandData>(__db, _statement, false, "lands") {
          @Override
          protected List<LandData> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(cursor, "land_id");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(cursor, "modify_at");
            final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(cursor, "user_uid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bounds_area_size");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(cursor, "gis_data");
            final List<LandData> _result = new ArrayList<LandData>(cursor.getCount());
            while(cursor.moveToNext()) {
              final LandData _item;
              _item = new LandData();
              _item.setId(cursor.getLong(_cursorIndexOfId));
              _item.setVersion(cursor.getInt(_cursorIndexOfVersion));
              _item.setLandId(cursor.getLong(_cursorIndexOfLandId));
              _item.setGuid(cursor.getString(_cursorIndexOfGuid));
              _item.setName(cursor.getString(_cursorIndexOfName));
              _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
              _item.setModifyAt(cursor.getLong(_cursorIndexOfModifyAt));
              _item.setUserUid(cursor.getString(_cursorIndexOfUserUid));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setSource(cursor.getInt(_cursorIndexOfSource));
              _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
              _item.setPosition(cursor.getLong(_cursorIndexOfPosition));
              _item.setBoundsAreaSize(cursor.getDouble(_cursorIndexOfBoundsAreaSize));
              _item.setTags(cursor.getString(_cursorIndexOfTags));
              _item.setGisData(cursor.getString(_cursorIndexOfGisData));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Like queryOrderByCreateAt, but keeps only rows whose status is greater than 1, still ordered
  // by id, highest first.
  @Override
  public DataSource.Factory<Integer, LandData> queryPickerLandOrderByCreateAt(final String tag) {
    // Both conditions must hold. For example, a row with matching tags and status 1 is left out,
    // and one with status 2 is included.
    final String _sql = "SELECT * FROM lands WHERE tags LIKE ? and status>1 ORDER BY id DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tag again yields no rows, because the LIKE comparison with NULL never matches.
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    return new DataSource.Factory<Integer, LandData>() {
      @Override
      public LimitOffsetDataSource<LandData> create() {
        return new LimitOffsetDataSource<LandData>(__db, _statement, false, "lands") {
          @Override
          protected List<LandData> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(cursor, "land_id");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(cursor, "modify_at");
            final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(cursor, "user_uid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bounds_area_size");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(cursor, "gis_data");
            final List<LandData> _result = new ArrayList<LandData>(cursor.getCount());
            while(cursor.moveToNext()) {
              final LandData _item;
              _item = new LandData();
              _item.setId(cursor.getLong(_cursorIndexOfId));
              _item.setVersion(cursor.getInt(_cursorIndexOfVersion));
              _item.setLandId(cursor.getLong(_cursorIndexOfLandId));
              _item.setGuid(cursor.getString(_cursorIndexOfGuid));
              _item.setName(cursor.getString(_cursorIndexOfName));
              _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
              _item.setModifyAt(cursor.getLong(_cursorIndexOfModifyAt));
              _item.setUserUid(cursor.getString(_cursorIndexOfUserUid));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setSource(cursor.getInt(_cursorIndexOfSource));
              _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
              _item.setPosition(cursor.getLong(_cursorIndexOfPosition));
              _item.setBoundsAreaSize(cursor.getDouble(_cursorIndexOfBoundsAreaSize));
              _item.setTags(cursor.getString(_cursorIndexOfTags));
              _item.setGisData(cursor.getString(_cursorIndexOfGisData));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Paged rows whose tags match the pattern, sorted by modify_at, most recent value first.
  @Override
  public DataSource.Factory<Integer, LandData> queryOrderByModifyAt(final String tag) {
    // Rows with equal modify_at values have no tie-breaker, so their relative order within and
    // across pages is whatever SQLite returns.
    final String _sql = "SELECT * FROM lands WHERE tags LIKE ? ORDER BY modify_at DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tag binds NULL and produces empty pages, as in the other tag queries.
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    return new DataSource.Factory<Integer, LandData>() {
      @Override
      public LimitOffsetDataSource<LandData> create() {
        return new LimitOffsetDataSource<LandData>(__db, _statement, false, "lands") {
          @Override
          protected List<LandData> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(cursor, "land_id");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(cursor, "modify_at");
            final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(cursor, "user_uid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bounds_area_size");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(cursor, "gis_data");
            final List<LandData> _result = new ArrayList<LandData>(cursor.getCount());
            while(cursor.moveToNext()) {
              final LandData _item;
              _item = new LandData();
              _item.setId(cursor.getLong(_cursorIndexOfId));
              _item.setVersion(cursor.getInt(_cursorIndexOfVersion));
              _item.setLandId(cursor.getLong(_cursorIndexOfLandId));
              _item.setGuid(cursor.getString(_cursorIndexOfGuid));
              _item.setName(cursor.getString(_cursorIndexOfName));
              _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
              _item.setModifyAt(cursor.getLong(_cursorIndexOfModifyAt));
              _item.setUserUid(cursor.getString(_cursorIndexOfUserUid));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setSource(cursor.getInt(_cursorIndexOfSource));
              _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
              _item.setPosition(cursor.getLong(_cursorIndexOfPosition));
              _item.setBoundsAreaSize(cursor.getDouble(_cursorIndexOfBoundsAreaSize));
              _item.setTags(cursor.getString(_cursorIndexOfTags));
              _item.setGisData(cursor.getString(_cursorIndexOfGisData));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Combines the status>1 filter with the modify_at descending sort used by queryOrderByModifyAt.
  @Override
  public DataSource.Factory<Integer, LandData> queryPickerLandOrderByModifyAt(final String tag) {
    // The tag pattern and the status condition are joined with AND. For example, with pattern
    // "%a%" a row with tags "a" and status 3 is returned, and the same row with status 0 is not.
    final String _sql = "SELECT * FROM lands WHERE tags LIKE ? and status>1 ORDER BY modify_at DESC ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null tag gives empty pages here as well.
    if (tag == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, tag);
    }
    return new DataSource.Factory<Integer, LandData>() {
      @Override
      public LimitOffsetDataSource<LandData> create() {
        return new LimitOffsetDataSource<LandData>(__db, _statement, false, "lands") {
          @Override
          protected List<LandData> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(cursor, "land_id");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(cursor, "modify_at");
            final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(cursor, "user_uid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(cursor, "position");
            final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bounds_area_size");
            final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(cursor, "tags");
            final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(cursor, "gis_data");
            final List<LandData> _result = new ArrayList<LandData>(cursor.getCount());
            while(cursor.moveToNext()) {
              final LandData _item;
              _item = new LandData();
              _item.setId(cursor.getLong(_cursorIndexOfId));
              _item.setVersion(cursor.getInt(_cursorIndexOfVersion));
              _item.setLandId(cursor.getLong(_cursorIndexOfLandId));
              _item.setGuid(cursor.getString(_cursorIndexOfGuid));
              _item.setName(cursor.getString(_cursorIndexOfName));
              _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
              _item.setModifyAt(cursor.getLong(_cursorIndexOfModifyAt));
              _item.setUserUid(cursor.getString(_cursorIndexOfUserUid));
              _item.setType(cursor.getInt(_cursorIndexOfType));
              _item.setSource(cursor.getInt(_cursorIndexOfSource));
              _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
              _item.setPosition(cursor.getLong(_cursorIndexOfPosition));
              _item.setBoundsAreaSize(cursor.getDouble(_cursorIndexOfBoundsAreaSize));
              _item.setTags(cursor.getString(_cursorIndexOfTags));
              _item.setGisData(cursor.getString(_cursorIndexOfGisData));
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  // Returns every row whose guid is in the given list, with no ORDER BY, so the result order need
  // not follow the list order.
  @Override
  public List<LandData> query(List<String> list) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM lands WHERE guid IN (");
    final int _inputSize = list.size();
    // One placeholder is appended per list element. For example, three guids give "IN (?,?,?)", so
    // the SQL text changes with the list size and must be built on every call.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count equals the list size because the statement has no other parameters.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Placeholders are filled in list order starting at index 1, and the index advances once per
    // element, including null ones.
    for (String _item : list) {
      // A null element binds NULL, which matches no row in an IN list, so it simply adds no
      // results.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_at");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_area_size");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(_cursor, "gis_data");
      // Duplicate guids in the input do not duplicate rows: each table row is returned at most
      // once.
      final List<LandData> _result = new ArrayList<LandData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LandData _item_1;
        _item_1 = new LandData();
        _item_1.setId(_cursor.getLong(_cursorIndexOfId));
        _item_1.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        _item_1.setLandId(_cursor.getLong(_cursorIndexOfLandId));
        _item_1.setGuid(_cursor.getString(_cursorIndexOfGuid));
        _item_1.setName(_cursor.getString(_cursorIndexOfName));
        _item_1.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
        _item_1.setModifyAt(_cursor.getLong(_cursorIndexOfModifyAt));
        _item_1.setUserUid(_cursor.getString(_cursorIndexOfUserUid));
        _item_1.setType(_cursor.getInt(_cursorIndexOfType));
        _item_1.setSource(_cursor.getInt(_cursorIndexOfSource));
        _item_1.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item_1.setPosition(_cursor.getLong(_cursorIndexOfPosition));
        _item_1.setBoundsAreaSize(_cursor.getDouble(_cursorIndexOfBoundsAreaSize));
        _item_1.setTags(_cursor.getString(_cursorIndexOfTags));
        _item_1.setGisData(_cursor.getString(_cursorIndexOfGisData));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up a single land by guid and returns null when none matches.
  @Override
  public LandData query(String guid) {
    // IN with a single placeholder behaves like guid = ?; a null guid binds NULL and matches
    // nothing.
    final String _sql = "SELECT * FROM lands WHERE guid  IN(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_at");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_area_size");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(_cursor, "gis_data");
      final LandData _result;
      // Only the first row is mapped. If several rows share the guid, the others are ignored, and
      // which one comes first is not fixed because the SQL has no ORDER BY.
      if(_cursor.moveToFirst()) {
        _result = new LandData();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        _result.setLandId(_cursor.getLong(_cursorIndexOfLandId));
        _result.setGuid(_cursor.getString(_cursorIndexOfGuid));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
        _result.setModifyAt(_cursor.getLong(_cursorIndexOfModifyAt));
        _result.setUserUid(_cursor.getString(_cursorIndexOfUserUid));
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setSource(_cursor.getInt(_cursorIndexOfSource));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setPosition(_cursor.getLong(_cursorIndexOfPosition));
        _result.setBoundsAreaSize(_cursor.getDouble(_cursorIndexOfBoundsAreaSize));
        _result.setTags(_cursor.getString(_cursorIndexOfTags));
        _result.setGisData(_cursor.getString(_cursorIndexOfGisData));
      } else {
        // No matching row gives null, so callers must handle a missing land.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns the row with the smallest positive position, or null when no row has a position above
  // 0.
  @Override
  public LandData queryLastLand() {
    // Rows with position 0 or below are skipped and LIMIT 1 keeps the lowest of the rest. For
    // example, positions 0, 3 and 5 return the row at 3; rows tied on the lowest position have no
    // defined winner.
    final String _sql = "SELECT * FROM lands WHERE position>0 ORDER BY position ASC LIMIT 1 ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_at");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_area_size");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(_cursor, "gis_data");
      final LandData _result;
      if(_cursor.moveToFirst()) {
        _result = new LandData();
        _result.setId(_cursor.getLong(_cursorIndexOfId));
        _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        _result.setLandId(_cursor.getLong(_cursorIndexOfLandId));
        _result.setGuid(_cursor.getString(_cursorIndexOfGuid));
        _result.setName(_cursor.getString(_cursorIndexOfName));
        _result.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
        _result.setModifyAt(_cursor.getLong(_cursorIndexOfModifyAt));
        _result.setUserUid(_cursor.getString(_cursorIndexOfUserUid));
        _result.setType(_cursor.getInt(_cursorIndexOfType));
        _result.setSource(_cursor.getInt(_cursorIndexOfSource));
        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _result.setPosition(_cursor.getLong(_cursorIndexOfPosition));
        _result.setBoundsAreaSize(_cursor.getDouble(_cursorIndexOfBoundsAreaSize));
        _result.setTags(_cursor.getString(_cursorIndexOfTags));
        _result.setGisData(_cursor.getString(_cursorIndexOfGisData));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Observable lookup by guid: the LiveData re-runs the query whenever the "lands" table changes
  // while it is observed, and emits null when no row matches.
  @Override
  public LiveData<LandData> queryLiveLand(String guid) {
    final String _sql = "SELECT * FROM lands WHERE guid IN(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The guid is bound once here and the same statement is reused by every re-run, so the
    // observed guid cannot change afterwards.
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    // The table list tells the invalidation tracker which writes trigger a refresh. The false flag
    // means each refresh runs its query without opening a transaction around it.
    return __db.getInvalidationTracker().createLiveData(new String[]{"lands"}, false, new Callable<LandData>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public LandData call() throws Exception {
        // Runs on each refresh; there is no assertNotSuspendingTransaction check here, because the
        // LiveData machinery decides which thread runs the query.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
          final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_at");
          final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
          final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_area_size");
          final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
          final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(_cursor, "gis_data");
          final LandData _result;
          // As in the blocking guid lookup, only the first matching row is mapped.
          if(_cursor.moveToFirst()) {
            _result = new LandData();
            _result.setId(_cursor.getLong(_cursorIndexOfId));
            _result.setVersion(_cursor.getInt(_cursorIndexOfVersion));
            _result.setLandId(_cursor.getLong(_cursorIndexOfLandId));
            _result.setGuid(_cursor.getString(_cursorIndexOfGuid));
            _result.setName(_cursor.getString(_cursorIndexOfName));
            _result.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
            _result.setModifyAt(_cursor.getLong(_cursorIndexOfModifyAt));
            _result.setUserUid(_cursor.getString(_cursorIndexOfUserUid));
            _result.setType(_cursor.getInt(_cursorIndexOfType));
            _result.setSource(_cursor.getInt(_cursorIndexOfSource));
            _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
            _result.setPosition(_cursor.getLong(_cursorIndexOfPosition));
            _result.setBoundsAreaSize(_cursor.getDouble(_cursorIndexOfBoundsAreaSize));
            _result.setTags(_cursor.getString(_cursorIndexOfTags));
            _result.setGisData(_cursor.getString(_cursorIndexOfGisData));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run; the statement is kept for the next refresh
          // and released in finalize instead.
          _cursor.close();
        }
      }
    });
  }

  // Returns every row whose name matches the LIKE pattern the caller passes in.
  @Override
  public List<LandData> queryByName(String landName) {
    // Without wildcards this is an equality test that ignores ASCII case. For example, "plot a"
    // matches "Plot A", while "%plot%" matches any name containing "plot". A null name pattern
    // returns an empty list.
    final String _sql = "SELECT * FROM lands where name like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (landName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, landName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_at");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_area_size");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(_cursor, "gis_data");
      final List<LandData> _result = new ArrayList<LandData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LandData _item;
        _item = new LandData();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        _item.setLandId(_cursor.getLong(_cursorIndexOfLandId));
        _item.setGuid(_cursor.getString(_cursorIndexOfGuid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
        _item.setModifyAt(_cursor.getLong(_cursorIndexOfModifyAt));
        _item.setUserUid(_cursor.getString(_cursorIndexOfUserUid));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setSource(_cursor.getInt(_cursorIndexOfSource));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setPosition(_cursor.getLong(_cursorIndexOfPosition));
        _item.setBoundsAreaSize(_cursor.getDouble(_cursorIndexOfBoundsAreaSize));
        _item.setTags(_cursor.getString(_cursorIndexOfTags));
        _item.setGisData(_cursor.getString(_cursorIndexOfGisData));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Searches three columns with one pattern and returns a row if any of them matches.
  @Override
  public List<LandData> queryByKeyword(String keyword) {
    // land_id is numeric, but SQLite compares it as text under LIKE. For example, "%12%" matches
    // land_id 3120 as well as names or tags containing "12".
    final String _sql = "SELECT * FROM lands WHERE name like ? or tags like ? or land_id like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // A null keyword binds NULL to all three placeholders, so no condition can be true and the
    // result is an empty list.
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    // The same keyword is bound separately to each of the three positional placeholders, because
    // the SQL uses three anonymous ? parameters.
    _argIndex = 2;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    _argIndex = 3;
    if (keyword == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, keyword);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfLandId = CursorUtil.getColumnIndexOrThrow(_cursor, "land_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
      final int _cursorIndexOfModifyAt = CursorUtil.getColumnIndexOrThrow(_cursor, "modify_at");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
      final int _cursorIndexOfBoundsAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bounds_area_size");
      final int _cursorIndexOfTags = CursorUtil.getColumnIndexOrThrow(_cursor, "tags");
      final int _cursorIndexOfGisData = CursorUtil.getColumnIndexOrThrow(_cursor, "gis_data");
      // Each row is returned once even when it matches on more than one column, since the three
      // conditions are ORed in a single WHERE clause.
      final List<LandData> _result = new ArrayList<LandData>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LandData _item;
        _item = new LandData();
        _item.setId(_cursor.getLong(_cursorIndexOfId));
        _item.setVersion(_cursor.getInt(_cursorIndexOfVersion));
        _item.setLandId(_cursor.getLong(_cursorIndexOfLandId));
        _item.setGuid(_cursor.getString(_cursorIndexOfGuid));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
        _item.setModifyAt(_cursor.getLong(_cursorIndexOfModifyAt));
        _item.setUserUid(_cursor.getString(_cursorIndexOfUserUid));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setSource(_cursor.getInt(_cursorIndexOfSource));
        _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
        _item.setPosition(_cursor.getLong(_cursorIndexOfPosition));
        _item.setBoundsAreaSize(_cursor.getDouble(_cursorIndexOfBoundsAreaSize));
        _item.setTags(_cursor.getString(_cursorIndexOfTags));
        _item.setGisData(_cursor.getString(_cursorIndexOfGisData));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
