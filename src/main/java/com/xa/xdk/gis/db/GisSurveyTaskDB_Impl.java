/*
 * Backs the GisSurveyTaskDB database with a single table, gis_survey_task, through the Room
 * runtime. createOpenHelper hands Room a delegate that creates the table and the identity row on a
 * fresh file, drops the table on destructive migration, checks its columns against the expected
 * schema on open, and passes create and open events on to registered callbacks. The invalidation
 * tracker watches that one table so observers learn of writes, clearAllTables empties it, and
 * gisSurveyTaskDao lazily builds one DAO shared by all callers.
 */
package com.xa.xdk.gis.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class GisSurveyTaskDB_Impl extends GisSurveyTaskDB {
  // Volatile so that the unlocked first read in gisSurveyTaskDao sees a DAO fully built by another
  // thread; it is written only inside synchronized(this).
  private volatile GisSurveyTaskDao _gisSurveyTaskDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The delegate gets schema version 2. The two strings after it are the identity hash and the
    // legacy hash, which RoomOpenHelper compares with the value stored in room_master_table to
    // decide whether an existing file matches this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Nullability here must agree with onValidateSchema: every column is NOT NULL except
        // detailRawData, and id is the text primary key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `gis_survey_task` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `locationX` REAL NOT NULL, `locationY` REAL NOT NULL, `createTime` INTEGER NOT NULL, `address` TEXT NOT NULL, `aerialTime` INTEGER NOT NULL, `area` REAL NOT NULL, `extent` TEXT NOT NULL, `projectName` TEXT NOT NULL, `resolution` INTEGER NOT NULL, `type` INTEGER NOT NULL, `typeDesc` TEXT NOT NULL, `dataResultType` TEXT NOT NULL, `detailRawData` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Row 42 holds the identity hash. Keeping it equal to the hash passed to RoomOpenHelper is
        // what lets a later open accept this file without a migration.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '790755401951213ed23941332c5a9ce0')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs only on destructive migration, so callbacks hear about it after the table and all
        // its rows are gone.
        _db.execSQL("DROP TABLE IF EXISTS `gis_survey_task`");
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
        // Hands the connection to the base class and sets up invalidation tracking before user
        // onOpen callbacks run, so those callbacks work against a database that is fully set up.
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
        // Room's FTS sync triggers are removed before any migration runs, so migration SQL cannot
        // fire them.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Expected shape of the table, with 15 columns. In the id entry, 1 is its primary-key
        // position; 0 means a column is not part of the key. The type and not-null flags mirror
        // the CREATE TABLE statement.
        final HashMap<String, TableInfo.Column> _columnsGisSurveyTask = new HashMap<String, TableInfo.Column>(15);
        _columnsGisSurveyTask.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("locationX", new TableInfo.Column("locationX", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("locationY", new TableInfo.Column("locationY", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("aerialTime", new TableInfo.Column("aerialTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("area", new TableInfo.Column("area", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("extent", new TableInfo.Column("extent", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("projectName", new TableInfo.Column("projectName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("resolution", new TableInfo.Column("resolution", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("typeDesc", new TableInfo.Column("typeDesc", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("dataResultType", new TableInfo.Column("dataResultType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsGisSurveyTask.put("detailRawData", new TableInfo.Column("detailRawData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysGisSurveyTask = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesGisSurveyTask = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoGisSurveyTask = new TableInfo("gis_survey_task", _columnsGisSurveyTask, _foreignKeysGisSurveyTask, _indicesGisSurveyTask);
        final TableInfo _existingGisSurveyTask = TableInfo.read(_db, "gis_survey_task");
        // A change in any column's name, type, nullability or key position, or an extra or missing
        // column, fails the open and puts both schemas in the message. For example, a file whose
        // detailRawData is NOT NULL is rejected.
        if (! _infoGisSurveyTask.equals(_existingGisSurveyTask)) {
          return new RoomOpenHelper.ValidationResult(false, "gis_survey_task(com.xa.xdk.gis.db.GisSurveyTaskData).\n"
                  + " Expected:\n" + _infoGisSurveyTask + "\n"
                  + " Found:\n" + _existingGisSurveyTask);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "790755401951213ed23941332c5a9ce0", "0f1e0c4b9a8f3f64b1f0e0b1c2a3d4e5");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration picks the actual SQLite implementation; the file name
    // comes from configuration.name, and a null name gives an in-memory database.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables or views, so the tracker observes only gis_survey_task.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "gis_survey_task");
  }

  @Override
  public void clearAllTables() {
    // Deleting and vacuuming block on disk, so a call from the main thread fails here before any
    // work is done.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `gis_survey_task`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the delete commits, a full WAL checkpoint moves the change into the main file and
      // VACUUM then shrinks it. VACUUM cannot run inside a transaction, so it is skipped when this
      // call is nested in an outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public GisSurveyTaskDao gisSurveyTaskDao() {
    // Double-checked lazy creation. The fast path skips the lock once the DAO exists, and the
    // second null check under the lock keeps two threads from building two instances.
    if (_gisSurveyTaskDao != null) {
      return _gisSurveyTaskDao;
    } else {
      synchronized(this) {
        if(_gisSurveyTaskDao == null) {
          _gisSurveyTaskDao = new GisSurveyTaskDao_Impl(this);
        }
        return _gisSurveyTaskDao;
      }
    }
  }
}
