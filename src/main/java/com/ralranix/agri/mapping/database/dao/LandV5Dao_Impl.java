/*
 * Stores and reads land records in the lands_v5 SQLite table through Room, mapping each row to and
 * from LandV5Data, or to the lighter SimpleLandV5Data in queryAll. The constructor builds four
 * statement adapters on the one shared database handle. insert, delete and update run those
 * adapters inside a transaction that commits only when every row succeeds. Plain queries take a
 * pooled RoomSQLiteQuery, bind its arguments, read a cursor and release both in finally blocks.
 * Paged queries return DataSource.Factory objects backed by LimitOffsetDataSource, and
 * queryLiveByFieldGuid returns LiveData that re-runs whenever lands_v5 changes.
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

import com.ralranix.agri.mapping.database.entity.LandV5Data;
import com.ralranix.agri.mapping.database.entity.SimpleLandV5Data;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The 23 column names, their order and each field's bind index are repeated in both insert
 * adapters, the update adapter and every mapping block below. Adding, renaming or reordering a
 * column therefore means editing each of those places together. A column missing from a SELECT *
 * result makes getColumnIndexOrThrow throw IllegalArgumentException when the read runs, not when
 * the class loads.
 */
@SuppressWarnings("unchecked")
public final class LandV5Dao_Impl implements LandV5Dao {
    /**
     * The single database handle behind every adapter, transaction and query in this class. All
     * four adapters are tied to it in the constructor, so one instance serves exactly one
     * database.
     */
    private final RoomDatabase __db;

    /**
     * Reusable statement for the varargs insert. INSERT OR REPLACE means a row that collides with
     * an existing one on a uniqueness constraint, such as a repeated primary key, deletes the old
     * row and inserts the new one. The write succeeds instead of failing.
     */
    private final EntityInsertionAdapter<LandV5Data> __insertionAdapterOfLandV5Data;

    /**
     * Reusable statement for the List insert. It uses the same columns and binding as the REPLACE
     * adapter but with INSERT OR ABORT, so a constraint collision throws instead of overwriting.
     * The two insert overloads therefore treat rows that already exist differently.
     */
    private final EntityInsertionAdapter<LandV5Data> __insertionAdapterOfLandV5Data_1;

    /**
     * Deletes by id alone. Every other field of the passed LandV5Data is ignored, so a partly
     * filled object still removes the row whose id matches, and an id with no row deletes nothing.
     */
    private final EntityDeletionOrUpdateAdapter<LandV5Data> __deletionAdapterOfLandV5Data;

    /**
     * Rewrites every column of the row whose id matches the passed object's id. Null string fields
     * are written as NULL and numeric fields as whatever their getters return. A partly filled
     * object therefore overwrites the stored values it leaves unset.
     */
    private final EntityDeletionOrUpdateAdapter<LandV5Data> __updateAdapterOfLandV5Data;

