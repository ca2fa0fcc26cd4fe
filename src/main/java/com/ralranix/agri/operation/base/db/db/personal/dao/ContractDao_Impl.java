/*
 * Stores, removes and reads ContractEntity rows in the private_contract table through Room. On the
 * way in, each entity's nullable Range is flattened into the type and targets columns, and on the
 * way out it is rebuilt from them. Writes use an insertion adapter, a guid-keyed deletion adapter
 * and two shared delete statements, and each write runs in its own transaction. Lookups by guid or
 * id run a pooled query and map the first row. searchContract and all instead return paging
 * factories whose LimitOffsetDataSource pages map rows with the same column-by-column logic.
 */
package com.ralranix.agri.operation.base.db.db.personal.dao;

import android.database.Cursor;

import androidx.paging.DataSource;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.paging.LimitOffsetDataSource;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ralranix.agri.operation.base.db.converter.StringListConverters;
import com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity;
import com.ralranix.agri.operation.base.db.db.personal.entity.Range;

import java.util.ArrayList;
import java.util.List;

/**
 * The constructor builds the adapters and shared statements once, and every call reuses them.
 * Arguments and entities are bound fresh on each use, so no row data is kept between calls.
 */
public final class ContractDao_Impl implements ContractDao {
    /**
     * Every adapter, statement and query in this class runs against this database, which also
     * supplies the begin, success and end calls that bracket each write.
     */
    private final RoomDatabase __db;

    /**
     * Compiles the INSERT OR REPLACE statement once and binds each entity into it. The bind
     * indexes must stay in step with the column list in its query.
     */
    private final EntityInsertionAdapter<ContractEntity> __insertionAdapterOfContractEntity;

    /**
     * Matches rows by guid alone, so deleting one entity removes every row that shares its guid,
     * whatever their ids.
     */
    private final EntityDeletionOrUpdateAdapter<ContractEntity> __deletionAdapterOfContractEntity;

