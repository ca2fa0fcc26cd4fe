/*
 * Stores and reads land records in the SQLite table contract_land through Room, mapping each row
 * to LandEntity, or to SimpleLandEntity when the content column is left out. Writes go through one
 * insert adapter and two reusable delete statements, all built in the constructor and shared by
 * every call on this object. Each write runs inside its own transaction, so a failure rolls it
 * back. Direct reads bind arguments into a pooled RoomSQLiteQuery, walk the cursor and then close
 * and release both in a finally block. The two paged reads instead hand the bound query to a
 * paging factory that keeps it for later loads.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity;
import com.ralranix.agri.operation.base.db.db.personal.entity.SimpleLandEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ContractLandDao against one RoomDatabase. Every method except the two paging
 * factories runs its SQL on the calling thread and returns only when the work is done. The paging
 * factories defer their SQL until a data source loads a page.
 */
public final class ContractLandDao_Impl implements ContractLandDao {
  /**
   * The database that every statement and query here runs on. It also supplies the transaction
   * calls and the table invalidation tracking that the paging sources depend on.
   */
  private final RoomDatabase __db;

  /**
   * Writes LandEntity objects with INSERT OR REPLACE. As a shared statement, it compiles its SQL
   * once and hands the compiled form to later inserts while no other insert is using it.
   */
  private final EntityInsertionAdapter<LandEntity> __insertionAdapterOfLandEntity;