    /**
     * Builds each adapter once against the given database. An adapter compiles its SQL the first
     * time it is used and then reuses the compiled statement on later calls, releasing it between
     * uses.
     */
    public LandV5Dao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfLandV5Data = new EntityInsertionAdapter<LandV5Data>(__db) {
            @Override
            public String createQuery() {
                // Parameter 1 goes through nullif(?, 0), so an id of 0 reaches SQLite as NULL
                // while any other id is stored as given. For an INTEGER PRIMARY KEY column, NULL
                // makes SQLite assign a new rowid. A new LandV5Data with id 0 therefore gets a
                // fresh key, whereas id 42 targets row 42, and with REPLACE overwrites it.
                return "INSERT OR REPLACE INTO `lands_v5` (`id`,`container_field_id`,`field_id`,`container_field_guid`,`field_guid`,`type`,`source`,`name`,`area_id`,`area_name`,`bound_area_size`,`bound_count`,`center_lat`,`center_lng`,`city_id`,`city_name`,`province_id`,`province_name`,`update_at`,`create_at`,`update_microts`,`status`,`gis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LandV5Data value) {
                // Bind index n fills the n-th column named in createQuery. The id is bound as a
                // long even when it is 0, because the nullif in the SQL, not this code, turns 0
                // into NULL.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getContainerFieldId());
                stmt.bindLong(3, value.getFieldId());
                // Each of the seven String fields is checked and bound with bindNull when absent,
                // because Android's bindString rejects a null value with IllegalArgumentException.
                // The same pattern repeats for every string column below.
                if (value.getContainerFieldGuid() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getContainerFieldGuid());
                }
                if (value.getFieldGuid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFieldGuid());
                }
                // Numeric getters are bound with no null check. A numeric field the caller never
                // set is written as its getter's value, for example 0 for a primitive default,
                // never as NULL.
                stmt.bindLong(6, value.getType());
                stmt.bindLong(7, value.getSource());
                if (value.getName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getName());
                }
                stmt.bindLong(9, value.getAreaId());
                if (value.getAreaName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAreaName());
                }
                // Indices 11 to 14 alternate types. bound_area_size, center_lat and center_lng go
                // through bindDouble, while bound_count between them is bound as a long. Shifting
                // one index would put a double into an integer column or the reverse.
                stmt.bindDouble(11, value.getBoundAreaSize());
                stmt.bindLong(12, value.getBoundCount());
                stmt.bindDouble(13, value.getCenterLat());
                stmt.bindDouble(14, value.getCenterLng());
                stmt.bindLong(15, value.getCityId());
                if (value.getCityName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getCityName());
                }
                stmt.bindLong(17, value.getProvinceId());
                if (value.getProvinceName() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getProvinceName());
                }
                // Indices 19 to 22 carry update_at, create_at, update_microts and status.
                // create_at and update_at drive the ORDER BY of the paged queries below, and
                // status drives the status > 1 filter of the picker queries.
                stmt.bindLong(19, value.getUpdateAt());
                stmt.bindLong(20, value.getCreateAt());
                stmt.bindLong(21, value.getUpdateMicrots());
                stmt.bindLong(22, value.getStatus());
                // gis is index 23, the final placeholder of the VALUES list. Among the read
                // methods, only queryAll leaves it out of the objects it builds.
                if (value.getGis() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getGis());
                }
            }
        };
        // Second insertion adapter over the same database. It has its own compiled statement, so
        // the varargs and List inserts never share one.
        this.__insertionAdapterOfLandV5Data_1 = new EntityInsertionAdapter<LandV5Data>(__db) {
            @Override
            public String createQuery() {
                // Same 23 columns and nullif id handling as the REPLACE statement; only the
                // conflict clause differs. A duplicate key raises SQLiteConstraintException, which
                // propagates out of insert(List) and rolls that whole batch back.
                return "INSERT OR ABORT INTO `lands_v5` (`id`,`container_field_id`,`field_id`,`container_field_guid`,`field_guid`,`type`,`source`,`name`,`area_id`,`area_name`,`bound_area_size`,`bound_count`,`center_lat`,`center_lng`,`city_id`,`city_name`,`province_id`,`province_name`,`update_at`,`create_at`,`update_microts`,`status`,`gis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LandV5Data value) {
                // This binder repeats the REPLACE adapter's index mapping exactly. The two must be
                // edited together, or the List and varargs inserts would write the same field into
                // different columns.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getContainerFieldId());
                stmt.bindLong(3, value.getFieldId());
                if (value.getContainerFieldGuid() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getContainerFieldGuid());
                }
                if (value.getFieldGuid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFieldGuid());
                }
                stmt.bindLong(6, value.getType());
                stmt.bindLong(7, value.getSource());
                if (value.getName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getName());
                }
                stmt.bindLong(9, value.getAreaId());
                if (value.getAreaName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAreaName());
                }
                stmt.bindDouble(11, value.getBoundAreaSize());
                stmt.bindLong(12, value.getBoundCount());
                stmt.bindDouble(13, value.getCenterLat());
                stmt.bindDouble(14, value.getCenterLng());
                stmt.bindLong(15, value.getCityId());
                if (value.getCityName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getCityName());
                }
                stmt.bindLong(17, value.getProvinceId());
                if (value.getProvinceName() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getProvinceName());
                }
                stmt.bindLong(19, value.getUpdateAt());
                stmt.bindLong(20, value.getCreateAt());
                stmt.bindLong(21, value.getUpdateMicrots());
                stmt.bindLong(22, value.getStatus());
                if (value.getGis() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getGis());
                }
            }
        };
        // The deletion adapter binds a single value per entity. handleMultiple executes its
        // statement once per element and sums the rows affected.
        this.__deletionAdapterOfLandV5Data = new EntityDeletionOrUpdateAdapter<LandV5Data>(__db) {
            @Override
            public String createQuery() {
                // One placeholder, the id. Each execution removes at most the rows whose id equals
                // the bound value.
                return "DELETE FROM `lands_v5` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LandV5Data value) {
                // Only the id is read from the object, and no nullif is applied here. Deleting a
                // LandV5Data whose id is 0 targets a row stored with id 0, if any, rather than the
                // row the insert created from it.
                stmt.bindLong(1, value.getId());
            }
        };
        // The update adapter shares the deletion adapter's base class, so it is also driven
        // through handleMultiple with one execution per entity.
        this.__updateAdapterOfLandV5Data = new EntityDeletionOrUpdateAdapter<LandV5Data>(__db) {
            @Override
            public String createQuery() {
                // 24 placeholders: 23 for the SET list, in the same order as the insert columns,
                // then one for WHERE id. OR ABORT makes a constraint violation throw and end the
                // statement instead of skipping that row.
                return "UPDATE OR ABORT `lands_v5` SET `id` = ?,`container_field_id` = ?,`field_id` = ?,`container_field_guid` = ?,`field_guid` = ?,`type` = ?,`source` = ?,`name` = ?,`area_id` = ?,`area_name` = ?,`bound_area_size` = ?,`bound_count` = ?,`center_lat` = ?,`center_lng` = ?,`city_id` = ?,`city_name` = ?,`province_id` = ?,`province_name` = ?,`update_at` = ?,`create_at` = ?,`update_microts` = ?,`status` = ?,`gis` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LandV5Data value) {
                // The SET id and the WHERE id receive the same value from getId, so an update
                // never moves a row to a new id. Changing a land's key takes a delete followed by
                // an insert.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getContainerFieldId());
                stmt.bindLong(3, value.getFieldId());
                if (value.getContainerFieldGuid() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getContainerFieldGuid());
                }
                if (value.getFieldGuid() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFieldGuid());
                }
                stmt.bindLong(6, value.getType());
                stmt.bindLong(7, value.getSource());
                if (value.getName() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getName());
                }
                stmt.bindLong(9, value.getAreaId());
                if (value.getAreaName() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getAreaName());
                }
                stmt.bindDouble(11, value.getBoundAreaSize());
                stmt.bindLong(12, value.getBoundCount());
                stmt.bindDouble(13, value.getCenterLat());
                stmt.bindDouble(14, value.getCenterLng());
                stmt.bindLong(15, value.getCityId());
                if (value.getCityName() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getCityName());
                }
                stmt.bindLong(17, value.getProvinceId());
                if (value.getProvinceName() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getProvinceName());
                }
                stmt.bindLong(19, value.getUpdateAt());
                stmt.bindLong(20, value.getCreateAt());
                stmt.bindLong(21, value.getUpdateMicrots());
                stmt.bindLong(22, value.getStatus());
                if (value.getGis() == null) {
                    stmt.bindNull(23);
                } else {
                    stmt.bindString(23, value.getGis());
                }
                // The 24th parameter selects the row to change. If no row has this id, the
                // statement affects zero rows and raises no error, so updating an object that was
                // never inserted does nothing.
                stmt.bindLong(24, value.getId());
            }
        };
    }

    /**
     * Writes every given land with the REPLACE adapter in one transaction. With land a (id 0) and
     * land b (id 7), a receives a new key and b replaces any existing row 7. If either insert
     * throws, neither is kept.
     */
    @Override
    public void insert(LandV5Data... LandV5Datas) {
        // Room throws here if this blocking method is called from the context of a suspending Room
        // transaction, so the statements never run in that state.
        __db.assertNotSuspendingTransaction();
        // Opening the transaction before the adapter runs groups all rows into a single commit. A
        // failure part-way through leaves the table as it was, and observers see one change
        // instead of one per row.
        __db.beginTransaction();
        try {
            // The adapter acquires its shared statement, binds and executes it once per element in
            // array order, then releases it. An empty array runs no statement and commits an empty
            // transaction.
            __insertionAdapterOfLandV5Data.insert(LandV5Datas);
            // Reached only when every row was written. If insert threw, this step is skipped, and
            // endTransaction then rolls everything back.
            __db.setTransactionSuccessful();
        } finally {
            // Runs in every case, committing or rolling back the transaction opened above. After a
            // commit, Room's invalidation tracker sees the write to lands_v5, which re-runs the
            // LiveData query and invalidates active paged sources.
            __db.endTransaction();
        }
    }

    /**
     * The List overload uses the ABORT adapter instead of REPLACE. A list that contains a land
     * whose key already exists throws, and the finally block then rolls back every row of the
     * list, including those inserted before the duplicate.
     */
    @Override
    public void insert(List<LandV5Data> LandV5Datas) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Elements are inserted in the list's iteration order. An empty list executes nothing,
            // and the commit changes no rows.
            __insertionAdapterOfLandV5Data_1.insert(LandV5Datas);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Removes each given land by id inside one transaction. The deleted-row count that
     * handleMultiple returns is discarded, so the caller cannot tell whether any id was absent.
     */
    @Override
    public void delete(LandV5Data... landV5Datas) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // One DELETE runs per array element. A land listed twice is deleted once, and the
            // second execution affects zero rows without error.
            __deletionAdapterOfLandV5Data.handleMultiple(landV5Datas);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * List form of delete with the same behaviour: one DELETE per element, all committed together,
     * or none if a statement throws.
     */
    @Override
    public void delete(List<LandV5Data> landV5Datas) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __deletionAdapterOfLandV5Data.handleMultiple(landV5Datas);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Rewrites each given land's row by id in one transaction. The row count is dropped, so an
     * object whose id is not in the table is skipped, not inserted; only the insert methods create
     * rows.
     */
    @Override
    public void update(LandV5Data... landV5Datas) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Each element is bound with all 24 parameters and executed in array order. If two
            // elements share an id, the later one's values remain, because it is written last.
            __updateAdapterOfLandV5Data.handleMultiple(landV5Datas);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Returns the total number of rows in lands_v5. count(*) always yields exactly one row, so
     * this SQL never reaches the fallback to 0 in the else branch.
     */
    @Override
    public int queryLandCount() {
        final String _sql = "SELECT count(*) FROM lands_v5";
        // Takes a query object from Room's shared pool, sized for zero arguments. It must go back
        // through release once the cursor is finished with, which the finally block does.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        // Runs the query on the calling thread, with no cursor copy and no cancellation signal.
        // RoomDatabase rejects such a query on the main thread unless the database was built to
        // allow main-thread queries.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // Column 0 holds the count, read with getInt. A table of 3,000 lands returns 3000.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // Returning the pooled query after the cursor is closed lets later calls reuse it.
            // _statement must not be touched after this point.
            _statement.release();
        }
    }

    /**
     * Counts only the rows whose type column is 1; in SQLite, == means the same as =. With types
     * 1, 1, 2 and 3 stored, this returns 2.
     */
    @Override
    public int queryStanderLandCount() {
        final String _sql = "SELECT count(*) FROM lands_v5 where type == 1";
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
    /**
     * Counts the rows with type 2 using the same acquire, read, close and release sequence as the
     * other counts. With types 1, 1, 2 and 3 stored, it returns 1.
     */
    @Override
    public int querySpotLandCount() {
        final String _sql = "SELECT count(*) FROM lands_v5 where type == 2";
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

    /**
     * Counts the rows with type 3. A row whose type is not 1, 2 or 3 is included in queryLandCount
     * but in none of the three per-type counts, so the three need not add up to the total.
     */
    @Override
    public int queryCustomLandCount() {
        final String _sql = "SELECT count(*) FROM lands_v5 where type == 3";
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

    /**
     * Loads every row into SimpleLandV5Data objects in one list, with no ORDER BY, so rows arrive
     * in whatever order SQLite returns them. The whole table is held in memory at once, unlike the
     * paged factories below.
     */
    @Override
    public List<SimpleLandV5Data> queryAll() {
        final String _sql = "SELECT * FROM lands_v5";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Column positions are looked up by name once, before the loop, rather than for every
            // row. A missing column throws IllegalArgumentException before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_id");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
            final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_guid");
            final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
            final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
            final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
            final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
            final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
            final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
            final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            // getCount makes the cursor count its rows up front, so the list is created at its
            // final size. An empty table gives an empty list, never null.
            final List<SimpleLandV5Data> _result = new ArrayList<SimpleLandV5Data>(_cursor.getCount());
            // The cursor starts before its first row, so moveToNext visits each row exactly once
            // and ends the loop when the rows run out.
            while(_cursor.moveToNext()) {
                final SimpleLandV5Data _item;
                _item = new SimpleLandV5Data();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setContainerFieldId(_cursor.getLong(_cursorIndexOfContainerFieldId));
                _item.setFieldId(_cursor.getLong(_cursorIndexOfFieldId));
                final String _tmpContainerFieldGuid;
                // getString returns null for a NULL column, so a land stored without a
                // container_field_guid comes back with a null GUID field.
                _tmpContainerFieldGuid = _cursor.getString(_cursorIndexOfContainerFieldGuid);
                _item.setContainerFieldGuid(_tmpContainerFieldGuid);
                final String _tmpFieldGuid;
                _tmpFieldGuid = _cursor.getString(_cursorIndexOfFieldGuid);
                _item.setFieldGuid(_tmpFieldGuid);
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                _item.setAreaId(_cursor.getLong(_cursorIndexOfAreaId));
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                _item.setAreaName(_tmpAreaName);
                _item.setBoundAreaSize(_cursor.getDouble(_cursorIndexOfBoundAreaSize));
                _item.setBoundCount(_cursor.getInt(_cursorIndexOfBoundCount));
                _item.setCenterLat(_cursor.getDouble(_cursorIndexOfCenterLat));
                _item.setCenterLng(_cursor.getDouble(_cursorIndexOfCenterLng));
                _item.setCityId(_cursor.getLong(_cursorIndexOfCityId));
                final String _tmpCityName;
                _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                _item.setCityName(_tmpCityName);
                _item.setProvinceId(_cursor.getLong(_cursorIndexOfProvinceId));
                final String _tmpProvinceName;
                _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
                _item.setProvinceName(_tmpProvinceName);
                _item.setUpdateAt(_cursor.getLong(_cursorIndexOfUpdateAt));
                _item.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
                _item.setUpdateMicrots(_cursor.getLong(_cursorIndexOfUpdateMicrots));
                // SELECT * fetches the gis column, but this mapping never reads it. The returned
                // objects carry every field except gis, and only the methods returning LandV5Data
                // populate it.
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    /**
     * Runs the same count(*) over the whole table as queryLandCount, with no WHERE clause, so the
     * two methods return the same number.
     */
    @Override
    public int queryContractLandCount() {
        final String _sql = "SELECT count(*) FROM lands_v5";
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

    /**
     * Returns a factory for paged loading of all lands, newest create_at first. No SQL runs here;
     * rows are read only when a paging consumer asks a source from this factory for a page.
     */
    @Override
    public DataSource.Factory<Integer, LandV5Data> query() {
        final String _sql = "SELECT * FROM lands_v5  ORDER BY create_at DESC";
        // The query is acquired once and captured by the factory, so every data source the factory
        // creates shares this one statement object.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The paging library calls create again after each invalidation, which yields a fresh
        // source over the same query. Each source reads only the page it is asked for.
        return new DataSource.Factory<Integer, LandV5Data>() {
            @Override
            public LimitOffsetDataSource<LandV5Data> create() {
                // LimitOffsetDataSource wraps the query to count its rows and to fetch pages with
                // LIMIT and OFFSET. It watches lands_v5 and is invalidated by any committed write
                // to that table. The false flag means count and page loads are not wrapped in a
                // transaction.
                return new LimitOffsetDataSource<LandV5Data>(__db, _statement, false, "lands_v5") {
                    @Override
                    protected List<LandV5Data> convertRows(Cursor cursor) {
                        // convertRows receives the cursor for a single page, so the column
                        // positions are resolved again for each page. A 20-row page costs 23
                        // lookups followed by 20 loop passes.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_id");
                        final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "field_id");
                        final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_guid");
                        final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "field_guid");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(cursor, "area_id");
                        final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
                        final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bound_area_size");
                        final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(cursor, "bound_count");
                        final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(cursor, "center_lat");
                        final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(cursor, "center_lng");
                        final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
                        final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
                        final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(cursor, "province_id");
                        final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(cursor, "province_name");
                        final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
                        final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
                        final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                        final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(cursor, "gis");
                        // The method must return one object per cursor row, in cursor order,
                        // because the paging library places the returned items by their position
                        // in the result.
                        final List<LandV5Data> _result = new ArrayList<LandV5Data>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final LandV5Data _item;
                            _item = new LandV5Data();
                            _item.setId(cursor.getLong(_cursorIndexOfId));
                            _item.setContainerFieldId(cursor.getLong(_cursorIndexOfContainerFieldId));
                            _item.setFieldId(cursor.getLong(_cursorIndexOfFieldId));
                            final String _tmpContainerFieldGuid;
                            _tmpContainerFieldGuid = cursor.getString(_cursorIndexOfContainerFieldGuid);
                            _item.setContainerFieldGuid(_tmpContainerFieldGuid);
                            final String _tmpFieldGuid;
                            _tmpFieldGuid = cursor.getString(_cursorIndexOfFieldGuid);
                            _item.setFieldGuid(_tmpFieldGuid);
                            _item.setType(cursor.getInt(_cursorIndexOfType));
                            _item.setSource(cursor.getInt(_cursorIndexOfSource));
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            _item.setName(_tmpName);
                            _item.setAreaId(cursor.getLong(_cursorIndexOfAreaId));
                            final String _tmpAreaName;
                            _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
                            _item.setAreaName(_tmpAreaName);
                            _item.setBoundAreaSize(cursor.getDouble(_cursorIndexOfBoundAreaSize));
                            _item.setBoundCount(cursor.getInt(_cursorIndexOfBoundCount));
                            _item.setCenterLat(cursor.getDouble(_cursorIndexOfCenterLat));
                            _item.setCenterLng(cursor.getDouble(_cursorIndexOfCenterLng));
                            _item.setCityId(cursor.getLong(_cursorIndexOfCityId));
                            final String _tmpCityName;
                            _tmpCityName = cursor.getString(_cursorIndexOfCityName);
                            _item.setCityName(_tmpCityName);
                            _item.setProvinceId(cursor.getLong(_cursorIndexOfProvinceId));
                            final String _tmpProvinceName;
                            _tmpProvinceName = cursor.getString(_cursorIndexOfProvinceName);
                            _item.setProvinceName(_tmpProvinceName);
                            _item.setUpdateAt(cursor.getLong(_cursorIndexOfUpdateAt));
                            _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
                            _item.setUpdateMicrots(cursor.getLong(_cursorIndexOfUpdateMicrots));
                            _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
                            final String _tmpGis;
                            // Unlike queryAll, the paged mappings also read gis. Each LandV5Data
                            // is therefore complete and can go straight to update without writing
                            // NULL over gis.
                            _tmpGis = cursor.getString(_cursorIndexOfGis);
                            _item.setGis(_tmpGis);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Paged search that matches one keyword against several text and integer columns, newest
     * create_at first. The keyword is used as a LIKE pattern, so the caller supplies any
     * wildcards. "%farm%" matches any name containing farm, while a bare "farm" matches only
     * values equal to it, ignoring ASCII case.
     */
    @Override
    public DataSource.Factory<Integer, LandV5Data> queryKeyword(final String keyword) {
        // Seven conditions joined by OR, so a row is included when any one of them matches. LIKE
        // on the integer columns field_id, container_field_id and id compares their text form, so
        // "%12%" matches id 123 and id 512.
        final String _sql = "SELECT * FROM lands_v5 \n" +
                "        WHERE name like ? \n" +
                "        or area_name like ?\n" +
                "        or province_name like ?\n" +
                "        or area_name like ?\n" +
                "        or field_id like ?\n" +
                "        or container_field_id like ?\n" +
                "        or id like ? ORDER BY create_at DESC ";
        // Acquired with room for exactly seven arguments, and each of them receives the same
        // keyword in placeholder order.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
        int _argIndex = 1;
        // A null keyword binds NULL to every placeholder. x LIKE NULL evaluates to NULL, never
        // true, so a null keyword yields an empty result rather than every row.
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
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
        _argIndex = 4;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        _argIndex = 5;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        _argIndex = 6;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        _argIndex = 7;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        // The bound statement is captured by the factory, so the keyword stays fixed for the
        // factory's lifetime. Searching for a different keyword requires calling this method
        // again.
        return new DataSource.Factory<Integer, LandV5Data>() {
            @Override
            public LimitOffsetDataSource<LandV5Data> create() {
                // Each data source pages through the filtered, ordered result. A committed write
                // to lands_v5 invalidates the source, and the replacement re-runs the search with
                // the same keyword.
                return new LimitOffsetDataSource<LandV5Data>(__db, _statement, false, "lands_v5") {
                    @Override
                    protected List<LandV5Data> convertRows(Cursor cursor) {
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_id");
                        final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "field_id");
                        final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_guid");
                        final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "field_guid");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(cursor, "area_id");
                        final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
                        final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bound_area_size");
                        final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(cursor, "bound_count");
                        final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(cursor, "center_lat");
                        final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(cursor, "center_lng");
                        final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
                        final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
                        final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(cursor, "province_id");
                        final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(cursor, "province_name");
                        final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
                        final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
                        final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                        final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(cursor, "gis");
                        final List<LandV5Data> _result = new ArrayList<LandV5Data>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final LandV5Data _item;
                            _item = new LandV5Data();
                            _item.setId(cursor.getLong(_cursorIndexOfId));
                            _item.setContainerFieldId(cursor.getLong(_cursorIndexOfContainerFieldId));
                            _item.setFieldId(cursor.getLong(_cursorIndexOfFieldId));
                            final String _tmpContainerFieldGuid;
                            _tmpContainerFieldGuid = cursor.getString(_cursorIndexOfContainerFieldGuid);
                            _item.setContainerFieldGuid(_tmpContainerFieldGuid);
                            final String _tmpFieldGuid;
                            _tmpFieldGuid = cursor.getString(_cursorIndexOfFieldGuid);
                            _item.setFieldGuid(_tmpFieldGuid);
                            _item.setType(cursor.getInt(_cursorIndexOfType));
                            _item.setSource(cursor.getInt(_cursorIndexOfSource));
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            _item.setName(_tmpName);
                            _item.setAreaId(cursor.getLong(_cursorIndexOfAreaId));
                            final String _tmpAreaName;
                            _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
                            _item.setAreaName(_tmpAreaName);
                            _item.setBoundAreaSize(cursor.getDouble(_cursorIndexOfBoundAreaSize));
                            _item.setBoundCount(cursor.getInt(_cursorIndexOfBoundCount));
                            _item.setCenterLat(cursor.getDouble(_cursorIndexOfCenterLat));
                            _item.setCenterLng(cursor.getDouble(_cursorIndexOfCenterLng));
                            _item.setCityId(cursor.getLong(_cursorIndexOfCityId));
                            final String _tmpCityName;
                            _tmpCityName = cursor.getString(_cursorIndexOfCityName);
                            _item.setCityName(_tmpCityName);
                            _item.setProvinceId(cursor.getLong(_cursorIndexOfProvinceId));
                            final String _tmpProvinceName;
                            _tmpProvinceName = cursor.getString(_cursorIndexOfProvinceName);
                            _item.setProvinceName(_tmpProvinceName);
                            _item.setUpdateAt(cursor.getLong(_cursorIndexOfUpdateAt));
                            _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
                            _item.setUpdateMicrots(cursor.getLong(_cursorIndexOfUpdateMicrots));
                            _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
                            final String _tmpGis;
                            _tmpGis = cursor.getString(_cursorIndexOfGis);
                            _item.setGis(_tmpGis);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Gives the same paged result as query(): all rows ordered by create_at, largest first. Rows
     * with equal create_at have no defined order among themselves, so their relative position can
     * differ between page loads.
     */
    @Override
    public DataSource.Factory<Integer, LandV5Data> queryOrderByCreateAt() {
        final String _sql = "SELECT * FROM lands_v5 ORDER BY create_at DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, LandV5Data>() {
            @Override
            public LimitOffsetDataSource<LandV5Data> create() {
                return new LimitOffsetDataSource<LandV5Data>(__db, _statement, false, "lands_v5") {
                    @Override
                    protected List<LandV5Data> convertRows(Cursor cursor) {
                        // This mapping is a full copy of the 23-column block used by the other
                        // paged factories. A new column has to be added to each copy separately.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_id");
                        final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "field_id");
                        final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_guid");
                        final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "field_guid");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(cursor, "area_id");
                        final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
                        final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bound_area_size");
                        final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(cursor, "bound_count");
                        final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(cursor, "center_lat");
                        final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(cursor, "center_lng");
                        final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
                        final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
                        final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(cursor, "province_id");
                        final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(cursor, "province_name");
                        final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
                        final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
                        final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                        final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(cursor, "gis");
                        final List<LandV5Data> _result = new ArrayList<LandV5Data>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final LandV5Data _item;
                            _item = new LandV5Data();
                            _item.setId(cursor.getLong(_cursorIndexOfId));
                            _item.setContainerFieldId(cursor.getLong(_cursorIndexOfContainerFieldId));
                            _item.setFieldId(cursor.getLong(_cursorIndexOfFieldId));
                            final String _tmpContainerFieldGuid;
                            _tmpContainerFieldGuid = cursor.getString(_cursorIndexOfContainerFieldGuid);
                            _item.setContainerFieldGuid(_tmpContainerFieldGuid);
                            final String _tmpFieldGuid;
                            _tmpFieldGuid = cursor.getString(_cursorIndexOfFieldGuid);
                            _item.setFieldGuid(_tmpFieldGuid);
                            _item.setType(cursor.getInt(_cursorIndexOfType));
                            _item.setSource(cursor.getInt(_cursorIndexOfSource));
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            _item.setName(_tmpName);
                            _item.setAreaId(cursor.getLong(_cursorIndexOfAreaId));
                            final String _tmpAreaName;
                            _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
                            _item.setAreaName(_tmpAreaName);
                            _item.setBoundAreaSize(cursor.getDouble(_cursorIndexOfBoundAreaSize));
                            _item.setBoundCount(cursor.getInt(_cursorIndexOfBoundCount));
                            _item.setCenterLat(cursor.getDouble(_cursorIndexOfCenterLat));
                            _item.setCenterLng(cursor.getDouble(_cursorIndexOfCenterLng));
                            _item.setCityId(cursor.getLong(_cursorIndexOfCityId));
                            final String _tmpCityName;
                            _tmpCityName = cursor.getString(_cursorIndexOfCityName);
                            _item.setCityName(_tmpCityName);
                            _item.setProvinceId(cursor.getLong(_cursorIndexOfProvinceId));
                            final String _tmpProvinceName;
                            _tmpProvinceName = cursor.getString(_cursorIndexOfProvinceName);
                            _item.setProvinceName(_tmpProvinceName);
                            _item.setUpdateAt(cursor.getLong(_cursorIndexOfUpdateAt));
                            _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
                            _item.setUpdateMicrots(cursor.getLong(_cursorIndexOfUpdateMicrots));
                            _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
                            final String _tmpGis;
                            _tmpGis = cursor.getString(_cursorIndexOfGis);
                            _item.setGis(_tmpGis);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }
    /**
     * Paged list limited to rows whose status is greater than 1, newest create_at first. A row
     * with status 0 or 1 is left out, and status 2 or above is listed. Changing a row's status
     * with update moves it into or out of this list at the next invalidation.
     */
    @Override
    public DataSource.Factory<Integer, LandV5Data> queryPickerLandOrderByCreateAt() {
        final String _sql = "SELECT * FROM lands_v5 WHERE  status > 1 ORDER BY create_at DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, LandV5Data>() {
            @Override
            public LimitOffsetDataSource<LandV5Data> create() {
                return new LimitOffsetDataSource<LandV5Data>(__db, _statement, false, "lands_v5") {
                    @Override
                    protected List<LandV5Data> convertRows(Cursor cursor) {
                        // getInt on the status column returns the stored integer. After the
                        // filter, every object built here has a status of at least 2.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_id");
                        final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "field_id");
                        final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_guid");
                        final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "field_guid");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(cursor, "area_id");
                        final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
                        final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bound_area_size");
                        final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(cursor, "bound_count");
                        final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(cursor, "center_lat");
                        final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(cursor, "center_lng");
                        final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
                        final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
                        final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(cursor, "province_id");
                        final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(cursor, "province_name");
                        final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
                        final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
                        final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                        final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(cursor, "gis");
                        final List<LandV5Data> _result = new ArrayList<LandV5Data>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final LandV5Data _item;
                            _item = new LandV5Data();
                            _item.setId(cursor.getLong(_cursorIndexOfId));
                            _item.setContainerFieldId(cursor.getLong(_cursorIndexOfContainerFieldId));
                            _item.setFieldId(cursor.getLong(_cursorIndexOfFieldId));
                            final String _tmpContainerFieldGuid;
                            _tmpContainerFieldGuid = cursor.getString(_cursorIndexOfContainerFieldGuid);
                            _item.setContainerFieldGuid(_tmpContainerFieldGuid);
                            final String _tmpFieldGuid;
                            _tmpFieldGuid = cursor.getString(_cursorIndexOfFieldGuid);
                            _item.setFieldGuid(_tmpFieldGuid);
                            _item.setType(cursor.getInt(_cursorIndexOfType));
                            _item.setSource(cursor.getInt(_cursorIndexOfSource));
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            _item.setName(_tmpName);
                            _item.setAreaId(cursor.getLong(_cursorIndexOfAreaId));
                            final String _tmpAreaName;
                            _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
                            _item.setAreaName(_tmpAreaName);
                            _item.setBoundAreaSize(cursor.getDouble(_cursorIndexOfBoundAreaSize));
                            _item.setBoundCount(cursor.getInt(_cursorIndexOfBoundCount));
                            _item.setCenterLat(cursor.getDouble(_cursorIndexOfCenterLat));
                            _item.setCenterLng(cursor.getDouble(_cursorIndexOfCenterLng));
                            _item.setCityId(cursor.getLong(_cursorIndexOfCityId));
                            final String _tmpCityName;
                            _tmpCityName = cursor.getString(_cursorIndexOfCityName);
                            _item.setCityName(_tmpCityName);
                            _item.setProvinceId(cursor.getLong(_cursorIndexOfProvinceId));
                            final String _tmpProvinceName;
                            _tmpProvinceName = cursor.getString(_cursorIndexOfProvinceName);
                            _item.setProvinceName(_tmpProvinceName);
                            _item.setUpdateAt(cursor.getLong(_cursorIndexOfUpdateAt));
                            _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
                            _item.setUpdateMicrots(cursor.getLong(_cursorIndexOfUpdateMicrots));
                            _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
                            final String _tmpGis;
                            _tmpGis = cursor.getString(_cursorIndexOfGis);
                            _item.setGis(_tmpGis);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }
    @Override
    public DataSource.Factory<Integer, LandV5Data> queryOrderByModifyAt() {
        // Paged list of all lands ordered by update_at, largest first. update writes whatever
        // update_at the object carries, and nothing in this class sets that field, so the order
        // changes only when callers change it.
        final String _sql = "SELECT * FROM lands_v5 ORDER BY update_at DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, LandV5Data>() {
            @Override
            public LimitOffsetDataSource<LandV5Data> create() {
                return new LimitOffsetDataSource<LandV5Data>(__db, _statement, false, "lands_v5") {
                    @Override
                    protected List<LandV5Data> convertRows(Cursor cursor) {
                        // getDouble returns center_lat and center_lng as doubles. An integer value
                        // stored in either column is converted to a double on the way out.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_id");
                        final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "field_id");
                        final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_guid");
                        final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "field_guid");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(cursor, "area_id");
                        final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
                        final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bound_area_size");
                        final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(cursor, "bound_count");
                        final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(cursor, "center_lat");
                        final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(cursor, "center_lng");
                        final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
                        final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
                        final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(cursor, "province_id");
                        final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(cursor, "province_name");
                        final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
                        final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
                        final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                        final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(cursor, "gis");
                        final List<LandV5Data> _result = new ArrayList<LandV5Data>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final LandV5Data _item;
                            _item = new LandV5Data();
                            _item.setId(cursor.getLong(_cursorIndexOfId));
                            _item.setContainerFieldId(cursor.getLong(_cursorIndexOfContainerFieldId));
                            _item.setFieldId(cursor.getLong(_cursorIndexOfFieldId));
                            final String _tmpContainerFieldGuid;
                            _tmpContainerFieldGuid = cursor.getString(_cursorIndexOfContainerFieldGuid);
                            _item.setContainerFieldGuid(_tmpContainerFieldGuid);
                            final String _tmpFieldGuid;
                            _tmpFieldGuid = cursor.getString(_cursorIndexOfFieldGuid);
                            _item.setFieldGuid(_tmpFieldGuid);
                            _item.setType(cursor.getInt(_cursorIndexOfType));
                            _item.setSource(cursor.getInt(_cursorIndexOfSource));
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            _item.setName(_tmpName);
                            _item.setAreaId(cursor.getLong(_cursorIndexOfAreaId));
                            final String _tmpAreaName;
                            _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
                            _item.setAreaName(_tmpAreaName);
                            _item.setBoundAreaSize(cursor.getDouble(_cursorIndexOfBoundAreaSize));
                            _item.setBoundCount(cursor.getInt(_cursorIndexOfBoundCount));
                            _item.setCenterLat(cursor.getDouble(_cursorIndexOfCenterLat));
                            _item.setCenterLng(cursor.getDouble(_cursorIndexOfCenterLng));
                            _item.setCityId(cursor.getLong(_cursorIndexOfCityId));
                            final String _tmpCityName;
                            _tmpCityName = cursor.getString(_cursorIndexOfCityName);
                            _item.setCityName(_tmpCityName);
                            _item.setProvinceId(cursor.getLong(_cursorIndexOfProvinceId));
                            final String _tmpProvinceName;
                            _tmpProvinceName = cursor.getString(_cursorIndexOfProvinceName);
                            _item.setProvinceName(_tmpProvinceName);
                            _item.setUpdateAt(cursor.getLong(_cursorIndexOfUpdateAt));
                            _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
                            _item.setUpdateMicrots(cursor.getLong(_cursorIndexOfUpdateMicrots));
                            _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
                            final String _tmpGis;
                            _tmpGis = cursor.getString(_cursorIndexOfGis);
                            _item.setGis(_tmpGis);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }
    @Override
    public DataSource.Factory<Integer, LandV5Data> queryPickerLandOrderByModifyAt() {
        // Combines the picker filter status > 1 with ordering by update_at, largest first. With
        // rows (status 1, update_at 9), (status 3, update_at 5) and (status 2, update_at 7), the
        // result is the status 2 row followed by the status 3 row.
        final String _sql = "SELECT * FROM lands_v5 WHERE  status > 1 ORDER BY update_at DESC ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new DataSource.Factory<Integer, LandV5Data>() {
            @Override
            public LimitOffsetDataSource<LandV5Data> create() {
                return new LimitOffsetDataSource<LandV5Data>(__db, _statement, false, "lands_v5") {
                    @Override
                    protected List<LandV5Data> convertRows(Cursor cursor) {
                        // The WHERE clause filters rows before this mapping sees the cursor, so
                        // each row it converts is already known to pass status > 1.
                        final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_id");
                        final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(cursor, "field_id");
                        final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "container_field_guid");
                        final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(cursor, "field_guid");
                        final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(cursor, "source");
                        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(cursor, "area_id");
                        final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(cursor, "area_name");
                        final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "bound_area_size");
                        final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(cursor, "bound_count");
                        final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(cursor, "center_lat");
                        final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(cursor, "center_lng");
                        final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(cursor, "city_id");
                        final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(cursor, "city_name");
                        final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(cursor, "province_id");
                        final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(cursor, "province_name");
                        final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(cursor, "update_at");
                        final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
                        final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
                        final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
                        final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(cursor, "gis");
                        final List<LandV5Data> _result = new ArrayList<LandV5Data>(cursor.getCount());
                        while(cursor.moveToNext()) {
                            final LandV5Data _item;
                            _item = new LandV5Data();
                            _item.setId(cursor.getLong(_cursorIndexOfId));
                            _item.setContainerFieldId(cursor.getLong(_cursorIndexOfContainerFieldId));
                            _item.setFieldId(cursor.getLong(_cursorIndexOfFieldId));
                            final String _tmpContainerFieldGuid;
                            _tmpContainerFieldGuid = cursor.getString(_cursorIndexOfContainerFieldGuid);
                            _item.setContainerFieldGuid(_tmpContainerFieldGuid);
                            final String _tmpFieldGuid;
                            _tmpFieldGuid = cursor.getString(_cursorIndexOfFieldGuid);
                            _item.setFieldGuid(_tmpFieldGuid);
                            _item.setType(cursor.getInt(_cursorIndexOfType));
                            _item.setSource(cursor.getInt(_cursorIndexOfSource));
                            final String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);
                            _item.setName(_tmpName);
                            _item.setAreaId(cursor.getLong(_cursorIndexOfAreaId));
                            final String _tmpAreaName;
                            _tmpAreaName = cursor.getString(_cursorIndexOfAreaName);
                            _item.setAreaName(_tmpAreaName);
                            _item.setBoundAreaSize(cursor.getDouble(_cursorIndexOfBoundAreaSize));
                            _item.setBoundCount(cursor.getInt(_cursorIndexOfBoundCount));
                            _item.setCenterLat(cursor.getDouble(_cursorIndexOfCenterLat));
                            _item.setCenterLng(cursor.getDouble(_cursorIndexOfCenterLng));
                            _item.setCityId(cursor.getLong(_cursorIndexOfCityId));
                            final String _tmpCityName;
                            _tmpCityName = cursor.getString(_cursorIndexOfCityName);
                            _item.setCityName(_tmpCityName);
                            _item.setProvinceId(cursor.getLong(_cursorIndexOfProvinceId));
                            final String _tmpProvinceName;
                            _tmpProvinceName = cursor.getString(_cursorIndexOfProvinceName);
                            _item.setProvinceName(_tmpProvinceName);
                            _item.setUpdateAt(cursor.getLong(_cursorIndexOfUpdateAt));
                            _item.setCreateAt(cursor.getLong(_cursorIndexOfCreateAt));
                            _item.setUpdateMicrots(cursor.getLong(_cursorIndexOfUpdateMicrots));
                            _item.setStatus(cursor.getInt(_cursorIndexOfStatus));
                            final String _tmpGis;
                            _tmpGis = cursor.getString(_cursorIndexOfGis);
                            _item.setGis(_tmpGis);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }
    /**
     * A single-row read. One cursor yields one optional object, and the cursor and the pooled
     * query are released in finally whether or not a row was found.
     */
    @Override
    public LandV5Data queryLastLand() {
        // The order is descending and LIMIT 1 keeps the first row, so this returns the row with the
        // largest positive id. Rows with id 0 or below are never returned. The result is null
        // when no row has a positive id.
        final String _sql = "SELECT * FROM lands_v5 WHERE id>0 ORDER BY id DESC LIMIT 1 ";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Columns are resolved before the row check, so a schema mismatch throws even when the
            // table holds no matching row.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_id");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
            final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_guid");
            final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
            final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
            final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
            final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
            final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
            final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
            final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(_cursor, "gis");
            final LandV5Data _result;
            // With LIMIT 1, moveToFirst either lands on the single selected row or returns false,
            // and false is what produces the null result.
            if(_cursor.moveToFirst()) {
                _result = new LandV5Data();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setContainerFieldId(_cursor.getLong(_cursorIndexOfContainerFieldId));
                _result.setFieldId(_cursor.getLong(_cursorIndexOfFieldId));
                final String _tmpContainerFieldGuid;
                _tmpContainerFieldGuid = _cursor.getString(_cursorIndexOfContainerFieldGuid);
                _result.setContainerFieldGuid(_tmpContainerFieldGuid);
                final String _tmpFieldGuid;
                _tmpFieldGuid = _cursor.getString(_cursorIndexOfFieldGuid);
                _result.setFieldGuid(_tmpFieldGuid);
                _result.setType(_cursor.getInt(_cursorIndexOfType));
                _result.setSource(_cursor.getInt(_cursorIndexOfSource));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                _result.setAreaId(_cursor.getLong(_cursorIndexOfAreaId));
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                _result.setAreaName(_tmpAreaName);
                _result.setBoundAreaSize(_cursor.getDouble(_cursorIndexOfBoundAreaSize));
                _result.setBoundCount(_cursor.getInt(_cursorIndexOfBoundCount));
                _result.setCenterLat(_cursor.getDouble(_cursorIndexOfCenterLat));
                _result.setCenterLng(_cursor.getDouble(_cursorIndexOfCenterLng));
                _result.setCityId(_cursor.getLong(_cursorIndexOfCityId));
                final String _tmpCityName;
                _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                _result.setCityName(_tmpCityName);
                _result.setProvinceId(_cursor.getLong(_cursorIndexOfProvinceId));
                final String _tmpProvinceName;
                _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
                _result.setProvinceName(_tmpProvinceName);
                _result.setUpdateAt(_cursor.getLong(_cursorIndexOfUpdateAt));
                _result.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
                _result.setUpdateMicrots(_cursor.getLong(_cursorIndexOfUpdateMicrots));
                _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                final String _tmpGis;
                _tmpGis = _cursor.getString(_cursorIndexOfGis);
                _result.setGis(_tmpGis);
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
     * Returns LiveData holding the land whose field_guid equals the argument, or null when none
     * does. The query does not run now. It runs when the LiveData gains an active observer and
     * again after each committed write to lands_v5.
     */
    @Override
    public LiveData<LandV5Data> queryLiveByFieldGuid(String fieldGuid) {
        // IN with a single placeholder acts as =. If several rows share the GUID, the first row
        // the cursor returns is used, and the SQL fixes no order that decides which one that is.
        final String _sql = "SELECT * FROM lands_v5 WHERE field_guid IN(?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (fieldGuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, fieldGuid);
        }

        // createLiveData registers lands_v5 with the invalidation tracker and runs the callable on
        // Room's query executor, not on the calling thread. The false flag runs each computation
        // outside a transaction.
        return __db.getInvalidationTracker().createLiveData(new String[]{"lands_v5"}, false, new Callable<LandV5Data>() {
            @Override
            protected void finalize() {
                _statement.release();
            }

            // Runs once per computation. When the GUID matches nothing, for example after the row
            // is deleted, observers receive a null value, not an error.
            @Override
            public LandV5Data call() throws Exception {
                // A new cursor is opened for each computation over the same bound statement, so
                // the GUID is fixed for this LiveData's lifetime.
                final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_id");
                    final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
                    final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_guid");
                    final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
                    final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
                    final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
                    final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
                    final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
                    final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
                    final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
                    final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
                    final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
                    final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
                    final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
                    final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
                    final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
                    final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
                    final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
                    final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                    final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(_cursor, "gis");
                    final LandV5Data _result;
                    // Only the first row is mapped; any further rows with the same GUID are never
                    // read.
                    if(_cursor.moveToFirst()) {
                        _result = new LandV5Data();
                        _result.setId(_cursor.getLong(_cursorIndexOfId));
                        _result.setContainerFieldId(_cursor.getLong(_cursorIndexOfContainerFieldId));
                        _result.setFieldId(_cursor.getLong(_cursorIndexOfFieldId));
                        final String _tmpContainerFieldGuid;
                        _tmpContainerFieldGuid = _cursor.getString(_cursorIndexOfContainerFieldGuid);
                        _result.setContainerFieldGuid(_tmpContainerFieldGuid);
                        final String _tmpFieldGuid;
                        _tmpFieldGuid = _cursor.getString(_cursorIndexOfFieldGuid);
                        _result.setFieldGuid(_tmpFieldGuid);
                        _result.setType(_cursor.getInt(_cursorIndexOfType));
                        _result.setSource(_cursor.getInt(_cursorIndexOfSource));
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _result.setName(_tmpName);
                        _result.setAreaId(_cursor.getLong(_cursorIndexOfAreaId));
                        final String _tmpAreaName;
                        _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                        _result.setAreaName(_tmpAreaName);
                        _result.setBoundAreaSize(_cursor.getDouble(_cursorIndexOfBoundAreaSize));
                        _result.setBoundCount(_cursor.getInt(_cursorIndexOfBoundCount));
                        _result.setCenterLat(_cursor.getDouble(_cursorIndexOfCenterLat));
                        _result.setCenterLng(_cursor.getDouble(_cursorIndexOfCenterLng));
                        _result.setCityId(_cursor.getLong(_cursorIndexOfCityId));
                        final String _tmpCityName;
                        _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                        _result.setCityName(_tmpCityName);
                        _result.setProvinceId(_cursor.getLong(_cursorIndexOfProvinceId));
                        final String _tmpProvinceName;
                        _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
                        _result.setProvinceName(_tmpProvinceName);
                        _result.setUpdateAt(_cursor.getLong(_cursorIndexOfUpdateAt));
                        _result.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
                        _result.setUpdateMicrots(_cursor.getLong(_cursorIndexOfUpdateMicrots));
                        _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                        final String _tmpGis;
                        _tmpGis = _cursor.getString(_cursorIndexOfGis);
                        _result.setGis(_tmpGis);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed here. The statement stays acquired for the next
                    // re-run, unlike the one-shot queries, which release it at this point.
                    _cursor.close();
                }
            }
        });
    }

    /**
     * Non-paged form of queryKeyword with the same SQL and binding. It reads every match into one
     * list on the calling thread, newest create_at first. The list is empty, never null, when
     * nothing matches or the keyword is null.
     */
    @Override
    public List<LandV5Data> queryByKeyword(String keyword) {
        final String _sql = "SELECT * FROM lands_v5 \n" +
                "        WHERE name like ? \n" +
                "        or area_name like ?\n" +
                "        or province_name like ?\n" +
                "        or area_name like ?\n" +
                "        or field_id like ?\n" +
                "        or container_field_id like ?\n" +
                "        or id like ? ORDER BY create_at DESC ";
        // Seven arguments, all carrying the same keyword. Changing the WHERE clause means changing
        // both this count and the number of bind blocks that follow.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 7);
        int _argIndex = 1;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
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
        _argIndex = 4;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        _argIndex = 5;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        _argIndex = 6;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        _argIndex = 7;
        if (keyword == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, keyword);
        }
        // All seven arguments are bound before the guard and the query run. RoomSQLiteQuery passes
        // its stored arguments into the compiled statement when DBUtil.query executes it.
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_id");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
            final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_guid");
            final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
            final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
            final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
            final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
            final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
            final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
            final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(_cursor, "gis");
            // One LandV5Data per match, gis included. With no matches the loop never runs, and the
            // empty list is returned.
            final List<LandV5Data> _result = new ArrayList<LandV5Data>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LandV5Data _item;
                _item = new LandV5Data();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setContainerFieldId(_cursor.getLong(_cursorIndexOfContainerFieldId));
                _item.setFieldId(_cursor.getLong(_cursorIndexOfFieldId));
                final String _tmpContainerFieldGuid;
                _tmpContainerFieldGuid = _cursor.getString(_cursorIndexOfContainerFieldGuid);
                _item.setContainerFieldGuid(_tmpContainerFieldGuid);
                final String _tmpFieldGuid;
                _tmpFieldGuid = _cursor.getString(_cursorIndexOfFieldGuid);
                _item.setFieldGuid(_tmpFieldGuid);
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                _item.setAreaId(_cursor.getLong(_cursorIndexOfAreaId));
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                _item.setAreaName(_tmpAreaName);
                _item.setBoundAreaSize(_cursor.getDouble(_cursorIndexOfBoundAreaSize));
                _item.setBoundCount(_cursor.getInt(_cursorIndexOfBoundCount));
                _item.setCenterLat(_cursor.getDouble(_cursorIndexOfCenterLat));
                _item.setCenterLng(_cursor.getDouble(_cursorIndexOfCenterLng));
                _item.setCityId(_cursor.getLong(_cursorIndexOfCityId));
                final String _tmpCityName;
                _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                _item.setCityName(_tmpCityName);
                _item.setProvinceId(_cursor.getLong(_cursorIndexOfProvinceId));
                final String _tmpProvinceName;
                _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
                _item.setProvinceName(_tmpProvinceName);
                _item.setUpdateAt(_cursor.getLong(_cursorIndexOfUpdateAt));
                _item.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
                _item.setUpdateMicrots(_cursor.getLong(_cursorIndexOfUpdateMicrots));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                final String _tmpGis;
                _tmpGis = _cursor.getString(_cursorIndexOfGis);
                _item.setGis(_tmpGis);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every land whose center point lies inside the given latitude and longitude box,
     * bounds included, as a full list with no ORDER BY. With minLat 30, maxLat 31, minLon 120 and
     * maxLon 121, a center at (30.5, 120.5) matches and one at (31.2, 120.5) does not. A center at
     * (31.0, 121.0) also matches, because both tests use >= and <=.
     */
    @Override
    public List<LandV5Data> queryLandsByRegion(double minLat , double maxLat , double minLon , double maxLon) {
        // All four comparisons must hold. If minLat exceeds maxLat, or minLon exceeds maxLon, no
        // row can pass both bounds and the list is empty. A box spanning the 180° meridian
        // therefore has to be queried as two boxes.
        final String _sql = "SELECT * FROM lands_v5 \n" +
                "        WHERE  (center_lat >= ? \n" +
                "        AND center_lat<=? \n" +
                "        AND center_lng >= ? \n" +
                "        AND center_lng<= ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        // The four doubles are bound by position, in placeholder order: min latitude, max
        // latitude, min longitude, max longitude. Passing the arguments in a different order at
        // the call site changes the box without any error.
        _statement.bindDouble(_argIndex, minLat);
        _argIndex = 2;
        _statement.bindDouble(_argIndex, maxLat);
        _argIndex = 3;
        _statement.bindDouble(_argIndex, minLon);
        _argIndex = 4;
        _statement.bindDouble(_argIndex, maxLon);
        __db.assertNotSuspendingTransaction();
        // A row whose center_lat or center_lng is NULL fails every comparison, so it is never
        // returned.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_id");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
            final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_guid");
            final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
            final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
            final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
            final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
            final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
            final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
            final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(_cursor, "gis");
            final List<LandV5Data> _result = new ArrayList<LandV5Data>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LandV5Data _item;
                _item = new LandV5Data();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setContainerFieldId(_cursor.getLong(_cursorIndexOfContainerFieldId));
                _item.setFieldId(_cursor.getLong(_cursorIndexOfFieldId));
                final String _tmpContainerFieldGuid;
                _tmpContainerFieldGuid = _cursor.getString(_cursorIndexOfContainerFieldGuid);
                _item.setContainerFieldGuid(_tmpContainerFieldGuid);
                final String _tmpFieldGuid;
                _tmpFieldGuid = _cursor.getString(_cursorIndexOfFieldGuid);
                _item.setFieldGuid(_tmpFieldGuid);
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                _item.setAreaId(_cursor.getLong(_cursorIndexOfAreaId));
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                _item.setAreaName(_tmpAreaName);
                _item.setBoundAreaSize(_cursor.getDouble(_cursorIndexOfBoundAreaSize));
                _item.setBoundCount(_cursor.getInt(_cursorIndexOfBoundCount));
                _item.setCenterLat(_cursor.getDouble(_cursorIndexOfCenterLat));
                _item.setCenterLng(_cursor.getDouble(_cursorIndexOfCenterLng));
                _item.setCityId(_cursor.getLong(_cursorIndexOfCityId));
                final String _tmpCityName;
                _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                _item.setCityName(_tmpCityName);
                _item.setProvinceId(_cursor.getLong(_cursorIndexOfProvinceId));
                final String _tmpProvinceName;
                _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
                _item.setProvinceName(_tmpProvinceName);
                _item.setUpdateAt(_cursor.getLong(_cursorIndexOfUpdateAt));
                _item.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
                _item.setUpdateMicrots(_cursor.getLong(_cursorIndexOfUpdateMicrots));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                final String _tmpGis;
                _tmpGis = _cursor.getString(_cursorIndexOfGis);
                _item.setGis(_tmpGis);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Blocking, one-shot counterpart of queryLiveByFieldGuid with identical SQL. It returns the
     * first matching land or null, and releases the pooled query before returning.
     */
    @Override
    public LandV5Data queryByFieldGuid(String fieldGuid) {
        final String _sql = "SELECT * FROM lands_v5 WHERE field_guid IN(?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null GUID binds NULL, and field_guid IN(NULL) is never true. The result is null even
        // when rows with a NULL field_guid exist.
        if (fieldGuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, fieldGuid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_id");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
            final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_guid");
            final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
            final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
            final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
            final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
            final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
            final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
            final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(_cursor, "gis");
            final LandV5Data _result;
            if(_cursor.moveToFirst()) {
                _result = new LandV5Data();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setContainerFieldId(_cursor.getLong(_cursorIndexOfContainerFieldId));
                _result.setFieldId(_cursor.getLong(_cursorIndexOfFieldId));
                final String _tmpContainerFieldGuid;
                _tmpContainerFieldGuid = _cursor.getString(_cursorIndexOfContainerFieldGuid);
                _result.setContainerFieldGuid(_tmpContainerFieldGuid);
                final String _tmpFieldGuid;
                _tmpFieldGuid = _cursor.getString(_cursorIndexOfFieldGuid);
                _result.setFieldGuid(_tmpFieldGuid);
                _result.setType(_cursor.getInt(_cursorIndexOfType));
                _result.setSource(_cursor.getInt(_cursorIndexOfSource));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                _result.setAreaId(_cursor.getLong(_cursorIndexOfAreaId));
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                _result.setAreaName(_tmpAreaName);
                _result.setBoundAreaSize(_cursor.getDouble(_cursorIndexOfBoundAreaSize));
                _result.setBoundCount(_cursor.getInt(_cursorIndexOfBoundCount));
                _result.setCenterLat(_cursor.getDouble(_cursorIndexOfCenterLat));
                _result.setCenterLng(_cursor.getDouble(_cursorIndexOfCenterLng));
                _result.setCityId(_cursor.getLong(_cursorIndexOfCityId));
                final String _tmpCityName;
                _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                _result.setCityName(_tmpCityName);
                _result.setProvinceId(_cursor.getLong(_cursorIndexOfProvinceId));
                final String _tmpProvinceName;
                _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
                _result.setProvinceName(_tmpProvinceName);
                _result.setUpdateAt(_cursor.getLong(_cursorIndexOfUpdateAt));
                _result.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
                _result.setUpdateMicrots(_cursor.getLong(_cursorIndexOfUpdateMicrots));
                _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                final String _tmpGis;
                _tmpGis = _cursor.getString(_cursorIndexOfGis);
                _result.setGis(_tmpGis);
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
     * Looks up one land by container_field_guid instead of field_guid; the binding, null handling
     * and mapping are otherwise the same as queryByFieldGuid. When several rows share the
     * container GUID, only the first row returned is mapped.
     */
    @Override
    public LandV5Data queryByContainerFieldGuid(String containerFieldGuid) {
        final String _sql = "SELECT * FROM lands_v5 WHERE container_field_guid IN(?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null container GUID binds NULL, which matches no row, so the method returns null.
        if (containerFieldGuid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, containerFieldGuid);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_id");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
            final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_guid");
            final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
            final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
            final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
            final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
            final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
            final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
            final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(_cursor, "gis");
            final LandV5Data _result;
            if(_cursor.moveToFirst()) {
                _result = new LandV5Data();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setContainerFieldId(_cursor.getLong(_cursorIndexOfContainerFieldId));
                _result.setFieldId(_cursor.getLong(_cursorIndexOfFieldId));
                final String _tmpContainerFieldGuid;
                _tmpContainerFieldGuid = _cursor.getString(_cursorIndexOfContainerFieldGuid);
                _result.setContainerFieldGuid(_tmpContainerFieldGuid);
                final String _tmpFieldGuid;
                _tmpFieldGuid = _cursor.getString(_cursorIndexOfFieldGuid);
                _result.setFieldGuid(_tmpFieldGuid);
                _result.setType(_cursor.getInt(_cursorIndexOfType));
                _result.setSource(_cursor.getInt(_cursorIndexOfSource));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                _result.setAreaId(_cursor.getLong(_cursorIndexOfAreaId));
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                _result.setAreaName(_tmpAreaName);
                _result.setBoundAreaSize(_cursor.getDouble(_cursorIndexOfBoundAreaSize));
                _result.setBoundCount(_cursor.getInt(_cursorIndexOfBoundCount));
                _result.setCenterLat(_cursor.getDouble(_cursorIndexOfCenterLat));
                _result.setCenterLng(_cursor.getDouble(_cursorIndexOfCenterLng));
                _result.setCityId(_cursor.getLong(_cursorIndexOfCityId));
                final String _tmpCityName;
                _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                _result.setCityName(_tmpCityName);
                _result.setProvinceId(_cursor.getLong(_cursorIndexOfProvinceId));
                final String _tmpProvinceName;
                _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
                _result.setProvinceName(_tmpProvinceName);
                _result.setUpdateAt(_cursor.getLong(_cursorIndexOfUpdateAt));
                _result.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
                _result.setUpdateMicrots(_cursor.getLong(_cursorIndexOfUpdateMicrots));
                _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                final String _tmpGis;
                _tmpGis = _cursor.getString(_cursorIndexOfGis);
                _result.setGis(_tmpGis);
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
     * Fetches the land with the given id, or null when no row has it; id IN(?) with one bound long
     * acts as id = ?. Because of the nullif in both insert statements, lands inserted through this
     * class are never stored with id 0, so query(0) matches only a row written some other way.
     */
    @Override
    public LandV5Data query(long id) {
        final String _sql = "SELECT * FROM lands_v5 WHERE id IN(?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound as a long with no null case, since the parameter is a primitive.
        _statement.bindLong(_argIndex, id);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_id");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
            final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_guid");
            final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
            final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
            final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
            final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
            final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
            final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
            final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(_cursor, "gis");
            final LandV5Data _result;
            if(_cursor.moveToFirst()) {
                _result = new LandV5Data();
                _result.setId(_cursor.getLong(_cursorIndexOfId));
                _result.setContainerFieldId(_cursor.getLong(_cursorIndexOfContainerFieldId));
                _result.setFieldId(_cursor.getLong(_cursorIndexOfFieldId));
                final String _tmpContainerFieldGuid;
                _tmpContainerFieldGuid = _cursor.getString(_cursorIndexOfContainerFieldGuid);
                _result.setContainerFieldGuid(_tmpContainerFieldGuid);
                final String _tmpFieldGuid;
                _tmpFieldGuid = _cursor.getString(_cursorIndexOfFieldGuid);
                _result.setFieldGuid(_tmpFieldGuid);
                _result.setType(_cursor.getInt(_cursorIndexOfType));
                _result.setSource(_cursor.getInt(_cursorIndexOfSource));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _result.setName(_tmpName);
                _result.setAreaId(_cursor.getLong(_cursorIndexOfAreaId));
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                _result.setAreaName(_tmpAreaName);
                _result.setBoundAreaSize(_cursor.getDouble(_cursorIndexOfBoundAreaSize));
                _result.setBoundCount(_cursor.getInt(_cursorIndexOfBoundCount));
                _result.setCenterLat(_cursor.getDouble(_cursorIndexOfCenterLat));
                _result.setCenterLng(_cursor.getDouble(_cursorIndexOfCenterLng));
                _result.setCityId(_cursor.getLong(_cursorIndexOfCityId));
                final String _tmpCityName;
                _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                _result.setCityName(_tmpCityName);
                _result.setProvinceId(_cursor.getLong(_cursorIndexOfProvinceId));
                final String _tmpProvinceName;
                _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
                _result.setProvinceName(_tmpProvinceName);
                _result.setUpdateAt(_cursor.getLong(_cursorIndexOfUpdateAt));
                _result.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
                _result.setUpdateMicrots(_cursor.getLong(_cursorIndexOfUpdateMicrots));
                _result.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                final String _tmpGis;
                _tmpGis = _cursor.getString(_cursorIndexOfGis);
                _result.setGis(_tmpGis);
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
     * Returns every land whose name matches the argument as a LIKE pattern, in no set order.
     * queryByName("%east%") returns names containing east in any ASCII case. Without % or _, it
     * acts as an equality test that ignores ASCII case.
     */
    @Override
        public List<LandV5Data> queryByName(String name) {
        final String _sql = "SELECT * FROM lands_v5 where name like ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // A null name binds NULL, which LIKE never matches, so the result is an empty list. Rows
        // whose name column is NULL are never returned either.
        if (name == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, name);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfContainerFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_id");
            final int _cursorIndexOfFieldId = CursorUtil.getColumnIndexOrThrow(_cursor, "field_id");
            final int _cursorIndexOfContainerFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "container_field_guid");
            final int _cursorIndexOfFieldGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "field_guid");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfAreaId = CursorUtil.getColumnIndexOrThrow(_cursor, "area_id");
            final int _cursorIndexOfAreaName = CursorUtil.getColumnIndexOrThrow(_cursor, "area_name");
            final int _cursorIndexOfBoundAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_area_size");
            final int _cursorIndexOfBoundCount = CursorUtil.getColumnIndexOrThrow(_cursor, "bound_count");
            final int _cursorIndexOfCenterLat = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lat");
            final int _cursorIndexOfCenterLng = CursorUtil.getColumnIndexOrThrow(_cursor, "center_lng");
            final int _cursorIndexOfCityId = CursorUtil.getColumnIndexOrThrow(_cursor, "city_id");
            final int _cursorIndexOfCityName = CursorUtil.getColumnIndexOrThrow(_cursor, "city_name");
            final int _cursorIndexOfProvinceId = CursorUtil.getColumnIndexOrThrow(_cursor, "province_id");
            final int _cursorIndexOfProvinceName = CursorUtil.getColumnIndexOrThrow(_cursor, "province_name");
            final int _cursorIndexOfUpdateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "update_at");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfGis = CursorUtil.getColumnIndexOrThrow(_cursor, "gis");
            // The list is sized to the number of matches and filled with one LandV5Data per row,
            // gis included, in cursor order.
            final List<LandV5Data> _result = new ArrayList<LandV5Data>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LandV5Data _item;
                _item = new LandV5Data();
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setContainerFieldId(_cursor.getLong(_cursorIndexOfContainerFieldId));
                _item.setFieldId(_cursor.getLong(_cursorIndexOfFieldId));
                final String _tmpContainerFieldGuid;
                _tmpContainerFieldGuid = _cursor.getString(_cursorIndexOfContainerFieldGuid);
                _item.setContainerFieldGuid(_tmpContainerFieldGuid);
                final String _tmpFieldGuid;
                _tmpFieldGuid = _cursor.getString(_cursorIndexOfFieldGuid);
                _item.setFieldGuid(_tmpFieldGuid);
                _item.setType(_cursor.getInt(_cursorIndexOfType));
                _item.setSource(_cursor.getInt(_cursorIndexOfSource));
                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);
                _item.setName(_tmpName);
                _item.setAreaId(_cursor.getLong(_cursorIndexOfAreaId));
                final String _tmpAreaName;
                _tmpAreaName = _cursor.getString(_cursorIndexOfAreaName);
                _item.setAreaName(_tmpAreaName);
                _item.setBoundAreaSize(_cursor.getDouble(_cursorIndexOfBoundAreaSize));
                _item.setBoundCount(_cursor.getInt(_cursorIndexOfBoundCount));
                _item.setCenterLat(_cursor.getDouble(_cursorIndexOfCenterLat));
                _item.setCenterLng(_cursor.getDouble(_cursorIndexOfCenterLng));
                _item.setCityId(_cursor.getLong(_cursorIndexOfCityId));
                final String _tmpCityName;
                _tmpCityName = _cursor.getString(_cursorIndexOfCityName);
                _item.setCityName(_tmpCityName);
                _item.setProvinceId(_cursor.getLong(_cursorIndexOfProvinceId));
                final String _tmpProvinceName;
                _tmpProvinceName = _cursor.getString(_cursorIndexOfProvinceName);
                _item.setProvinceName(_tmpProvinceName);
                _item.setUpdateAt(_cursor.getLong(_cursorIndexOfUpdateAt));
                _item.setCreateAt(_cursor.getLong(_cursorIndexOfCreateAt));
                _item.setUpdateMicrots(_cursor.getLong(_cursorIndexOfUpdateMicrots));
                _item.setStatus(_cursor.getInt(_cursorIndexOfStatus));
                final String _tmpGis;
                _tmpGis = _cursor.getString(_cursorIndexOfGis);
                _item.setGis(_tmpGis);
                _result.add(_item);
            }
            // If a column lookup or a getter throws, the finally block still closes the cursor and
            // releases the pooled query, so a mapping error does not leave either one open.
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