    /**
     * Reusable statement with no arguments that clears the whole table.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    /**
     * Reusable statement whose one argument, the guid, is bound on each call to deleteByGuid
     * before it runs.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByGuid;

    /**
     * All four members must be built here before any DAO method runs, because every method reads
     * one of them or the database.
     */
    public ContractDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfContractEntity = new EntityInsertionAdapter<ContractEntity>(__db) {
            public String createQuery() {
                // With OR REPLACE, a row that collides with an existing one on a primary key or
                // unique constraint replaces that row instead of failing the insert. The 18
                // placeholders are filled by bind in this exact column order.
                return "INSERT OR REPLACE INTO `private_contract` (`id`,`guid`,`name`,`crop`,`area_size`,`unit_price`,`start_at`,`end_at`,`lat`,`lng`,`address`,`description`,`user_uid`,`spray_area_size`,`survey_area_size`,`update_microts`,`type`,`targets`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Object fields bind NULL when absent, because a SQLite statement's bindString does
            // not accept null. Fields bound with bindDouble or bindLong get no null check.
            public void bind(SupportSQLiteStatement stmt, ContractEntity value) {
                stmt.bindLong(1, value.getId());
                if(value.getGuid() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getGuid());
                }
                if(value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if(value.getCrop() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCrop());
                }
                // Indexes 5 to 10 follow the column list: area_size, unit_price, start_at, end_at,
                // lat, lng.
                stmt.bindDouble(5, value.getAreaSize());
                stmt.bindDouble(6, value.getUnitPrice());
                stmt.bindLong(7, value.getStartAt());
                stmt.bindLong(8, value.getEndAt());
                stmt.bindDouble(9, value.getLat());
                stmt.bindDouble(10, value.getLng());
                if(value.getAddress() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getAddress());
                }
                if(value.getDescription() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getDescription());
                }
                if(value.getUserUid() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getUserUid());
                }
                stmt.bindDouble(14, value.getSprayAreaSize());
                stmt.bindDouble(15, value.getSurveyAreaSize());
                stmt.bindLong(16, value.getUpdateMicrots());

                // The Range spans the last two columns, 17 and 18. A null Range writes NULL to
                // both, and the readers below turn that pair back into a null Range.
                Range range = value.getRange();
                if (range != null) {
                    if(range.getType() == null) {
                        stmt.bindNull(17);
                    } else {
                        // The Integer type widens to a long for binding and is read back later
                        // with getInt.
                        stmt.bindLong(17,range.getType());
                    }
                    // The target list is stored as one string produced by StringListConverters.
                    // Whenever the converter returns null, the column gets NULL instead.
                    String targetString = StringListConverters.stringListToString(range.getTargets());
                    if(targetString == null) {
                        stmt.bindNull(18);
                    } else {
                        stmt.bindString(18, targetString);
                    }
                   }else {
                    // Both Range columns must be bound even here, because every placeholder of the
                    // reused statement needs a value for this row.
                    stmt.bindNull(17);
                    stmt.bindNull(18);
                }


            }
        };
        this.__deletionAdapterOfContractEntity = new EntityDeletionOrUpdateAdapter<ContractEntity>(__db) {
            public String createQuery() {
                // Only the guid placeholder is used, so fields other than guid play no part in
                // which rows are removed.
                return "DELETE FROM `private_contract` WHERE `guid` = ?";
            }

            public void bind(SupportSQLiteStatement stmt, ContractEntity value) {
                // A null guid binds NULL, and because guid = NULL is never true in SQL, such an
                // entity deletes nothing.
                if(value.getGuid() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getGuid());
                }
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // Has no WHERE clause, so every row is removed. Running it on an empty table
                // simply affects zero rows.
                return "DELETE FROM private_contract";
            }
        };
        this.__preparedStmtOfDeleteByGuid = new SharedSQLiteStatement(__db) {
            public String createQuery() {
                // The guid is bound on each call, and the statement is returned for reuse
                // afterwards.
                return "DELETE FROM private_contract WHERE guid = ?";
            }
        };
    }

    /**
     * Writes one entity in its own transaction. If the adapter throws, setTransactionSuccessful is
     * skipped and endTransaction rolls the write back. Called inside an outer transaction, it
     * joins that one and commits only when the outer one does.
     */
    public void insert(ContractEntity contractEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfContractEntity.insert(contractEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Writes the whole list inside one transaction, so either every entity is stored or, on an
     * exception, none is. An empty list inserts nothing and commits an empty transaction.
     */
    public void insert(List<ContractEntity> contractEntities) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfContractEntity.insert(contractEntities);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * Removes the rows whose guid equals the entity's guid. handle returns the affected-row count,
     * but it is dropped here, so callers cannot tell whether anything matched.
     */
    public void delete(ContractEntity contractEntity) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            this.__deletionAdapterOfContractEntity.handle(contractEntity);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    /**
     * The shared statement is acquired before the transaction opens and released in finally after
     * it ends. This returns it for reuse even when the delete throws.
     */
    public void deleteAll() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteAll.acquire();
        this.__db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteAll.release(_stmt);
        }

    }

    /**
     * Returns how many rows were deleted. That is 0 when no row has the guid or when guid is null,
     * since guid = NULL matches nothing.
     */
    public int deleteByGuid(String guid) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByGuid.acquire();
        int _argIndex = 1;
        if(guid == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, guid);
        }

        // The argument is bound before the transaction begins, so a binding failure never leaves a
        // transaction open.
        this.__db.beginTransaction();
        int _count;
        try {
            int _result = _stmt.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
            // _count is set only after the delete succeeds. If executeUpdateDelete throws, the
            // exception leaves through finally and the return below is never reached.
            _count = _result;
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteByGuid.release(_stmt);
        }

        return _count;
    }

    /**
     * Matches rows whose id, name or address contains key as a substring. For example, key "12"
     * matches id 1203, because LIKE compares the integer id as the text "1203". SQLite's LIKE
     * ignores case for ASCII letters by default, and a % or _ inside key acts as a wildcard.
     */
    public DataSource.Factory<Integer, ContractEntity> searchContract(String key) {
        String _sql = "SELECT * FROM private_contract where id LIKE '%' || ? || '%' OR name LIKE '%' || ? || '%' OR address LIKE '%' || ? || '%'";
        // Acquires a pooled query with three arguments, one for each LIKE. The count passed to
        // acquire must equal the number of ? marks in the SQL.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // All three placeholders get the same key. A null key makes each '%' || NULL || '%'
        // evaluate to NULL, so no row matches and the pages come back empty.
        if(key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }

        _argIndex = 2;
        if(key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }

        _argIndex = 3;
        if(key == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, key);
        }

        // Every DataSource this factory creates shares the one bound statement, so the search key
        // is fixed for the factory's whole life. A new DataSource is made each time paging
        // invalidates the old one.
        return new DataSource.Factory<Integer, ContractEntity>() {
            public LimitOffsetDataSource<ContractEntity> create() {
                // Each DataSource watches private_contract and invalidates itself when that table
                // changes. It then runs the statement with LIMIT and OFFSET to load one page at a
                // time.
                return new LimitOffsetDataSource<ContractEntity>(ContractDao_Impl.this.__db, _statement, false, new String[]{"private_contract"}) {
                    // Maps one page of rows. Column positions are looked up by name on every call,
                    // and getColumnIndexOrThrow throws if the SELECT * result lacks a column the
                    // entity needs.
                    protected List<ContractEntity> convertRows(Cursor cursor) {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
                        int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(cursor, "crop");
                        int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "area_size");
                        int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(cursor, "unit_price");
                        int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(cursor, "start_at");
                        int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(cursor, "end_at");
                        int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                        int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                        int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(cursor, "address");
                        int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(cursor, "user_uid");
                        int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "spray_area_size");
                        int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "survey_area_size");
                        int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
                        int _cursorIndexOftype = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        int _cursorIndexOfTargets = CursorUtil.getColumnIndexOrThrow(cursor, "targets");

                        // The list is sized to the page's row count. Because the cursor starts
                        // before the first row, moveToNext visits each row of the page exactly
                        // once.
                        List<ContractEntity> _result = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final ContractEntity _item;

                            long _tmpId;
                            _tmpId = cursor.getLong(_cursorIndexOfId);

                            String _tmpGuid;
                            _tmpGuid = cursor.getString(_cursorIndexOfGuid);

                            String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);

                            String _tmpCrop;
                            _tmpCrop = cursor.getString(_cursorIndexOfCrop);

                            double _tmpAreaSize;
                            _tmpAreaSize = cursor.getDouble(_cursorIndexOfAreaSize);

                            double _tmpUnitPrice;
                            _tmpUnitPrice = cursor.getDouble(_cursorIndexOfUnitPrice);

                            long _tmpStartAt;
                            _tmpStartAt = cursor.getLong(_cursorIndexOfStartAt);

                            long _tmpEndAt;
                            _tmpEndAt = cursor.getLong(_cursorIndexOfEndAt);

                            double _tmpLat;
                            _tmpLat = cursor.getDouble(_cursorIndexOfLat);

                            double _tmpLng;
                            _tmpLng = cursor.getDouble(_cursorIndexOfLng);

                            String _tmpAddress;
                            _tmpAddress = cursor.getString(_cursorIndexOfAddress);

                            String _tmpDescription;
                            _tmpDescription = cursor.getString(_cursorIndexOfDescription);

                            String _tmpUserUid;
                            _tmpUserUid = cursor.getString(_cursorIndexOfUserUid);

                            double _tmpSprayAreaSize;
                            _tmpSprayAreaSize = cursor.getDouble(_cursorIndexOfSprayAreaSize);

                            double _tmpSurveyAreaSize;
                            _tmpSurveyAreaSize = cursor.getDouble(_cursorIndexOfSurveyAreaSize);

                            long _tmpUpdateMicrots;
                            _tmpUpdateMicrots = cursor.getLong(_cursorIndexOfUpdateMicrots);

                            // A Range is rebuilt unless both columns are NULL. Type 2 with targets
                            // NULL gives Range(2, whatever the converter returns for null). Type
                            // NULL with targets set gives Range(null, list). Both NULL gives a
                            // null Range, matching how bind writes one.
                            Range _tmpRange = null;
                            if (!(cursor.isNull(_cursorIndexOftype) && cursor.isNull(_cursorIndexOfTargets))) {
                                Integer _tmpType = null;
                                // The type column is checked for NULL first, because getInt cannot
                                // report a NULL and would return a plain number instead.
                                if(cursor.isNull(_cursorIndexOftype)) {
                                    _tmpType = null;
                                }else {
                                    _tmpType = cursor.getInt(_cursorIndexOftype);
                                }

                                // The converter also receives the raw targets string when that
                                // column is NULL, so its handling of null decides what the list
                                // becomes.
                                List<String> _tmpTargets = StringListConverters.stringToStringList(cursor.getString(_cursorIndexOfTargets));
                                _tmpRange = new Range(_tmpType, _tmpTargets);
                            }else {
                                _tmpRange = null;
                            }

                            // The constructor takes its arguments in a different order from the
                            // table columns. The Range comes right after address here, although
                            // its two columns are the last ones in the table.
                            _item = new ContractEntity(_tmpId, _tmpGuid, _tmpName, _tmpCrop, _tmpAreaSize, _tmpUnitPrice, _tmpStartAt, _tmpEndAt, _tmpLat, _tmpLng, _tmpAddress, _tmpRange, _tmpDescription, _tmpUserUid, _tmpSprayAreaSize, _tmpSurveyAreaSize, _tmpUpdateMicrots);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }

    /**
     * Returns the contract with this guid, or null when no row matches or guid is null. If several
     * rows share the guid, only the first one the cursor yields is mapped.
     */
    public ContractEntity queryByGuid(String guid) {
        String _sql = "SELECT * FROM private_contract where guid = ?";
        // Takes a query with one argument from Room's pool. It is released in the finally below,
        // once the cursor is closed.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if(guid == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, guid);
        }

        this.__db.assertNotSuspendingTransaction();
        // Runs the query right away on the calling thread with no cancellation signal. The cursor
        // holds the whole result until it is closed.
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
            int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
            int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
            int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "start_at");
            int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
            int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
            int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_area_size");
            int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_area_size");
            int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
            int _cursorIndexOftype = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfTargets = CursorUtil.getColumnIndexOrThrow(_cursor, "targets");

            ContractEntity _result;
            // moveToFirst returns false on an empty result, which sends the method to the null
            // branch instead of reading columns.
            if(_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);

                final String _tmpGuid;
                _tmpGuid = _cursor.getString(_cursorIndexOfGuid);

                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);

                final String _tmpCrop;
                _tmpCrop = _cursor.getString(_cursorIndexOfCrop);

                final double _tmpAreaSize;
                _tmpAreaSize = _cursor.getDouble(_cursorIndexOfAreaSize);

                final double _tmpUnitPrice;
                _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);

                final long _tmpStartAt;
                _tmpStartAt = _cursor.getLong(_cursorIndexOfStartAt);

                final long _tmpEndAt;
                _tmpEndAt = _cursor.getLong(_cursorIndexOfEndAt);

                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);

                final double _tmpLng;
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);

                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);

                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);

                final String _tmpUserUid;
                _tmpUserUid = _cursor.getString(_cursorIndexOfUserUid);

                final double _tmpSprayAreaSize;
                _tmpSprayAreaSize = _cursor.getDouble(_cursorIndexOfSprayAreaSize);

                final double _tmpSurveyAreaSize;
                _tmpSurveyAreaSize = _cursor.getDouble(_cursorIndexOfSurveyAreaSize);

                final long _tmpUpdateMicrots;
                _tmpUpdateMicrots = _cursor.getLong(_cursorIndexOfUpdateMicrots);

                Range _tmpRange = null;
                // Uses the same rule as the paging readers: only both columns being NULL yields a
                // null Range.
                if (!(_cursor.isNull(_cursorIndexOftype) && _cursor.isNull(_cursorIndexOfTargets))) {
                    Integer _tmpType = null;
                    if(_cursor.isNull(_cursorIndexOftype)) {
                        _tmpType = null;
                    }else {
                        _tmpType = _cursor.getInt(_cursorIndexOftype);
                    }

                    List<String> _tmpTargets = StringListConverters.stringToStringList(_cursor.getString(_cursorIndexOfTargets));
                    _tmpRange = new Range(_tmpType, _tmpTargets);
                }else {
                    _tmpRange = null;
                }

                // Arguments are passed in constructor order, with the Range placed after the
                // address.
                _result = new ContractEntity(_tmpId, _tmpGuid, _tmpName, _tmpCrop, _tmpAreaSize, _tmpUnitPrice, _tmpStartAt, _tmpEndAt, _tmpLat, _tmpLng, _tmpAddress, _tmpRange, _tmpDescription, _tmpUserUid, _tmpSprayAreaSize, _tmpSurveyAreaSize, _tmpUpdateMicrots);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement goes back to the pool. This runs even when
            // a column lookup throws, so neither is leaked.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the contract with this id, or null when no row has it. The id is a primitive bound
     * with bindLong, so unlike the guid lookup it needs no null branch.
     */
    public ContractEntity queryById(long id) {
        String _sql = "SELECT * FROM private_contract where id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, id);

        this.__db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(this.__db, _statement, false, null);
        try {
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(_cursor, "guid");
            int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(_cursor, "crop");
            int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "area_size");
            int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "unit_price");
            int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(_cursor, "start_at");
            int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(_cursor, "end_at");
            int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "lat");
            int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "lng");
            int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
            int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(_cursor, "user_uid");
            int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "spray_area_size");
            int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(_cursor, "survey_area_size");
            int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(_cursor, "update_microts");
            int _cursorIndexOftype = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            int _cursorIndexOfTargets = CursorUtil.getColumnIndexOrThrow(_cursor, "targets");

            ContractEntity _result;
            // If the id matches no row, moveToFirst fails and the method returns null without
            // reading any column.
            if(_cursor.moveToFirst()) {
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);

                final String _tmpGuid;
                _tmpGuid = _cursor.getString(_cursorIndexOfGuid);

                final String _tmpName;
                _tmpName = _cursor.getString(_cursorIndexOfName);

                final String _tmpCrop;
                _tmpCrop = _cursor.getString(_cursorIndexOfCrop);

                final double _tmpAreaSize;
                _tmpAreaSize = _cursor.getDouble(_cursorIndexOfAreaSize);

                final double _tmpUnitPrice;
                _tmpUnitPrice = _cursor.getDouble(_cursorIndexOfUnitPrice);

                final long _tmpStartAt;
                _tmpStartAt = _cursor.getLong(_cursorIndexOfStartAt);

                final long _tmpEndAt;
                _tmpEndAt = _cursor.getLong(_cursorIndexOfEndAt);

                final double _tmpLat;
                _tmpLat = _cursor.getDouble(_cursorIndexOfLat);

                final double _tmpLng;
                _tmpLng = _cursor.getDouble(_cursorIndexOfLng);

                final String _tmpAddress;
                _tmpAddress = _cursor.getString(_cursorIndexOfAddress);

                final String _tmpDescription;
                _tmpDescription = _cursor.getString(_cursorIndexOfDescription);

                final String _tmpUserUid;
                _tmpUserUid = _cursor.getString(_cursorIndexOfUserUid);

                final double _tmpSprayAreaSize;
                _tmpSprayAreaSize = _cursor.getDouble(_cursorIndexOfSprayAreaSize);

                final double _tmpSurveyAreaSize;
                _tmpSurveyAreaSize = _cursor.getDouble(_cursorIndexOfSurveyAreaSize);

                final long _tmpUpdateMicrots;
                _tmpUpdateMicrots = _cursor.getLong(_cursorIndexOfUpdateMicrots);

                Range _tmpRange = null;
                // Rebuilds the Range exactly as in the guid lookup, so the same stored row reads
                // back the same way whichever key is used.
                if (!(_cursor.isNull(_cursorIndexOftype) && _cursor.isNull(_cursorIndexOfTargets))) {
                    Integer _tmpType = null;
                    if(_cursor.isNull(_cursorIndexOftype)) {
                        _tmpType = null;
                    }else {
                        _tmpType = _cursor.getInt(_cursorIndexOftype);
                    }

                    List<String> _tmpTargets = StringListConverters.stringToStringList(_cursor.getString(_cursorIndexOfTargets));
                    _tmpRange = new Range(_tmpType, _tmpTargets);
                }else {
                    _tmpRange = null;
                }

                _result = new ContractEntity(_tmpId, _tmpGuid, _tmpName, _tmpCrop, _tmpAreaSize, _tmpUnitPrice, _tmpStartAt, _tmpEndAt, _tmpLat, _tmpLng, _tmpAddress, _tmpRange, _tmpDescription, _tmpUserUid, _tmpSprayAreaSize, _tmpSurveyAreaSize, _tmpUpdateMicrots);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // Releases the cursor and the pooled statement even if mapping throws, and in that
            // order.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Pages through every contract ordered by start_at, newest first. The factory's DataSources
     * reload whenever the table changes.
     */
    public DataSource.Factory<Integer, ContractEntity> all() {
        // The SQL has no placeholders, so the query below is acquired with zero arguments and
        // nothing is bound.
        String _sql = "SELECT * FROM private_contract ORDER BY start_at DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);

        // Each create call builds a fresh DataSource over the same statement. Paging calls create
        // again after any change to private_contract invalidates the current one.
        return new DataSource.Factory<Integer, ContractEntity>() {
            public LimitOffsetDataSource<ContractEntity> create() {
                return new LimitOffsetDataSource<ContractEntity>(ContractDao_Impl.this.__db, _statement, false, new String[]{"private_contract"}) {
                    // Each page keeps the start_at DESC order of the query, and rows with the same
                    // start_at come out in whatever order SQLite returns them.
                    protected List<ContractEntity> convertRows(Cursor cursor) {
                        int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                        int _cursorIndexOfGuid = CursorUtil.getColumnIndexOrThrow(cursor, "guid");
                        int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
                        int _cursorIndexOfCrop = CursorUtil.getColumnIndexOrThrow(cursor, "crop");
                        int _cursorIndexOfAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "area_size");
                        int _cursorIndexOfUnitPrice = CursorUtil.getColumnIndexOrThrow(cursor, "unit_price");
                        int _cursorIndexOfStartAt = CursorUtil.getColumnIndexOrThrow(cursor, "start_at");
                        int _cursorIndexOfEndAt = CursorUtil.getColumnIndexOrThrow(cursor, "end_at");
                        int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(cursor, "lat");
                        int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(cursor, "lng");
                        int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(cursor, "address");
                        int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
                        int _cursorIndexOfUserUid = CursorUtil.getColumnIndexOrThrow(cursor, "user_uid");
                        int _cursorIndexOfSprayAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "spray_area_size");
                        int _cursorIndexOfSurveyAreaSize = CursorUtil.getColumnIndexOrThrow(cursor, "survey_area_size");
                        int _cursorIndexOfUpdateMicrots = CursorUtil.getColumnIndexOrThrow(cursor, "update_microts");
                        int _cursorIndexOftype = CursorUtil.getColumnIndexOrThrow(cursor, "type");
                        int _cursorIndexOfTargets = CursorUtil.getColumnIndexOrThrow(cursor, "targets");

                        // The list is sized to the page's rows and filled in cursor order, which
                        // keeps the sort from the query.
                        List<ContractEntity> _result = new ArrayList(cursor.getCount());
                        while (cursor.moveToNext()) {
                            final ContractEntity _item;

                            long _tmpId;
                            _tmpId = cursor.getLong(_cursorIndexOfId);

                            String _tmpGuid;
                            _tmpGuid = cursor.getString(_cursorIndexOfGuid);

                            String _tmpName;
                            _tmpName = cursor.getString(_cursorIndexOfName);

                            String _tmpCrop;
                            _tmpCrop = cursor.getString(_cursorIndexOfCrop);

                            double _tmpAreaSize;
                            _tmpAreaSize = cursor.getDouble(_cursorIndexOfAreaSize);

                            double _tmpUnitPrice;
                            _tmpUnitPrice = cursor.getDouble(_cursorIndexOfUnitPrice);

                            long _tmpStartAt;
                            _tmpStartAt = cursor.getLong(_cursorIndexOfStartAt);

                            long _tmpEndAt;
                            _tmpEndAt = cursor.getLong(_cursorIndexOfEndAt);

                            double _tmpLat;
                            _tmpLat = cursor.getDouble(_cursorIndexOfLat);

                            double _tmpLng;
                            _tmpLng = cursor.getDouble(_cursorIndexOfLng);

                            String _tmpAddress;
                            _tmpAddress = cursor.getString(_cursorIndexOfAddress);

                            String _tmpDescription;
                            _tmpDescription = cursor.getString(_cursorIndexOfDescription);

                            String _tmpUserUid;
                            _tmpUserUid = cursor.getString(_cursorIndexOfUserUid);

                            double _tmpSprayAreaSize;
                            _tmpSprayAreaSize = cursor.getDouble(_cursorIndexOfSprayAreaSize);

                            double _tmpSurveyAreaSize;
                            _tmpSurveyAreaSize = cursor.getDouble(_cursorIndexOfSurveyAreaSize);

                            long _tmpUpdateMicrots;
                            _tmpUpdateMicrots = cursor.getLong(_cursorIndexOfUpdateMicrots);

                            Range _tmpRange = null;
                            // A row gets a null Range only when both type and targets are NULL.
                            // Otherwise it gets a Range built from whichever of the two values are
                            // present.
                            if (!(cursor.isNull(_cursorIndexOftype) && cursor.isNull(_cursorIndexOfTargets))) {
                                Integer _tmpType = null;
                                if(cursor.isNull(_cursorIndexOftype)) {
                                    _tmpType = null;
                                }else {
                                    _tmpType = cursor.getInt(_cursorIndexOftype);
                                }

                                List<String> _tmpTargets = StringListConverters.stringToStringList(cursor.getString(_cursorIndexOfTargets));
                                _tmpRange = new Range(_tmpType, _tmpTargets);
                            }else {
                                _tmpRange = null;
                            }

                            // The constructor argument order here must match the one used by the
                            // other readers, with the Range right after the address.
                            _item = new ContractEntity(_tmpId, _tmpGuid, _tmpName, _tmpCrop, _tmpAreaSize, _tmpUnitPrice, _tmpStartAt, _tmpEndAt, _tmpLat, _tmpLng, _tmpAddress, _tmpRange, _tmpDescription, _tmpUserUid, _tmpSprayAreaSize, _tmpSurveyAreaSize, _tmpUpdateMicrots);
                            _result.add(_item);
                        }
                        return _result;
                    }
                };
            }
        };
    }
}
