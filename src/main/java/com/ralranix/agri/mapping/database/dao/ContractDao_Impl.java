/*
 * Maps ContractData objects to rows of the SQLite table `contracts` through Room, and maps rows
 * back into new ContractData objects. Writes go through four statement adapters built once in the
 * constructor; each pairs an SQL string with a bind method that fills the placeholders from the
 * object's getters in column order, and every write method wraps its adapter call in one
 * transaction. Reads acquire a pooled RoomSQLiteQuery, bind any argument, run it through DBUtil,
 * copy each cursor row into a ContractData by looking up column indexes by name, then close the
 * cursor and release the query. The paged and LiveData reads do not run their query when called;
 * the paging library or an active observer runs it later, and Room reruns it when `contracts`
 * changes. Every method works on the single RoomDatabase given to the constructor.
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
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.agri.mapping.database.entity.ContractData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements each ContractDao method against the `contracts` table. The only state is the final
 * database reference and the four adapters, all assigned once in the constructor and never
 * replaced.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ContractDao_Impl implements ContractDao {
  // Database that every adapter and query runs against; the write methods also use it to begin,
  // mark and end their transactions, so adapters and transactions always refer to the same
  // connection source.
  private final RoomDatabase db;

  // Adapter used by insert(ContractData...). Its statement is INSERT OR REPLACE, so a row that
  // conflicts with an existing one under a uniqueness rule replaces that row instead of raising an
  // error.
  private final EntityInsertionAdapter<ContractData> __insertionAdapterOfContractData;

  // Adapter used by insert(List). It binds exactly as the adapter above, but its statement is
  // INSERT OR ABORT, so a conflicting row makes the statement throw instead of replacing the
  // stored row.
  private final EntityInsertionAdapter<ContractData> __insertionAdapterOfContractData_1;

  // Adapter shared by both delete overloads. It matches rows by id alone, so every other field of
  // the passed object is ignored and may hold stale values.
  private final EntityDeletionOrUpdateAdapter<ContractData> __deletionAdapterOfContractData;

  // Adapter used by update. It rewrites all twenty columns of the row whose id matches the
  // object's id, binding the id twice: once as the new value and once in the WHERE clause.
  private final EntityDeletionOrUpdateAdapter<ContractData> __updateAdapterOfContractData;

  // Stores the database and builds the four adapters; no SQL runs here, each adapter only prepares
  // its statement when a write method first uses it.
  public ContractDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfContractData = new EntityInsertionAdapter<ContractData>(__db) {
      @Override
      public String createQuery() {
        // The twenty column names are listed in the same order as the bind indexes below, so
        // adding, removing or moving a column means changing this list and every bindX index
        // together. nullif(?, 0) turns an id of 0 into NULL, so an object still holding the
        // default id 0 is not stored under the literal key 0; with an integer primary key SQLite
        // then chooses the key itself.
        return "INSERT OR REPLACE INTO `contracts` (`id`,`contract_id`,`guid`,`name`,`address`,`area_size`,`crop`,`description`,`unit_price`,`user_uid`,`start_at`,`end_at`,`lat`,`lng`,`update_microts`,`spray_area_size`,`survey_area_size`,`range`,`contract_land_offset`,`contract_content`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractData value) {
        // Placeholder 1 feeds nullif: an id of 0 reaches the table as NULL, while any other id,
        // for example 42, is written as 42 and replaces a stored row 42 under this adapter's
        // REPLACE rule.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getContractId());
        // Each nullable string field is checked first and bound as SQL NULL when the field is
        // null, otherwise as text; the same pattern repeats for name, address, crop, description,
        // user_uid, range and contract_content.
        if (value.getGuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        // Double fields are bound straight through bindDouble with no null branch and no range
        // check, so a value left at its default is stored as 0.0 rather than NULL.
        stmt.bindDouble(6, value.getAreaSize());
        if (value.getCrop() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCrop());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        stmt.bindDouble(9, value.getUnitPrice());
        if (value.getUserUid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserUid());
        }
        // Long fields such as start_at and end_at are bound through bindLong as given; nothing
        // here relates them to each other or to any clock, so they are stored exactly as the
        // object holds them.
        stmt.bindLong(11, value.getStartAt());
        stmt.bindLong(12, value.getEndAt());
        stmt.bindDouble(13, value.getLat());
        stmt.bindDouble(14, value.getLng());
        // update_microts is copied from the object like any other field; this adapter does not set
        // or advance it, so callers decide its value before inserting.
        stmt.bindLong(15, value.getUpdateMicrots());
        stmt.bindDouble(16, value.getSprayAreaSize());
        stmt.bindDouble(17, value.getSurveyAreaSize());
        if (value.getRange() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRange());
        }
        // contract_land_offset goes through bindLong, which takes a primitive value, so the column
        // receives a number on every insert through this adapter.
        stmt.bindLong(19, value.getContractLandOffset());
        if (value.getContractContent() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getContractContent());
        }
      }
    };
    // Second insertion adapter; its bind method matches the first one field for field and index
    // for index, and only the conflict clause of its SQL differs.
    this.__insertionAdapterOfContractData_1 = new EntityInsertionAdapter<ContractData>(__db) {
      @Override
      public String createQuery() {
        // On a conflict ABORT undoes just the failing statement and throws; because insert(List)
        // then never reaches setTransactionSuccessful, the rows already inserted from the same
        // list are rolled back as well.
        return "INSERT OR ABORT INTO `contracts` (`id`,`contract_id`,`guid`,`name`,`address`,`area_size`,`crop`,`description`,`unit_price`,`user_uid`,`start_at`,`end_at`,`lat`,`lng`,`update_microts`,`spray_area_size`,`survey_area_size`,`range`,`contract_land_offset`,`contract_content`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractData value) {
        // As in the other insertion adapter, placeholder 1 is wrapped in nullif, so an id of 0 is
        // stored as NULL and any other id is written unchanged.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getContractId());
        // Same null handling as above: a null string field becomes SQL NULL, anything else is
        // bound as text at the same index the column list names.
        if (value.getGuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        // Doubles and longs below are bound directly, so these columns never receive NULL from
        // this adapter.
        stmt.bindDouble(6, value.getAreaSize());
        if (value.getCrop() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCrop());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        stmt.bindDouble(9, value.getUnitPrice());
        if (value.getUserUid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserUid());
        }
        stmt.bindLong(11, value.getStartAt());
        stmt.bindLong(12, value.getEndAt());
        stmt.bindDouble(13, value.getLat());
        stmt.bindDouble(14, value.getLng());
        stmt.bindLong(15, value.getUpdateMicrots());
        stmt.bindDouble(16, value.getSprayAreaSize());
        stmt.bindDouble(17, value.getSurveyAreaSize());
        if (value.getRange() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRange());
        }
        // contract_land_offset and the other long columns keep the same indexes here as in the
        // REPLACE adapter; the two bind methods must stay aligned with their shared column list.
        stmt.bindLong(19, value.getContractLandOffset());
        if (value.getContractContent() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getContractContent());
        }
      }
    };
    // Deletion adapter; handleMultiple runs its statement once per object passed to delete.
    this.__deletionAdapterOfContractData = new EntityDeletionOrUpdateAdapter<ContractData>(__db) {
      @Override
      public String createQuery() {
        // Matches only on id; an object whose id has no row deletes nothing and raises no error.
        return "DELETE FROM `contracts` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractData value) {
        // The id is bound as it stands, without nullif, so an object with id 0 matches only a row
        // whose id is literally 0.
        stmt.bindLong(1, value.getId());
      }
    };
    // Update adapter; handleMultiple runs its statement once per object passed to update.
    this.__updateAdapterOfContractData = new EntityDeletionOrUpdateAdapter<ContractData>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT: if the new values break a constraint, the statement throws, and update
        // then rolls back every row changed in that call. Setting `id` to the same value the WHERE
        // clause uses leaves the key where it was.
        return "UPDATE OR ABORT `contracts` SET `id` = ?,`contract_id` = ?,`guid` = ?,`name` = ?,`address` = ?,`area_size` = ?,`crop` = ?,`description` = ?,`unit_price` = ?,`user_uid` = ?,`start_at` = ?,`end_at` = ?,`lat` = ?,`lng` = ?,`update_microts` = ?,`spray_area_size` = ?,`survey_area_size` = ?,`range` = ?,`contract_land_offset` = ?,`contract_content` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ContractData value) {
        // Placeholder 1 writes the object's own id back, the same value bound to placeholder 21;
        // unlike the insert adapters there is no nullif here, so an id of 0 stays 0.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getContractId());
        // Null string fields are written as SQL NULL, so updating with an object whose guid is
        // null clears the stored guid rather than keeping the old one.
        if (value.getGuid() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getGuid());
        }
        if (value.getName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getName());
        }
        if (value.getAddress() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getAddress());
        }
        // Every column is overwritten, including doubles and longs left at their defaults; passing
        // a partly filled object replaces stored values with 0 or 0.0.
        stmt.bindDouble(6, value.getAreaSize());
        if (value.getCrop() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getCrop());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDescription());
        }
        stmt.bindDouble(9, value.getUnitPrice());
        if (value.getUserUid() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUserUid());
        }
        stmt.bindLong(11, value.getStartAt());
        stmt.bindLong(12, value.getEndAt());
        stmt.bindDouble(13, value.getLat());
        stmt.bindDouble(14, value.getLng());
        stmt.bindLong(15, value.getUpdateMicrots());
        stmt.bindDouble(16, value.getSprayAreaSize());
        stmt.bindDouble(17, value.getSurveyAreaSize());
        if (value.getRange() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getRange());
        }
        stmt.bindLong(19, value.getContractLandOffset());
        if (value.getContractContent() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getContractContent());
        }
        // Placeholder 21 selects the row; an object whose id matches no row updates nothing and
        // raises no error.
        stmt.bindLong(21, value.getId());
      }
    };
  }

  // Writes every object through the REPLACE adapter in one transaction. The assertion throws when
  // the caller is inside a Room suspending transaction, where this blocking call would run on the
  // wrong thread.
  @Override
  public void insert(ContractData... contractDatas) {
    this.db.assertNotSuspendingTransaction();
    // The transaction groups all inserts of this call: on success they commit together, and an
    // empty array begins and commits a transaction that writes nothing.
    this.db.beginTransaction();
    try {
      // The adapter inserts each element in order; if one throws, the exception skips
      // setTransactionSuccessful and propagates to the caller.
      this.__insertionAdapterOfContractData.insert(contractDatas);
      this.db.setTransactionSuccessful();
    } finally {
      // endTransaction in finally runs on both paths: it commits when the transaction was marked
      // successful and rolls back every row of this call otherwise.
      this.db.endTransaction();
    }
  }

  // List overload using the ABORT adapter. Example: for a list of three where the second row
  // collides with a stored row under a uniqueness rule, the first row is inserted, the second
  // throws, the transaction ends unmarked, and the table ends unchanged while the exception
  // reaches the caller.
  @Override
  public void insert(List<ContractData> data) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__insertionAdapterOfContractData_1.insert(data);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  @Override
  public void delete(ContractData... contractDatas) {
    // Same not-in-suspending-transaction check as the insert methods, done before the transaction
    // begins.
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      // handleMultiple runs one DELETE per element and returns the number of rows removed; that
      // count is dropped here, so callers cannot tell how many objects matched a row.
      this.__deletionAdapterOfContractData.handleMultiple(contractDatas);
      this.db.setTransactionSuccessful();
    } finally {
      // Ending in finally rolls back deletes already made in this call if a later one throws.
      this.db.endTransaction();
    }
  }

  // List overload of delete; it shares the single deletion adapter with the array overload and
  // behaves the same, including on an empty list.
  @Override
  public void delete(List<ContractData> data) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__deletionAdapterOfContractData.handleMultiple(data);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // Runs one UPDATE per object inside one transaction; if any of them throws under ABORT, none of
  // the updates in this call are kept, and the updated-row count is dropped just as in delete.
  @Override
  public void update(ContractData... contractDatas) {
    this.db.assertNotSuspendingTransaction();
    this.db.beginTransaction();
    try {
      this.__updateAdapterOfContractData.handleMultiple(contractDatas);
      this.db.setTransactionSuccessful();
    } finally {
      this.db.endTransaction();
    }
  }

  // Reads every row in whatever order SQLite returns them, since the SQL has no ORDER BY. An empty
  // table gives an empty list, never null.
  @Override
  public List<ContractData> queryAll() {
    final String _sql = "SELECT *FROM contracts";
    // Acquires a pooled query with zero arguments; it must be returned with release, which the
    // finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means no cancellation
    // signal; the cursor stays open until the finally block.
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      // Column indexes are looked up by name once per query rather than per row;
      // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing, so a renamed
      // column fails here before any row is read.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "start_at");
      final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_area_size");
      final int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_area_size");
      final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "range");
      final int _cursorIndexOfContractLandOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_land_offset");
      final int _cursorIndexOfContractContent = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_content");
      // The list is sized from the cursor's row count so it need not grow while rows are added.
      final List<ContractData> _result = new ArrayList<ContractData>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once and
      // ends the loop after the last.
      while(_cursor.moveToNext()) {
        final ContractData _item;
        _item = new ContractData();
        final long _tmpId;
        // Numeric columns are read with getLong or getDouble into primitive temporaries, so these
        // fields always receive a number.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpContractId;
        _tmpContractId = _cursor.getLong(_cursorIndexOfContractId);
        _item.setContractId(_tmpContractId);
        final String _tmpGuid;
        // getString returns null for an SQL NULL, so guid and the other string fields can come
        // back null even though the object was built fresh.
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        _item.setGuid(_tmpGuid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final double _tmpAreaSize;
        _tmpAreaSize = _cursor.getDouble(_cursorIndexOfAreaSize);
        _item.setAreaSize(_tmpAreaSize);
        final String _tmpCrop;
        _tmpCrop = _cursor.getString(_cursorIndexOfCrop);
        _item.setCrop(_tmpCrop);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final double _tmpUnitPrice;
        _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);
        _item.setUnitPrice(_tmpUnitPrice);
        final String _tmpUserUid;
        _tmpUserUid = _cursor.getString(_cursorIndexOfUserUid);
        _item.setUserUid(_tmpUserUid);
        final long _tmpStartAt;
        _tmpStartAt = _cursor.getLong(_cursorIndexOfStartAt);
        _item.setStartAt(_tmpStartAt);
        final long _tmpEndAt;
        _tmpEndAt = _cursor.getLong(_cursorIndexOfEndAt);
        _item.setEndAt(_tmpEndAt);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final long _tmpUpdateMicrots;
        _tmpUpdateMicrots = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        _item.setUpdateMicrots(_tmpUpdateMicrots);
        final double _tmpSprayAreaSize;
        _tmpSprayAreaSize = _cursor.getDouble(_cursorIndexOfSprayAreaSize);
        _item.setSprayAreaSize(_tmpSprayAreaSize);
        final double _tmpSurveyAreaSize;
        _tmpSurveyAreaSize = _cursor.getDouble(_cursorIndexOfSurveyAreaSize);
        _item.setSurveyAreaSize(_tmpSurveyAreaSize);
        final String _tmpRange;
        _tmpRange = _cursor.getString(_cursorIndexOfRange);
        _item.setRange(_tmpRange);
        final long _tmpContractLandOffset;
        _tmpContractLandOffset = _cursor.getLong(_cursorIndexOfContractLandOffset);
        _item.setContractLandOffset(_tmpContractLandOffset);
        final String _tmpContractContent;
        _tmpContractContent = _cursor.getString(_cursorIndexOfContractContent);
        _item.setContractContent(_tmpContractContent);
        // Each row becomes its own ContractData; no object is reused between rows.
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing the cursor and releasing the query in finally frees both even when a column lookup
      // or row read throws.
      _cursor.close();
      _statement.release();
    }
  }

  // count(*) returns exactly one row even for an empty table, so the moveToFirst branch normally
  // reads the count and the fallback of 0 covers only a cursor with no row.
  @Override
  public int queryContractCount() {
    final String _sql = "SELECT count(*) FROM contracts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 is the only column of the result, so it is read by position rather than by
        // name.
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

  // Runs no query when called; the returned factory builds a new LimitOffsetDataSource each time
  // the paging library asks for a source, for example after the previous one was invalidated.
  @Override
  public DataSource.Factory<Integer, ContractData> query() {
    // Rows come newest contract_id first, and the paging source runs this SQL in LIMIT/OFFSET
    // windows. Example: with a page size of 20 the second page covers rows 21 to 40 of this
    // ordering; rows sharing a contract_id have no fixed order among themselves, so they may shift
    // between pages.
    final String _sql = "SELECT * FROM contracts ORDER BY contract_id DESC";
    // The statement is acquired once here and shared by every data source the factory creates; it
    // has no arguments, so sharing it binds nothing.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, ContractData>() {
      @Override
      public LimitOffsetDataSource<ContractData> create() {
        // Naming "contracts" makes the source observe that table, so any write to it invalidates
        // the source and the paging library loads again through create; false means rows are not
        // loaded inside a transaction.
        return new LimitOffsetDataSource<ContractData>(db, _statement, false, "contracts") {
          @Override
          protected List<ContractData> convertRows(Cursor cursor) {
            // Indexes are resolved per window because each window arrives as a new cursor.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(cursor, "contract_id");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(cursor, "address");
            final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "area_size");
            final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(cursor, "crop");
            final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(cursor, "unit_price");
            final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(cursor, "user_uid");
            final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(cursor, "start_at");
            final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(cursor, "end_at");
            final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
            final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
            final int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "spray_area_size");
            final int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "survey_area_size");
            final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(cursor, "range");
            final int _cursorIndexOfContractLandOffset = CursorUtil.getColumnIndexOrThrow(cursor, "contract_land_offset");
            final int _cursorIndexOfContractContent = CursorUtil.getColumnIndexOrThrow(cursor, "contract_content");
            // The list size matches the window, at most the page size the paging library
            // requested.
            final List<ContractData> _result = new ArrayList<ContractData>(cursor.getCount());
            while(cursor.moveToNext()) {
              final ContractData _item;
              _item = new ContractData();
              final long _tmpId;
              _tmpId = cursor.getLong(_cursorIndexOfId);
              _item.setId(_tmpId);
              final long _tmpContractId;
              _tmpContractId = cursor.getLong(_cursorIndexOfContractId);
              _item.setContractId(_tmpContractId);
              final String _tmpGuid;
              _tmpGuid = cursor.getString(_cursorIndexOfGuid);
              _item.setGuid(_tmpGuid);
              final String _tmpName;
              _tmpName = cursor.getString(_cursorIndexOfName);
              _item.setName(_tmpName);
              final String _tmpAddress;
              _tmpAddress = cursor.getString(_cursorIndexOfAddress);
              _item.setAddress(_tmpAddress);
              final double _tmpAreaSize;
              _tmpAreaSize = cursor.getDouble(_cursorIndexOfAreaSize);
              _item.setAreaSize(_tmpAreaSize);
              final String _tmpCrop;
              _tmpCrop = cursor.getString(_cursorIndexOfCrop);
              _item.setCrop(_tmpCrop);
              final String _tmpDescription;
              _tmpDescription = cursor.getString(_cursorIndexOfDescription);
              _item.setDescription(_tmpDescription);
              final double _tmpUnitPrice;
              _tmpUnitPrice = cursor.getDouble(_cursorIndexOfUnitPrice);
              _item.setUnitPrice(_tmpUnitPrice);
              final String _tmpUserUid;
              _tmpUserUid = cursor.getString(_cursorIndexOfUserUid);
              _item.setUserUid(_tmpUserUid);
              final long _tmpStartAt;
              _tmpStartAt = cursor.getLong(_cursorIndexOfStartAt);
              _item.setStartAt(_tmpStartAt);
              final long _tmpEndAt;
              _tmpEndAt = cursor.getLong(_cursorIndexOfEndAt);
              _item.setEndAt(_tmpEndAt);
              final double _tmpLat;
              _tmpLat = cursor.getDouble(_cursorIndexOfLat);
              _item.setLat(_tmpLat);
              final double _tmpLng;
              _tmpLng = cursor.getDouble(_cursorIndexOfLng);
              _item.setLng(_tmpLng);
              final long _tmpUpdateMicrots;
              _tmpUpdateMicrots = cursor.getLong(_cursorIndexOfUpdateMicrots);
              _item.setUpdateMicrots(_tmpUpdateMicrots);
              final double _tmpSprayAreaSize;
              _tmpSprayAreaSize = cursor.getDouble(_cursorIndexOfSprayAreaSize);
              _item.setSprayAreaSize(_tmpSprayAreaSize);
              final double _tmpSurveyAreaSize;
              _tmpSurveyAreaSize = cursor.getDouble(_cursorIndexOfSurveyAreaSize);
              _item.setSurveyAreaSize(_tmpSurveyAreaSize);
              final String _tmpRange;
              _tmpRange = cursor.getString(_cursorIndexOfRange);
              _item.setRange(_tmpRange);
              final long _tmpContractLandOffset;
              _tmpContractLandOffset = cursor.getLong(_cursorIndexOfContractLandOffset);
              _item.setContractLandOffset(_tmpContractLandOffset);
              final String _tmpContractContent;
              _tmpContractContent = cursor.getString(_cursorIndexOfContractContent);
              _item.setContractContent(_tmpContractContent);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  @Override
  public ContractData queryLastContract() {
    // Returns the row with the largest positive id and skips rows with id 0 or below. Returns
    // null when no such row exists.
    final String _sql = "SELECT * FROM contracts WHERE id>0 ORDER BY id DESC LIMIT 1 ";
    // No arguments are bound: the id filter and the LIMIT are fixed in the SQL.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "start_at");
      final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_area_size");
      final int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_area_size");
      final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "range");
      final int _cursorIndexOfContractLandOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_land_offset");
      final int _cursorIndexOfContractContent = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_content");
      final ContractData _result;
      // LIMIT 1 leaves at most one row, so moveToFirst alone decides between an object and null.
      if(_cursor.moveToFirst()) {
        _result = new ContractData();
        final long _tmpId;
        // The id read back is the largest positive id, which is a row key rather than a count of
        // rows.
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpContractId;
        _tmpContractId = _cursor.getLong(_cursorIndexOfContractId);
        _result.setContractId(_tmpContractId);
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        _result.setGuid(_tmpGuid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _result.setAddress(_tmpAddress);
        final double _tmpAreaSize;
        _tmpAreaSize = _cursor.getDouble(_cursorIndexOfAreaSize);
        _result.setAreaSize(_tmpAreaSize);
        final String _tmpCrop;
        _tmpCrop = _cursor.getString(_cursorIndexOfCrop);
        _result.setCrop(_tmpCrop);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final double _tmpUnitPrice;
        _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);
        _result.setUnitPrice(_tmpUnitPrice);
        final String _tmpUserUid;
        _tmpUserUid = _cursor.getString(_cursorIndexOfUserUid);
        _result.setUserUid(_tmpUserUid);
        final long _tmpStartAt;
        _tmpStartAt = _cursor.getLong(_cursorIndexOfStartAt);
        _result.setStartAt(_tmpStartAt);
        final long _tmpEndAt;
        _tmpEndAt = _cursor.getLong(_cursorIndexOfEndAt);
        _result.setEndAt(_tmpEndAt);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _result.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _result.setLng(_tmpLng);
        final long _tmpUpdateMicrots;
        _tmpUpdateMicrots = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        _result.setUpdateMicrots(_tmpUpdateMicrots);
        final double _tmpSprayAreaSize;
        _tmpSprayAreaSize = _cursor.getDouble(_cursorIndexOfSprayAreaSize);
        _result.setSprayAreaSize(_tmpSprayAreaSize);
        final double _tmpSurveyAreaSize;
        _tmpSurveyAreaSize = _cursor.getDouble(_cursorIndexOfSurveyAreaSize);
        _result.setSurveyAreaSize(_tmpSurveyAreaSize);
        final String _tmpRange;
        _tmpRange = _cursor.getString(_cursorIndexOfRange);
        _result.setRange(_tmpRange);
        final long _tmpContractLandOffset;
        _tmpContractLandOffset = _cursor.getLong(_cursorIndexOfContractLandOffset);
        _result.setContractLandOffset(_tmpContractLandOffset);
        final String _tmpContractContent;
        _tmpContractContent = _cursor.getString(_cursorIndexOfContractContent);
        // contract_content is the last field copied; the object is returned only after all twenty
        // fields are set.
        _result.setContractContent(_tmpContractContent);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released only after the cursor is closed, on both the found and the
      // not-found path.
      _statement.release();
    }
  }

  // Returns at once; Room runs the callable on its query executor when the LiveData gains an
  // active observer and again each time `contracts` changes, which is why there is no
  // blocking-call assertion here.
  @Override
  public LiveData<ContractData> queryLiveContract(String guid) {
    // IN with a single placeholder behaves as guid = ?. A null guid binds NULL, and NULL never
    // compares equal in SQL, so the LiveData then emits null.
    final String _sql = "SELECT * FROM contracts WHERE guid IN(?)";
    // One argument slot is acquired, matching the single placeholder.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    // The array lists the tables whose changes trigger a rerun; false means the callable is not
    // wrapped in a transaction.
    return db.getInvalidationTracker().createLiveData(new String[]{"contracts"}, false, new Callable<ContractData>() {
      @Override
      protected void finalize() {
        _statement.release();
      }

      @Override
      public ContractData call() throws Exception {
        // Queries with the statement bound once above; the guid cannot change for the life of this
        // LiveData.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
          final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
          final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
          final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
          final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "start_at");
          final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
          final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
          final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
          final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
          final int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_area_size");
          final int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_area_size");
          final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "range");
          final int _cursorIndexOfContractLandOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_land_offset");
          final int _cursorIndexOfContractContent = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_content");
          final ContractData _result;
          // When several rows share the guid, only the first row the cursor returns is used, and
          // without an ORDER BY which one is not fixed.
          if (_cursor.moveToFirst()) {
            _result = new ContractData();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final long _tmpContractId;
            _tmpContractId = _cursor.getLong(_cursorIndexOfContractId);
            _result.setContractId(_tmpContractId);
            final String _tmpGuid;
            _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
            _result.setGuid(_tmpGuid);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpAddress;
            _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
            _result.setAddress(_tmpAddress);
            final double _tmpAreaSize;
            _tmpAreaSize = _cursor.getDouble(_cursorIndexOfAreaSize);
            _result.setAreaSize(_tmpAreaSize);
            final String _tmpCrop;
            _tmpCrop = _cursor.getString(_cursorIndexOfCrop);
            _result.setCrop(_tmpCrop);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
            final double _tmpUnitPrice;
            _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);
            _result.setUnitPrice(_tmpUnitPrice);
            final String _tmpUserUid;
            _tmpUserUid = _cursor.getString(_cursorIndexOfUserUid);
            _result.setUserUid(_tmpUserUid);
            final long _tmpStartAt;
            _tmpStartAt = _cursor.getLong(_cursorIndexOfStartAt);
            _result.setStartAt(_tmpStartAt);
            final long _tmpEndAt;
            _tmpEndAt = _cursor.getLong(_cursorIndexOfEndAt);
            _result.setEndAt(_tmpEndAt);
            final double _tmpLat;
            _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
            _result.setLat(_tmpLat);
            final double _tmpLng;
            _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
            _result.setLng(_tmpLng);
            final long _tmpUpdateMicrots;
            _tmpUpdateMicrots = _cursor.getLong(_cursorIndexOfUpdateMicrots);
            _result.setUpdateMicrots(_tmpUpdateMicrots);
            final double _tmpSprayAreaSize;
            _tmpSprayAreaSize = _cursor.getDouble(_cursorIndexOfSprayAreaSize);
            _result.setSprayAreaSize(_tmpSprayAreaSize);
            final double _tmpSurveyAreaSize;
            _tmpSurveyAreaSize = _cursor.getDouble(_cursorIndexOfSurveyAreaSize);
            _result.setSurveyAreaSize(_tmpSurveyAreaSize);
            final String _tmpRange;
            _tmpRange = _cursor.getString(_cursorIndexOfRange);
            _result.setRange(_tmpRange);
            final long _tmpContractLandOffset;
            _tmpContractLandOffset = _cursor.getLong(_cursorIndexOfContractLandOffset);
            _result.setContractLandOffset(_tmpContractLandOffset);
            final String _tmpContractContent;
            _tmpContractContent = _cursor.getString(_cursorIndexOfContractContent);
            _result.setContractContent(_tmpContractContent);
          } else {
            // No matching row makes the LiveData emit null rather than keep its previous value.
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays bound for the next
          // invalidation.
          _cursor.close();
        }
      }
    });
  }

  // Blocking form of queryLiveContract: it runs once on the caller's thread and returns the first
  // row whose guid matches, or null.
  @Override
  public ContractData queryContract(String guid) {
    final String _sql = "SELECT * FROM contracts WHERE guid IN(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null guid binds NULL, which matches no row, so the method then returns null instead of
    // throwing.
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "start_at");
      final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_area_size");
      final int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_area_size");
      final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "range");
      final int _cursorIndexOfContractLandOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_land_offset");
      final int _cursorIndexOfContractContent = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_content");
      final ContractData _result;
      // With duplicate guids the first row returned wins, as in the LiveData variant.
      if(_cursor.moveToFirst()) {
        _result = new ContractData();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpContractId;
        _tmpContractId = _cursor.getLong(_cursorIndexOfContractId);
        _result.setContractId(_tmpContractId);
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        _result.setGuid(_tmpGuid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _result.setAddress(_tmpAddress);
        final double _tmpAreaSize;
        _tmpAreaSize = _cursor.getDouble(_cursorIndexOfAreaSize);
        _result.setAreaSize(_tmpAreaSize);
        final String _tmpCrop;
        _tmpCrop = _cursor.getString(_cursorIndexOfCrop);
        _result.setCrop(_tmpCrop);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final double _tmpUnitPrice;
        _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);
        _result.setUnitPrice(_tmpUnitPrice);
        final String _tmpUserUid;
        _tmpUserUid = _cursor.getString(_cursorIndexOfUserUid);
        _result.setUserUid(_tmpUserUid);
        final long _tmpStartAt;
        _tmpStartAt = _cursor.getLong(_cursorIndexOfStartAt);
        _result.setStartAt(_tmpStartAt);
        final long _tmpEndAt;
        _tmpEndAt = _cursor.getLong(_cursorIndexOfEndAt);
        _result.setEndAt(_tmpEndAt);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _result.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _result.setLng(_tmpLng);
        final long _tmpUpdateMicrots;
        _tmpUpdateMicrots = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        _result.setUpdateMicrots(_tmpUpdateMicrots);
        final double _tmpSprayAreaSize;
        _tmpSprayAreaSize = _cursor.getDouble(_cursorIndexOfSprayAreaSize);
        _result.setSprayAreaSize(_tmpSprayAreaSize);
        final double _tmpSurveyAreaSize;
        _tmpSurveyAreaSize = _cursor.getDouble(_cursorIndexOfSurveyAreaSize);
        _result.setSurveyAreaSize(_tmpSurveyAreaSize);
        final String _tmpRange;
        _tmpRange = _cursor.getString(_cursorIndexOfRange);
        _result.setRange(_tmpRange);
        final long _tmpContractLandOffset;
        _tmpContractLandOffset = _cursor.getLong(_cursorIndexOfContractLandOffset);
        _result.setContractLandOffset(_tmpContractLandOffset);
        final String _tmpContractContent;
        _tmpContractContent = _cursor.getString(_cursorIndexOfContractContent);
        _result.setContractContent(_tmpContractContent);
      } else {
        // null means no row matched; callers must check before use.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up by contract_id, a column separate from the row id used by delete, update and
  // queryLastContract.
  @Override
  public ContractData queryContract(long contractId) {
    final String _sql = "SELECT * FROM contracts WHERE contract_id IN(?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The argument is a primitive long, so no null branch is needed before binding.
    _statement.bindLong(_argIndex, contractId);
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "start_at");
      final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_area_size");
      final int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_area_size");
      final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "range");
      final int _cursorIndexOfContractLandOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_land_offset");
      final int _cursorIndexOfContractContent = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_content");
      final ContractData _result;
      // Only the first matching row is read when several share the contract_id; the rest are
      // ignored.
      if(_cursor.moveToFirst()) {
        _result = new ContractData();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _result.setId(_tmpId);
        final long _tmpContractId;
        _tmpContractId = _cursor.getLong(_cursorIndexOfContractId);
        _result.setContractId(_tmpContractId);
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        _result.setGuid(_tmpGuid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _result.setAddress(_tmpAddress);
        final double _tmpAreaSize;
        _tmpAreaSize = _cursor.getDouble(_cursorIndexOfAreaSize);
        _result.setAreaSize(_tmpAreaSize);
        final String _tmpCrop;
        _tmpCrop = _cursor.getString(_cursorIndexOfCrop);
        _result.setCrop(_tmpCrop);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _result.setDescription(_tmpDescription);
        final double _tmpUnitPrice;
        _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);
        _result.setUnitPrice(_tmpUnitPrice);
        final String _tmpUserUid;
        _tmpUserUid = _cursor.getString(_cursorIndexOfUserUid);
        _result.setUserUid(_tmpUserUid);
        final long _tmpStartAt;
        _tmpStartAt = _cursor.getLong(_cursorIndexOfStartAt);
        _result.setStartAt(_tmpStartAt);
        final long _tmpEndAt;
        _tmpEndAt = _cursor.getLong(_cursorIndexOfEndAt);
        _result.setEndAt(_tmpEndAt);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _result.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _result.setLng(_tmpLng);
        final long _tmpUpdateMicrots;
        _tmpUpdateMicrots = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        _result.setUpdateMicrots(_tmpUpdateMicrots);
        final double _tmpSprayAreaSize;
        _tmpSprayAreaSize = _cursor.getDouble(_cursorIndexOfSprayAreaSize);
        _result.setSprayAreaSize(_tmpSprayAreaSize);
        final double _tmpSurveyAreaSize;
        _tmpSurveyAreaSize = _cursor.getDouble(_cursorIndexOfSurveyAreaSize);
        _result.setSurveyAreaSize(_tmpSurveyAreaSize);
        final String _tmpRange;
        _tmpRange = _cursor.getString(_cursorIndexOfRange);
        _result.setRange(_tmpRange);
        final long _tmpContractLandOffset;
        _tmpContractLandOffset = _cursor.getLong(_cursorIndexOfContractLandOffset);
        _result.setContractLandOffset(_tmpContractLandOffset);
        final String _tmpContractContent;
        _tmpContractContent = _cursor.getString(_cursorIndexOfContractContent);
        _result.setContractContent(_tmpContractContent);
      } else {
        // Returns null when no row carries that contract_id, for example when contractId is 0 and
        // no stored row uses 0.
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Uses name as a LIKE pattern exactly as passed, so the caller supplies any wildcards: "%farm%"
  // matches every name containing farm, while "farm" matches only names equal to it, ignoring case
  // for ASCII letters under SQLite's default LIKE.
  @Override
  public List<ContractData> queryByName(String name) {
    final String _sql = "SELECT * FROM contracts where name like ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and LIKE against NULL is never true, so the result is an empty list.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    this.db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
      final int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
      final int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
      final int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "start_at");
      final int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_area_size");
      final int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_area_size");
      final int _cursorIndexOfRange = CursorUtil.getColumnIndexOrThrow(_cursor, "range");
      final int _cursorIndexOfContractLandOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_land_offset");
      final int _cursorIndexOfContractContent = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_content");
      // Presized from the cursor's row count; no matches give an empty list rather than null.
      final List<ContractData> _result = new ArrayList<ContractData>(_cursor.getCount());
      // Matches are added in the order SQLite returns them, since the SQL has no ORDER BY.
      while(_cursor.moveToNext()) {
        final ContractData _item;
        _item = new ContractData();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpContractId;
        _tmpContractId = _cursor.getLong(_cursorIndexOfContractId);
        _item.setContractId(_tmpContractId);
        final String _tmpGuid;
        _tmpGuid = _cursor.getString(_cursorIndexOfGuid);
        _item.setGuid(_tmpGuid);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpAddress;
        _tmpAddress = _cursor.getString(_cursorIndexOfAddress);
        _item.setAddress(_tmpAddress);
        final double _tmpAreaSize;
        _tmpAreaSize = _cursor.getDouble(_cursorIndexOfAreaSize);
        _item.setAreaSize(_tmpAreaSize);
        final String _tmpCrop;
        _tmpCrop = _cursor.getString(_cursorIndexOfCrop);
        _item.setCrop(_tmpCrop);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final double _tmpUnitPrice;
        _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);
        _item.setUnitPrice(_tmpUnitPrice);
        final String _tmpUserUid;
        _tmpUserUid = _cursor.getString(_cursorIndexOfUserUid);
        _item.setUserUid(_tmpUserUid);
        final long _tmpStartAt;
        _tmpStartAt = _cursor.getLong(_cursorIndexOfStartAt);
        _item.setStartAt(_tmpStartAt);
        final long _tmpEndAt;
        _tmpEndAt = _cursor.getLong(_cursorIndexOfEndAt);
        _item.setEndAt(_tmpEndAt);
        final double _tmpLat;
        _tmpLat = _cursor.getDouble(_cursorIndexOfLat);
        _item.setLat(_tmpLat);
        final double _tmpLng;
        _tmpLng = _cursor.getDouble(_cursorIndexOfLng);
        _item.setLng(_tmpLng);
        final long _tmpUpdateMicrots;
        _tmpUpdateMicrots = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        _item.setUpdateMicrots(_tmpUpdateMicrots);
        final double _tmpSprayAreaSize;
        _tmpSprayAreaSize = _cursor.getDouble(_cursorIndexOfSprayAreaSize);
        _item.setSprayAreaSize(_tmpSprayAreaSize);
        final double _tmpSurveyAreaSize;
        _tmpSurveyAreaSize = _cursor.getDouble(_cursorIndexOfSurveyAreaSize);
        _item.setSurveyAreaSize(_tmpSurveyAreaSize);
        final String _tmpRange;
        _tmpRange = _cursor.getString(_cursorIndexOfRange);
        _item.setRange(_tmpRange);
        final long _tmpContractLandOffset;
        _tmpContractLandOffset = _cursor.getLong(_cursorIndexOfContractLandOffset);
        _item.setContractLandOffset(_tmpContractLandOffset);
        final String _tmpContractContent;
        _tmpContractContent = _cursor.getString(_cursorIndexOfContractContent);
        _item.setContractContent(_tmpContractContent);
        _result.add(_item);
      }
      // Every matching row is returned, not just the first, unlike the single-result lookups
      // above.
      return _result;
    } finally {
      // Cursor and pooled query are freed in finally, so a failing row read still returns the
      // query to Room's pool.
      _cursor.close();
      _statement.release();
    }
  }
}