  /**
   * Reusable statement with no parameters that empties the table. Each acquire must be paired with
   * a release so the cached statement returns to the pool for the next caller.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  /**
   * Reusable delete-by-guid statement. Its single parameter is rebound on every call, and the
   * statement must be released after use so that later calls can reuse it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  /**
   * Only builds the statement objects. The SQL strings returned by each createQuery are compiled
   * when that statement is first acquired, so constructing this class touches no table and cannot
   * fail on a schema mismatch.
   */
  public ContractLandDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLandEntity = new EntityInsertionAdapter<LandEntity>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means that a row colliding with an existing row on a primary key or unique
        // constraint causes the old row to be deleted first and the new one written. This makes
        // insert work as an upsert. The 22 columns listed here fix the meaning of each placeholder
        // index that bind fills below.
        return "INSERT OR REPLACE INTO `contract_land` (`id`,`guid`,`field_id`,`field_guid`,`type`,`source`,`name`,`contract_id`,`contract_uid`,`center_lat`,`center_lng`,`area_id`,`area_name`,`province_id`,`province_name`,`city_id`,`city_name`,`bound_area_size`,`bound_count`,`update_microts`,`update_at`,`content`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LandEntity value) {
        // Indexes 1 to 22 follow the column list in createQuery exactly. Adding, removing or
        // moving a column means renumbering every later bind call to match. The id is bound as the
        // entity carries it.
        stmt.bindLong(1, value.getId());
        // Each String field is checked for null first because the framework's bindString rejects
        // null. A null field is stored as SQL NULL instead. A NULL guid can later never be found
        // by the guid=? lookups, because equality with NULL is never true.
        if (value.getGuid() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getGuid());
        }
        stmt.bindLong(3, value.getField_id());
        if (value.getField_guid() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getField_guid());
        }
        // The int fields type and source go through bindLong. This widens them without loss, and
        // SQLite stores them as integers either way.
        stmt.bindLong(5, value.getType());
        stmt.bindLong(6, value.getSource());
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        // The numeric contract_id and the text contract_uid are stored side by side. Every
        // contract filter in this class matches on contract_uid, never on contract_id.
        stmt.bindLong(8, value.getContract_id());
        if (value.getContract_uid() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getContract_uid());
        }
        // Coordinates are bound as doubles. searchLandsByRegion later compares exactly these
        // stored values against plain numeric bounds, so whatever is written here decides which
        // boxes a land falls into.
        stmt.bindDouble(10, value.getCenter_lat());
        stmt.bindDouble(11, value.getCenter_lng());
        stmt.bindLong(12, value.getArea_id());
        if (value.getArea_name() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getArea_name());
        }
        // Province and city ids are written unchecked, together with their names. The DAO keeps no
        // link between an id and its name, so they stay consistent only if callers supply matching
        // pairs.
        stmt.bindLong(14, value.getProvince_id());
        if (value.getProvince_name() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getProvince_name());
        }
        stmt.bindLong(16, value.getCity_id());
        if (value.getCity_name() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCity_name());
        }
        // bound_area_size is a double and bound_count an integer. Both are copied as they are,
        // with no check on sign or range.
        stmt.bindDouble(18, value.getBound_area_size());
        stmt.bindLong(19, value.getBound_count());
        // Both timestamps are written as longs, exactly as the entity holds them.
        // queryByContractUid orders by update_at, so this value decides which row that method
        // returns for a contract.
        stmt.bindLong(20, value.getUpdate_microts());
        stmt.bindLong(21, value.getUpdate_at());
        // content is the only column left out of the SimpleLandEntity queries. It is read back
        // only by the methods that return LandEntity.
        if (value.getContent() == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.getContent());
        }
      }
    };
    // DELETE with no WHERE clause clears every row in one statement. It affects rows of all
    // contracts, not only one.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contract_land";
        return _query;
      }
    };
    // guid=? matches by SQL equality, so a NULL bound here matches no row at all.
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM contract_land WHERE guid=?";
        return _query;
      }
    };
  }

  /**
   * Wraps the single insert in an explicit transaction. If insert throws, setTransactionSuccessful
   * is skipped and endTransaction in finally rolls the write back, leaving the table unchanged.
   */
  @Override
  public void insert(final LandEntity info) {
    // Room's guard against this blocking call running inside a suspending transaction. It throws
    // in that case, before any transaction is opened.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter acquires its pooled statement, binds the entity through bind above and
      // executes it. It releases the statement itself, which is why no release call appears here.
      __insertionAdapterOfLandEntity.insert(info);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Inserts the whole list in one transaction, so either all of its rows are written or none are.
   * Elements go in list order. With OR REPLACE, a later element that collides with an earlier one
   * in the same list overwrites it, and the last one wins. An empty list commits an empty
   * transaction.
   */
  @Override
  public void insert(final List<LandEntity> infos) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfLandEntity.insert(infos);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Empties the table in a transaction. The statement is acquired before the transaction starts
   * and released after endTransaction in finally. This returns it to the pool even when executing
   * it throws.
   */
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // The count of affected rows is discarded here. Unlike delete, this method reports nothing
      // back to the caller.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  /**
   * Returns the number of rows whose guid equals the argument, as reported by executeUpdateDelete.
   * It returns 0 when none match, including when guid is null, since guid = NULL is never true in
   * SQL. If several rows share a guid, all of them are removed and counted.
   */
  @Override
  public int delete(final String guid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    // The argument is bound before the transaction starts. The compiled statement is shared across
    // calls, so each call overwrites the previous value at index 1.
    int _argIndex = 1;
    if (guid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, guid);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      // Returning inside try still runs the finally block. The transaction ends and the statement
      // goes back to the pool before the caller receives the count.
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  /**
   * Returns a paging factory over every row in the table. Nothing is queried until a pager calls
   * create and the data source loads a page. The RoomSQLiteQuery is acquired once here and shared
   * by every data source the factory creates, so this method does not release it.
   */
  @Override
  public DataSource.Factory<Integer, LandEntity> getList() {
    final String _sql = "SELECT * FROM contract_land";
    // The argument count is 0 because SELECT * with no WHERE clause has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new DataSource.Factory<Integer, LandEntity>() {
      @Override
      public LimitOffsetDataSource<LandEntity> create() {
        // LimitOffsetDataSource wraps the SELECT with LIMIT and OFFSET for each page and counts
        // the rows to get the total size. Naming contract_land registers an observer, so any
        // insert or delete through this DAO invalidates the source. The false argument means page
        // reads are not wrapped in a transaction.
        return new LimitOffsetDataSource<LandEntity>(__db, _statement, false, "contract_land") {
          @Override
          protected List<LandEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "field_id");
            final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "field_guid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(cursor, "contract_id");
            final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(cursor, "contract_uid");
            final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(cursor, "center_lat");
            final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(cursor, "center_lng");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(cursor, "area_id");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
            final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(cursor, "province_id");
            final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(cursor, "province_name");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
            final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bound_area_size");
            final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(cursor, "bound_count");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            // Sizing the list by cursor.getCount avoids regrowth during the loop. An empty page
            // gives an empty list, never null.
            final List<LandEntity> _result = new ArrayList<LandEntity>(cursor.getCount());
            // A fresh cursor sits before its first row, so moveToNext visits each row exactly once
            // and returns false after the last.
            while(cursor.moveToNext()) {
              final LandEntity _item;
              final long id;
              // For a NULL in an integer or real column, the cursor returns 0, while getString
              // returns null for NULL text. A mapped entity therefore cannot tell a NULL number
              // from a stored 0.
              id = cursor.getLong(_cursorIndexOfId);
              final String guid;
              guid = cursor.getString(_cursorIndexOfGuid);
              final long field_id;
              field_id = cursor.getLong(_cursorIndexOfFieldId);
              final String field_guid;
              field_guid = cursor.getString(_cursorIndexOfFieldGuid);
              final int type;
              type = cursor.getInt(_cursorIndexOfType);
              final int source;
              source = cursor.getInt(_cursorIndexOfSource);
              final String name;
              name = cursor.getString(_cursorIndexOfName);
              final long contract_id;
              contract_id = cursor.getLong(_cursorIndexOfContractId);
              final String contract_uid;
              contract_uid = cursor.getString(_cursorIndexOfContractUid);
              final double center_lat;
              center_lat = cursor.getDouble(_cursorIndexOfCenterLat);
              final double center_lng;
              center_lng = cursor.getDouble(_cursorIndexOfCenterLng);
              final long area_id;
              area_id = cursor.getLong(_cursorIndexOfAreaId);
              final String area_name;
              area_name = cursor.getString(_cursorIndexOfAreaName);
              final long province_id;
              province_id = cursor.getLong(_cursorIndexOfProvinceId);
              final String province_name;
              province_name = cursor.getString(_cursorIndexOfProvinceName);
              final long city_id;
              city_id = cursor.getLong(_cursorIndexOfCityId);
              final String city_name;
              city_name = cursor.getString(_cursorIndexOfCityName);
              final double bound_area_size;
              bound_area_size = cursor.getDouble(_cursorIndexOfBoundAreaSize);
              final int bound_count;
              bound_count = cursor.getInt(_cursorIndexOfBoundCount);
              final long update_microts;
              update_microts = cursor.getLong(_cursorIndexOfUpdateMicrots);
              final long update_at;
              update_at = cursor.getLong(_cursorIndexOfUpdateAt);
              final String content;
              content = cursor.getString(_cursorIndexOfContent);
              // Arguments follow the parameter order of the LandEntity constructor. Swapping two
              // values of the same type, such as center_lat and center_lng, would still compile
              // and silently mix up the data.
              _item = new LandEntity(id,guid,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at,content);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Pages the rows of one contract, highest id first. The uid is bound once, when the factory is
   * built. Every data source created after an invalidation therefore still filters by that same
   * uid; paging another contract needs a new factory from a new call.
   */
  @Override
  public DataSource.Factory<Integer, LandEntity> getListByContract(final String contractUid) {
    // ORDER BY id DESC gives the LIMIT/OFFSET pages a stable order. For example, rows with ids 5,
    // 9 and 2 and a page size of 2 load as 9 and 5, then 2. Without an ordering, rows could shift
    // between pages as offsets are recomputed.
    final String _sql = "SELECT * FROM contract_land WHERE contract_uid = ? ORDER BY id DESC";
    // One placeholder, for contract_uid. This query object stays bound and alive for as long as
    // the factory and its data sources are in use.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uid is bound as NULL. Because contract_uid = NULL is never true, the factory then
    // produces only empty pages.
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    return new DataSource.Factory<Integer, LandEntity>() {
      @Override
      public LimitOffsetDataSource<LandEntity> create() {
        return new LimitOffsetDataSource<LandEntity>(__db, _statement, false, "contract_land") {
          @Override
          protected List<LandEntity> convertRows(Cursor cursor) {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "field_id");
            final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "field_guid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(cursor, "contract_id");
            final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(cursor, "contract_uid");
            final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(cursor, "center_lat");
            final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(cursor, "center_lng");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(cursor, "area_id");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
            final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(cursor, "province_id");
            final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(cursor, "province_name");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
            final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bound_area_size");
            final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(cursor, "bound_count");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            final List<LandEntity> _result = new ArrayList<LandEntity>(cursor.getCount());
            while(cursor.moveToNext()) {
              final LandEntity _item;
              final long id;
              id = cursor.getLong(_cursorIndexOfId);
              final String guid;
              guid = cursor.getString(_cursorIndexOfGuid);
              final long field_id;
              field_id = cursor.getLong(_cursorIndexOfFieldId);
              final String field_guid;
              field_guid = cursor.getString(_cursorIndexOfFieldGuid);
              final int type;
              type = cursor.getInt(_cursorIndexOfType);
              final int source;
              source = cursor.getInt(_cursorIndexOfSource);
              final String name;
              name = cursor.getString(_cursorIndexOfName);
              final long contract_id;
              contract_id = cursor.getLong(_cursorIndexOfContractId);
              final String contract_uid;
              contract_uid = cursor.getString(_cursorIndexOfContractUid);
              final double center_lat;
              center_lat = cursor.getDouble(_cursorIndexOfCenterLat);
              final double center_lng;
              center_lng = cursor.getDouble(_cursorIndexOfCenterLng);
              final long area_id;
              area_id = cursor.getLong(_cursorIndexOfAreaId);
              final String area_name;
              area_name = cursor.getString(_cursorIndexOfAreaName);
              final long province_id;
              province_id = cursor.getLong(_cursorIndexOfProvinceId);
              final String province_name;
              province_name = cursor.getString(_cursorIndexOfProvinceName);
              final long city_id;
              city_id = cursor.getLong(_cursorIndexOfCityId);
              final String city_name;
              city_name = cursor.getString(_cursorIndexOfCityName);
              final double bound_area_size;
              bound_area_size = cursor.getDouble(_cursorIndexOfBoundAreaSize);
              final int bound_count;
              bound_count = cursor.getInt(_cursorIndexOfBoundCount);
              final long update_microts;
              update_microts = cursor.getLong(_cursorIndexOfUpdateMicrots);
              final long update_at;
              update_at = cursor.getLong(_cursorIndexOfUpdateAt);
              final String content;
              content = cursor.getString(_cursorIndexOfContent);
              _item = new LandEntity(id,guid,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at,content);
              _result.add(_item);
            }
            return _result;
          }
        };
      }
    };
  }

  /**
   * Runs at once on the calling thread and returns the whole result as a list, highest id first.
   * The select list names every column except content, so the rows leave that text out and the
   * lighter SimpleLandEntity is built instead.
   */
  @Override
  public List<SimpleLandEntity> getSimpleByContract(final String contractUid) {
    // Columns are listed instead of * to keep content out of the cursor. Each name listed here
    // must also be looked up below, or getColumnIndexOrThrow throws.
    final String _sql = "SELECT id, guid, field_id, field_guid, type, source, name, contract_id, contract_uid, center_lat, center_lng, area_id, area_name, province_id, province_name, city_id, city_name, bound_area_size, bound_count, update_microts, update_at FROM contract_land WHERE contract_uid = ? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    __db.assertNotSuspendingTransaction();
    // DBUtil.query opens the cursor. The false argument asks for no in-memory copy of the cursor,
    // and null passes no cancellation signal, so nothing outside can cancel the query once it
    // starts.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    // All cursor reading sits inside try, so the close and release in finally run even when column
    // lookup or mapping throws.
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      // A contract with no lands, or a null uid, yields an empty list rather than null.
      final List<SimpleLandEntity> _result = new ArrayList<SimpleLandEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SimpleLandEntity _item;
        final long id;
        id = _cursor.getLong(_cursorIndexOfId);
        final String guid;
        guid = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        // SimpleLandEntity takes 21 values in the same order as LandEntity, with content dropped
        // from the end.
        _item = new SimpleLandEntity(id,guid,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at);
        _result.add(_item);
      }
      return _result;
    } finally {
      // release returns the RoomSQLiteQuery to Room's shared pool, where any later query may take
      // it and rebind it. The object must not be used after this line.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Substring search within one contract. A row matches when its id, read as text, or its name
   * contains key. For key "12", ids 12, 112 and 1203 all match, as does a name such as "Plot 12a".
   * There is no ORDER BY, so rows come back in whatever order SQLite finds them.
   */
  @Override
  public List<SimpleLandEntity> getListByContractByKey(final String contractUid, final String key) {
    // The parentheses keep the contract filter applied to both LIKE branches; without them, AND
    // would bind tighter and the name branch would match rows of any contract. LIKE ignores case
    // for ASCII letters only. A % or _ inside key acts as a wildcard, since no ESCAPE clause is
    // given. An empty key gives the pattern '%%', which matches every row whose id or name is not
    // NULL.
    final String _sql = "SELECT id, guid, field_id, field_guid, type, source, name, contract_id, contract_uid, center_lat, center_lng, area_id, area_name, province_id, province_name, city_id, city_name, bound_area_size, bound_count, update_microts, update_at FROM contract_land WHERE contract_uid = ? AND (id LIKE '%' || ? || '%' OR name LIKE '%' || ? || '%')";
    // Three placeholders: the uid first, then key twice, once for each LIKE.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    _argIndex = 2;
    // A null key makes '%' || NULL || '%' evaluate to NULL, and LIKE against NULL is never true.
    // The method then returns an empty list.
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // The same key is bound a second time because each positional ? is filled separately, so the
    // two LIKE clauses cannot share one value.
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
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      // The list is sized by the cursor's count; with no matches, getCount is 0 and the list stays
      // empty.
      final List<SimpleLandEntity> _result = new ArrayList<SimpleLandEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SimpleLandEntity _item;
        final long id;
        id = _cursor.getLong(_cursorIndexOfId);
        final String guid;
        guid = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        _item = new SimpleLandEntity(id,guid,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at);
        _result.add(_item);
      }
      // Returning inside try still closes the cursor and releases the statement before the list
      // reaches the caller.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Loads every row of the table, content included, into memory in one call. This is the same
   * SELECT that getList pages, but here all entities are built at once instead of one page at a
   * time.
   */
  @Override
  public List<LandEntity> getLands() {
    final String _sql = "SELECT * FROM contract_land";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The guard runs after the query object is acquired but before any cursor is opened. No
    // database work has started if it throws.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // Rows appear in SQLite's scan order, because the query has no ORDER BY.
      final List<LandEntity> _result = new ArrayList<LandEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LandEntity _item;
        final long id;
        id = _cursor.getLong(_cursorIndexOfId);
        final String guid;
        guid = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final String content;
        content = _cursor.getString(_cursorIndexOfContent);
        _item = new LandEntity(id,guid,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at,content);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Looks up one row by guid. It returns null when no row matches or when guid is null. Because of
   * LIMIT 1, if several rows share a guid, only the first one SQLite finds is returned.
   * queryByGuid runs the same SQL with the same mapping.
   */
  @Override
  public LandEntity getLand(final String guid) {
    final String _sql = "SELECT * FROM contract_land WHERE guid=? LIMIT 1";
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
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // _result is final and assigned on both branches, so the compiler checks that it is set
      // exactly once before the return.
      final LandEntity _result;
      // moveToFirst returns false on an empty cursor, and that is the only path to the null
      // result.
      if(_cursor.moveToFirst()) {
        final long id;
        id = _cursor.getLong(_cursorIndexOfId);
        // Named guid_1 because the parameter guid is still in scope. When a row is found, it holds
        // the same text the caller passed in.
        final String guid_1;
        guid_1 = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final String content;
        content = _cursor.getString(_cursorIndexOfContent);
        _result = new LandEntity(id,guid_1,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at,content);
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
   * Returns every full row of one contract, in no fixed order. An unknown or null uid gives an
   * empty list. getListByContract pages the same rows, ordered by id.
   */
  @Override
  public List<LandEntity> getLands(final String contractUid) {
    final String _sql = "SELECT * FROM contract_land  WHERE contract_uid=? ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // getCount makes the cursor count every matching row before the loop starts. The list is
      // therefore allocated at its final size.
      final List<LandEntity> _result = new ArrayList<LandEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final LandEntity _item;
        final long id;
        id = _cursor.getLong(_cursorIndexOfId);
        final String guid;
        guid = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final String content;
        content = _cursor.getString(_cursorIndexOfContent);
        _item = new LandEntity(id,guid,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at,content);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Fetches the rows whose guid appears in the given list. The SQL is built on each call because
   * the number of placeholders depends on the list size. For example, three guids give SELECT *
   * FROM contract_land WHERE guid IN (?,?,?). A null list throws at size(), and an empty list
   * produces IN (), which SQLite treats as matching nothing.
   */
  @Override
  public List<LandEntity> getLands(final List<String> guids) {
    // StringUtil supplies the builder; the statement text is assembled piece by piece because its
    // length varies with the input.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM contract_land WHERE guid IN (");
    final int _inputSize = guids.size();
    // Appends one ? per list element, separated by commas, so the placeholder count always equals
    // the number of values bound in the loop below.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The 0 counts fixed parameters placed before the list; there are none, so the argument count
    // is just the list size. A list longer than SQLite's limit on host parameters makes the
    // statement fail to compile.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Values are bound in list order, starting at index 1. A null element is bound as NULL and
    // matches nothing. A guid repeated in the list still returns its row only once, because IN
    // only tests membership.
    for (String _item : guids) {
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
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      // Result order follows SQLite's scan, not the order of the guids passed in. Callers that
      // need input order must re-sort the list themselves.
      final List<LandEntity> _result = new ArrayList<LandEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Named _item_1 so it stays distinct from _item, the loop variable used while binding the
        // guids.
        final LandEntity _item_1;
        final long id;
        id = _cursor.getLong(_cursorIndexOfId);
        final String guid;
        guid = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final String content;
        content = _cursor.getString(_cursorIndexOfContent);
        _item_1 = new LandEntity(id,guid,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at,content);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the row with this guid only if it also belongs to the given contract; otherwise it
   * returns null. A null value for either argument also gives null. The parameters arrive as
   * (contractUid, guid), but the SQL names guid first, so guid is bound at index 1 and contractUid
   * at index 2.
   */
  @Override
  public LandEntity query(final String contractUid, final String guid) {
    final String _sql = "SELECT * FROM contract_land WHERE guid=? AND contract_uid=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // Index 1 takes guid to match the first ? in the SQL. Swapping the two bindings would compare
    // each column against the other argument and find nothing.
    if (guid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, guid);
    }
    _argIndex = 2;
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final LandEntity _result;
      // No match, or a guid that belongs to a different contract, leaves the cursor empty and the
      // result null.
      if(_cursor.moveToFirst()) {
        final long id;
        id = _cursor.getLong(_cursorIndexOfId);
        final String guid_1;
        guid_1 = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final String content;
        content = _cursor.getString(_cursorIndexOfContent);
        _result = new LandEntity(id,guid_1,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at,content);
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
   * Returns the contract's row with the greatest update_at, or null when the contract has none.
   * There is no LIMIT, so SQLite sorts every matching row and only the first is read. If two rows
   * share the top update_at, which one comes first is not fixed. For example, rows with update_at
   * 100, 300 and 200 return the one at 300.
   */
  @Override
  public LandEntity queryByContractUid(final String contractUid) {
    // ORDER BY update_at DESC puts the largest stored timestamp first. Rows whose update_at is
    // NULL sort last in descending order, so they are picked only when no other row exists.
    final String _sql = "SELECT * FROM contract_land WHERE contract_uid=? ORDER BY update_at DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final LandEntity _result;
      // Only the first row of the sorted cursor is mapped. The rest are dropped when the cursor
      // closes in finally.
      if(_cursor.moveToFirst()) {
        final long id;
        id = _cursor.getLong(_cursorIndexOfId);
        final String guid;
        guid = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final String content;
        content = _cursor.getString(_cursorIndexOfContent);
        _result = new LandEntity(id,guid,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at,content);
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
   * Counts the rows of one contract. COUNT(*) always yields exactly one row, holding 0 for an
   * unknown or null uid. The else branch below is reached only if the cursor comes back empty.
   */
  @Override
  public int countByContractUid(final String contractUid) {
    final String _sql = "SELECT COUNT(*) FROM contract_land WHERE contract_uid=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // Column 0 holds the single COUNT(*) value. There is no column name to look up, so it is
        // read by position.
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

  /**
   * Looks up a row by its id column and returns null when no row has that id. The primitive id
   * cannot be null, so it is bound directly with bindLong and needs no null branch.
   */
  @Override
  public LandEntity query(final long id) {
    // LIMIT 1 stops the scan at the first match.
    final String _sql = "SELECT * FROM contract_land WHERE id=? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final LandEntity _result;
      if(_cursor.moveToFirst()) {
        // id_1 keeps the column value apart from the id parameter still in scope. When a row is
        // found, both hold the same number.
        final long id_1;
        id_1 = _cursor.getLong(_cursorIndexOfId);
        final String guid;
        guid = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final String content;
        content = _cursor.getString(_cursorIndexOfContent);
        _result = new LandEntity(id_1,guid,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at,content);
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
   * Uses the same SQL, binding and mapping as getLand. It returns the first row whose guid
   * matches, or null, and a null guid always gives null.
   */
  @Override
  public LandEntity queryByGuid(final String guid) {
    final String _sql = "SELECT * FROM contract_land WHERE guid=? LIMIT 1";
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
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "content");
      final LandEntity _result;
      if(_cursor.moveToFirst()) {
        final long id;
        id = _cursor.getLong(_cursorIndexOfId);
        final String guid_1;
        guid_1 = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        final String content;
        content = _cursor.getString(_cursorIndexOfContent);
        _result = new LandEntity(id,guid_1,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at,content);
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
   * Works like getListByContractByKey but across every contract. A row matches when its id, read
   * as text, or its name contains key, under the same wildcard, case and NULL rules. Without a
   * contract filter, the search covers the whole table.
   */
  @Override
  public List<SimpleLandEntity> searchLand(final String key) {
    // content is left out of the select list, as in the other SimpleLandEntity queries. With no
    // parentheses needed, the two LIKE tests are simply joined by OR.
    final String _sql = "SELECT id, guid, field_id, field_guid, type, source, name, contract_id, contract_uid, center_lat, center_lng, area_id, area_name, province_id, province_name, city_id, city_name, bound_area_size, bound_count, update_microts, update_at FROM contract_land WHERE id LIKE '%' || ? || '%' OR name LIKE '%' || ? || '%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    // key is bound a second time for the name LIKE at index 2. A null key makes both tests NULL,
    // and the list comes back empty.
    _argIndex = 2;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
      final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
      final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfContractId = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_id");
      final int _cursorIndexOfContractUid = CursorUtil.getColumnIndexOrThrow(_cursor, "contract_uid");
      final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
      final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
      final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
      final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
      final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
      final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
      final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
      final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
      final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
      final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
      final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
      final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
      // The list's capacity is the number of matches; an empty search returns an empty list.
      final List<SimpleLandEntity> _result = new ArrayList<SimpleLandEntity>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SimpleLandEntity _item;
        final long id;
        id = _cursor.getLong(_cursorIndexOfId);
        final String guid;
        guid = _cursor.getString(_cursorIndexOfGuid);
        final long field_id;
        field_id = _cursor.getLong(_cursorIndexOfFieldId);
        final String field_guid;
        field_guid = _cursor.getString(_cursorIndexOfFieldGuid);
        final int type;
        type = _cursor.getInt(_cursorIndexOfType);
        final int source;
        source = _cursor.getInt(_cursorIndexOfSource);
        final String name;
        name = _cursor.getString(_cursorIndexOfName);
        final long contract_id;
        contract_id = _cursor.getLong(_cursorIndexOfContractId);
        final String contract_uid;
        contract_uid = _cursor.getString(_cursorIndexOfContractUid);
        final double center_lat;
        center_lat = _cursor.getDouble(_cursorIndexOfCenterLat);
        final double center_lng;
        center_lng = _cursor.getDouble(_cursorIndexOfCenterLng);
        final long area_id;
        area_id = _cursor.getLong(_cursorIndexOfAreaId);
        final String area_name;
        area_name = _cursor.getString(_cursorIndexOfAreaName);
        final long province_id;
        province_id = _cursor.getLong(_cursorIndexOfProvinceId);
        final String province_name;
        province_name = _cursor.getString(_cursorIndexOfProvinceName);
        final long city_id;
        city_id = _cursor.getLong(_cursorIndexOfCityId);
        final String city_name;
        city_name = _cursor.getString(_cursorIndexOfCityName);
        final double bound_area_size;
        bound_area_size = _cursor.getDouble(_cursorIndexOfBoundAreaSize);
        final int bound_count;
        bound_count = _cursor.getInt(_cursorIndexOfBoundCount);
        final long update_microts;
        update_microts = _cursor.getLong(_cursorIndexOfUpdateMicrots);
        final long update_at;
        update_at = _cursor.getLong(_cursorIndexOfUpdateAt);
        _item = new SimpleLandEntity(id,guid,field_id,field_guid,type,source,name,contract_id,contract_uid,center_lat,center_lng,area_id,area_name,province_id,province_name,city_id,city_name,bound_area_size,bound_count,update_microts,update_at);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns the guids of one contract's rows whose stored centre lies inside a latitude/longitude
   * box. Only the guid column is read. A caller that needs full rows can pass the result to
   * getLands(List). The bounds are inclusive on every side.
   */
  @Override
  public List<String> searchLandsByRegion(final String contractUid, final double latMin,
      final double latMax, final double lngMin, final double lngMax) {
    // Each comparison uses >= or <=, so a point on an edge counts. With latMin 30, latMax 31,
    // lngMin 120 and lngMax 121, a row at (31.0, 120.0) is included and one at (31.0001, 120.0) is
    // not. The box never wraps: if lngMin is greater than lngMax, as with 179 and -179, no row
    // satisfies both tests. A NaN bound matches nothing.
    final String _sql = "SELECT guid FROM contract_land WHERE contract_uid = ? AND (center_lat >= ? AND center_lat<=? AND center_lng >= ? AND center_lng<= ?)";
    // Five placeholders: the uid, then the four bounds.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    int _argIndex = 1;
    if (contractUid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, contractUid);
    }
    _argIndex = 2;
    // The bounds go in at indexes 2 to 5 in SQL order (latMin, latMax, lngMin, lngMax), which is
    // also the order of the method parameters.
    _statement.bindDouble(_argIndex, latMin);
    _argIndex = 3;
    _statement.bindDouble(_argIndex, latMax);
    _argIndex = 4;
    _statement.bindDouble(_argIndex, lngMin);
    _argIndex = 5;
    _statement.bindDouble(_argIndex, lngMax);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Only one column is selected, so it is read by position 0 with no name lookup. A matching
      // row whose guid is NULL adds a null entry to the list.
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        _item = _cursor.getString(0);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
