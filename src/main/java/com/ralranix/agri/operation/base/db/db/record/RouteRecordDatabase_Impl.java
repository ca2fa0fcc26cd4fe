/*
 * Supplies the concrete schema and DAO wiring behind RouteRecordDatabase for Room.
 * createOpenHelper wraps a delegate that creates, drops and validates the route_record_log and
 * route_record tables in a RoomOpenHelper. It then hands that helper to the configured SQLite
 * factory under the configured file name. createInvalidationTracker registers both tables for
 * change notification, clearAllTables empties them, and the two accessors lazily build one DAO
 * each per database instance.
 */
package com.ralranix.agri.operation.base.db.db.record;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralranix.agri.operation.base.db.db.record.dao.RoutRecordDao;
import com.ralranix.agri.operation.base.db.db.record.dao.RoutRecordDao_Impl;
import com.ralranix.agri.operation.base.db.db.record.dao.RoutRecordLogDao;
import com.ralranix.agri.operation.base.db.db.record.dao.RoutRecordLogDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RouteRecordDatabase_Impl extends RouteRecordDatabase {
  // Volatile so the unlocked null check in routRecordLogM sees a fully constructed DAO published
  // by another thread.
  private volatile RoutRecordLogDao _routRecordLogDao;

  private volatile RoutRecordDao _routRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate matches version = 1 on RouteRecordDatabase. RoomOpenHelper compares
    // this number with the version stored in the file to choose between creating the schema and
    // migrating it.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT makes SQLite hand out ids that are not reused after rows are deleted. The
        // TEXT columns without NOT NULL accept null values.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `route_record_log` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `route_guid` TEXT, `user_guid` TEXT, `object` TEXT, `create_at` INTEGER NOT NULL)");
        // route_guid is the sole primary key and NOT NULL, so the table holds at most one row per
        // route_guid. Every INTEGER column is NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `route_record` (`route_guid` TEXT NOT NULL, `route_id` INTEGER NOT NULL, `route_type` INTEGER NOT NULL, `route_progress` INTEGER NOT NULL, `route_state` INTEGER NOT NULL, `route_seq` INTEGER NOT NULL, `user_guid` TEXT, `uav_sn` TEXT, `land_id` INTEGER NOT NULL, `land_guid` TEXT, `object` TEXT, `submit_record` INTEGER NOT NULL, `submit_record_at` INTEGER NOT NULL, `submit_logs` INTEGER NOT NULL, `submit_logs_at` INTEGER NOT NULL, `create_at` INTEGER NOT NULL, `update_at` INTEGER NOT NULL, `date_at` INTEGER NOT NULL, PRIMARY KEY(`route_guid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The string written here is later compared with the first hash string passed to the
        // RoomOpenHelper constructor. A mismatch on a later open makes Room refuse the file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd5212289ca3c32e5b7e86a69cdf218d2')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // RoomOpenHelper calls this when it falls back to a destructive migration, and then
        // recreates the tables. Every row in both tables is lost.
        _db.execSQL("DROP TABLE IF EXISTS `route_record_log`");
        _db.execSQL("DROP TABLE IF EXISTS `route_record`");
        // The null check covers a builder with no callbacks added, which is the case for
        // RouteRecordDatabase.create.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker is initialised on this connection before
        // any callback receives it. Callbacks can therefore already rely on change tracking.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column lists the name, SQL type, not-null flag and primary-key position (1 for the
        // key column, 0 otherwise). The map is compared as a whole with TableInfo.read on the real
        // file. Any difference in columns, types, nullability or key returns a failure that shows
        // the Expected and Found layouts, and RoomOpenHelper then rejects the open.
        final HashMap<String, TableInfo.Column> _columnsRouteRecordLog = new HashMap<String, TableInfo.Column>(6);
        _columnsRouteRecordLog.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecordLog.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecordLog.put("route_guid", new TableInfo.Column("route_guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecordLog.put("user_guid", new TableInfo.Column("user_guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecordLog.put("object", new TableInfo.Column("object", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecordLog.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRouteRecordLog = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRouteRecordLog = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRouteRecordLog = new TableInfo("route_record_log", _columnsRouteRecordLog, _foreignKeysRouteRecordLog, _indicesRouteRecordLog);
        final TableInfo _existingRouteRecordLog = TableInfo.read(_db, "route_record_log");
        if (! _infoRouteRecordLog.equals(_existingRouteRecordLog)) {
          return new RoomOpenHelper.ValidationResult(false, "route_record_log(com.ralranix.agri.operation.base.db.db.record.entity.RouteRecordLog).\n"
                  + " Expected:\n" + _infoRouteRecordLog + "\n"
                  + " Found:\n" + _existingRouteRecordLog);
        }
        // The same check is repeated for route_record with 18 columns, where route_guid is the
        // only key column. It runs only when route_record_log has already matched.
        final HashMap<String, TableInfo.Column> _columnsRouteRecord = new HashMap<String, TableInfo.Column>(18);
        _columnsRouteRecord.put("route_guid", new TableInfo.Column("route_guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("route_id", new TableInfo.Column("route_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("route_type", new TableInfo.Column("route_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("route_progress", new TableInfo.Column("route_progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("route_state", new TableInfo.Column("route_state", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("route_seq", new TableInfo.Column("route_seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("user_guid", new TableInfo.Column("user_guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("uav_sn", new TableInfo.Column("uav_sn", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("land_id", new TableInfo.Column("land_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("land_guid", new TableInfo.Column("land_guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("object", new TableInfo.Column("object", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("submit_record", new TableInfo.Column("submit_record", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("submit_record_at", new TableInfo.Column("submit_record_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("submit_logs", new TableInfo.Column("submit_logs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("submit_logs_at", new TableInfo.Column("submit_logs_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("update_at", new TableInfo.Column("update_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRouteRecord.put("date_at", new TableInfo.Column("date_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRouteRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRouteRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRouteRecord = new TableInfo("route_record", _columnsRouteRecord, _foreignKeysRouteRecord, _indicesRouteRecord);
        final TableInfo _existingRouteRecord = TableInfo.read(_db, "route_record");
        if (! _infoRouteRecord.equals(_existingRouteRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "route_record(com.ralranix.agri.operation.base.db.db.record.entity.RouteRecord).\n"
                  + " Expected:\n" + _infoRouteRecord + "\n"
                  + " Found:\n" + _existingRouteRecord);
        }
        // Reached only when both tables match their expected layout.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d5212289ca3c32e5b7e86a69cdf218d2", "b0d5f16f5cac1e7d6110d4dd64180484");
    // configuration.name is the full path built by RouteRecordDatabase.getPath. The file therefore
    // lives under external storage rather than the app's default database directory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because there are no full-text shadow tables and no views. The tracker
    // watches only the two named tables.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "route_record_log","route_record");
  }

  @Override
  public void clearAllTables() {
    // This throws on the main thread even though the builder allows main-thread queries, so
    // callers must run it on a background thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, if a statement
      // fails, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `route_record_log`");
      _db.execSQL("DELETE FROM `route_record`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run in finally, after the transaction has ended. VACUUM cannot
      // run inside a transaction. If the caller already held an outer transaction, inTransaction
      // stays true and VACUUM is skipped.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RoutRecordLogDao routRecordLogM() {
    // The fast path returns without locking. The synchronized block checks again, so two threads
    // arriving together still share a single DAO instance.
    if (_routRecordLogDao != null) {
      return _routRecordLogDao;
    } else {
      synchronized(this) {
        if(_routRecordLogDao == null) {
          _routRecordLogDao = new RoutRecordLogDao_Impl(this);
        }
        return _routRecordLogDao;
      }
    }
  }

  @Override
  public RoutRecordDao routRecordM() {
    // Same double-checked creation as routRecordLogM, for the route record DAO.
    if (_routRecordDao != null) {
      return _routRecordDao;
    } else {
      synchronized(this) {
        if(_routRecordDao == null) {
          _routRecordDao = new RoutRecordDao_Impl(this);
        }
        return _routRecordDao;
      }
    }
  }
}
