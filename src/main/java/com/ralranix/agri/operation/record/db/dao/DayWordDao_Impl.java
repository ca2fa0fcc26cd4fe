/*
 * Carries out DayWordDao's calls on the day_word_data table of the given Room database. The
 * constructor builds prepared-statement adapters for insert, update and delete, and each write
 * runs in its own transaction. bindAll writes an entity's six columns in table order, and readRows
 * turns cursor rows back into entities. query hands the newest-first list to the Paging library
 * page by page, while queryAll reads it all at once.
 */
package com.ralranix.agri.operation.record.db.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.agri.operation.record.db.data.DayWordData;

import java.util.ArrayList;
import java.util.List;

/**
 * The implementation Room's annotation processor makes for DayWordDao, on the `day_word_data` table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class DayWordDao_Impl implements DayWordDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DayWordData> __insertionAdapterOfDayWordData;

  private final EntityDeletionOrUpdateAdapter<DayWordData> __deletionAdapterOfDayWordData;

  private final EntityDeletionOrUpdateAdapter<DayWordData> __updateAdapterOfDayWordData;

  public DayWordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDayWordData = new EntityInsertionAdapter<DayWordData>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so a new entity gets the next autoincrement key
        // while a set uid is kept. With OR ABORT, a duplicate uid throws; inside insert's
        // transaction, that rolls back the whole batch.
        return "INSERT OR ABORT INTO `day_word_data` (`uid`,`id`,`guid`,`end_time`,`date`,`area_size`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DayWordData value) {
        bindAll(stmt, value);
      }
    };
    this.__deletionAdapterOfDayWordData = new EntityDeletionOrUpdateAdapter<DayWordData>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `day_word_data` WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DayWordData value) {
        // Only the key is bound, so rows are deleted by uid, and an entity with uid 0 that was
        // never stored matches nothing.
        stmt.bindLong(1, value.getUid());
      }
    };
    this.__updateAdapterOfDayWordData = new EntityDeletionOrUpdateAdapter<DayWordData>(__db) {
      @Override
      public String createQuery() {
        // Every column, uid included, is rewritten, and the WHERE key is the seventh parameter.
        return "UPDATE OR ABORT `day_word_data` SET `uid` = ?,`id` = ?,`guid` = ?,`end_time` = ?,`date` = ?,`area_size` = ? WHERE `uid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DayWordData value) {
        bindAll(stmt, value);
        // Slots 1 to 6 come from bindAll, so the row's uid is set to itself, and slot 7 selects
        // the row.
        stmt.bindLong(7, value.getUid());
      }
    };
  }

  // Binds in the column order of the insert and update SQL: uid, id, guid, end_time, date,
  // area_size. The nullable fields bind SQL NULL when null, while uid, id and areaSize are always
  // bound.
  private static void bindAll(SupportSQLiteStatement stmt, DayWordData value) {
    stmt.bindLong(1, value.getUid());
    stmt.bindLong(2, value.getId());
    if (value.getGuid() == null) {
      stmt.bindNull(3);
    } else {
      stmt.bindString(3, value.getGuid());
    }
    if (value.getDateTimestamp() == null) {
      stmt.bindNull(4);
    } else {
      // dateTimestamp is stored in the end_time column.
      stmt.bindLong(4, value.getDateTimestamp());
    }
    if (value.getDate() == null) {
      stmt.bindNull(5);
    } else {
      stmt.bindString(5, value.getDate());
    }
    stmt.bindDouble(6, value.getAreaSize());
  }

  @Override
  public List<Long> insert(final DayWordData... data) {
    // Room's check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row ids in the order given, or an empty list for no entities. If any row
      // fails, the exception skips setTransactionSuccessful and nothing is kept.
      List<Long> _result = __insertionAdapterOfDayWordData.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<DayWordData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfDayWordData.insertAndReturnIdsList(data);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DayWordData... data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the UPDATE once per entity. An entity whose uid is not stored changes nothing and is
      // not reported.
      __updateAdapterOfDayWordData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final List<DayWordData> data) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the DELETE once per entity, keyed by uid, all in one transaction.
      __deletionAdapterOfDayWordData.handleMultiple(data);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public DataSource.Factory<Integer, DayWordData> query() {
    // Newest first by end_time. SQLite sorts NULL lowest, so under DESC, rows with no end time
    // come last.
    final String _sql = "select * from day_word_data order by end_time DESC";
    // The statement is acquired once and shared by every data source this factory makes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, DayWordData>() {
      @Override
      public LimitOffsetDataSource<DayWordData> create() {
        // Reads pages with LIMIT and OFFSET. Watching day_word_data, it is invalidated on each
        // change so the pager reloads.
        return new LimitOffsetDataSource<DayWordData>(__db, _statement, false, "day_word_data") {
          @Override
          protected List<DayWordData> convertRows(Cursor cursor) {
            return readRows(cursor);
          }
        };
      }
    };
  }

  @Override
  public List<DayWordData> queryAll() {
    final String _sql = "select * from day_word_data order by end_time DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Reads the whole table on the calling thread. The cursor and the pooled statement are
    // released in finally, even if reading throws.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      return readRows(_cursor);
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  private static List<DayWordData> readRows(Cursor cursor) {
    // Column indexes are looked up by name once per cursor, so they do not depend on the column
    // order of select *. A missing column throws.
    final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(cursor, "uid");
    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
    final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
    final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(cursor, "end_time");
    final int _cursorIndexOfDate = CursorUtil.getColumnIndexOrThrow(cursor, "date");
    final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "area_size");
    final List<DayWordData> _res = new ArrayList<DayWordData>(cursor.getCount());
    while (cursor.moveToNext()) {
      final DayWordData _item = new DayWordData();
      _item.setUid(cursor.getLong(_cursorIndexOfUid));
      _item.setId(cursor.getInt(_cursorIndexOfId));
      // Nullable columns are checked with isNull first, so a NULL stays null in the entity.
      _item.setGuid(cursor.isNull(_cursorIndexOfGuid) ? null : cursor.getString(_cursorIndexOfGuid));
      _item.setDateTimestamp(cursor.isNull(_cursorIndexOfEndTime) ? null : cursor.getLong(_cursorIndexOfEndTime));
      _item.setDate(cursor.isNull(_cursorIndexOfDate) ? null : cursor.getString(_cursorIndexOfDate));
      _item.setAreaSize(cursor.getDouble(_cursorIndexOfAreaSize));
      _res.add(_item);
    }
    return _res;
  }
}
