/*
 * Builds the open helper, the invalidation tracker and the DAO for ObstacleDB. When Room opens a
 * new file it creates the obstacle table and the master row holding the identity hash. An existing
 * file is instead checked against the expected columns, and a mismatch stops the open.
 * clearAllTables empties the table inside a transaction and then compacts the file, and obstacle()
 * lazily creates one ObstacleDao_Impl that all callers share.
 */
package com.xa.kit.obstacle.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.xa.kit.obstacle.database.dao.ObstacleDao;
import com.xa.kit.obstacle.database.dao.ObstacleDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Room's implementation of ObstacleDB (what Room's compiler would generate for it).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class ObstacleDB_Impl extends ObstacleDB {
  // Must describe the same columns as onValidateSchema and the insert in ObstacleDao_Impl:
  // AUTOINCREMENT on id, NOT NULL on all four columns.
  private static final String CREATE_OBSTACLE = "CREATE TABLE IF NOT EXISTS `obstacle` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `source_id` TEXT NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL)";
  // Written to room_master_table on create and passed as both hashes to RoomOpenHelper, which
  // compares it with the stored hash when an existing file opens.
  private static final String IDENTITY_HASH = "6f0c7d2b1e8a4c3d9b5e2f1a0c4d8e7b";

  private volatile ObstacleDao _obstacleDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 given to the delegate is the schema version and matches version = 1 on ObstacleDB.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL(CREATE_OBSTACLE);
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `obstacle`");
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
        // mDatabase is set before the tracker is initialised and before callbacks run, so both see
        // the open database.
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
        // Expected columns: id is the only primary-key column (position 1), the others take 0,
        // none has a default value, and no foreign keys or indexes are expected.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(4);
        _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("source_id", new TableInfo.Column("source_id", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("latitude", new TableInfo.Column("latitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("longitude", new TableInfo.Column("longitude", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final TableInfo _info = new TableInfo("obstacle", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "obstacle");
        // Any difference from the file's actual table, even an extra column, fails validation with
        // both table descriptions in the message.
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "obstacle(com.xa.kit.obstacle.database.entity.ObstacleData).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, IDENTITY_HASH, IDENTITY_HASH);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only the obstacle table is watched for changes; there are no shadow tables or views.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "obstacle");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread unless the database allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `obstacle`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint and VACUUM run after the transaction has ended, since SQLite refuses VACUUM
      // inside a transaction; when this call sits inside a caller's outer transaction, VACUUM is
      // skipped.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public ObstacleDao obstacle() {
    // Double-checked creation: the volatile field is read without the lock, so after the first
    // call no lock is taken.
    if (_obstacleDao != null) {
      return _obstacleDao;
    }
    synchronized (this) {
      if (_obstacleDao == null) {
        _obstacleDao = new ObstacleDao_Impl(this);
      }
      return _obstacleDao;
    }
  }
}
