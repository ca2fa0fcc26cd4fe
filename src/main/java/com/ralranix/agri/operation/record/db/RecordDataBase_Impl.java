/*
 * Builds and opens the SQLite database behind RecordDataBase through Room's open helper.
 * createOpenHelper wires a RoomOpenHelper delegate that creates, drops, validates and opens the
 * single day_word_data table, and compares the identity hash stored in room_master_table with the
 * one given here. createInvalidationTracker tells Room which table observers watch. clearAllTables
 * empties that table. getDayWordDao hands out one lazily built DAO that every caller shares.
 */
package com.ralranix.agri.operation.record.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralranix.agri.operation.record.db.dao.DayWordDao;
import com.ralranix.agri.operation.record.db.dao.DayWordDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * The implementation Room's annotation processor makes for RecordDataBase (schema version 1, one table).
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDataBase_Impl extends RecordDataBase {
  // Volatile, so the unlocked read in getDayWordDao sees a fully built DAO once another thread has
  // stored it.
  private volatile DayWordDao _dayWordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) sets schema version 1. The two strings after the delegate are the identity hash
    // and the legacy hash that RoomOpenHelper checks against the stored one.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The columns here must match the entity and onValidateSchema below, or validation fails
        // on open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `day_word_data` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` INTEGER NOT NULL, `guid` TEXT, `end_time` INTEGER, `date` TEXT, `area_size` REAL NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Stores the identity hash in the fixed master row so the next open can compare it. The
        // value must equal the first hash passed to RoomOpenHelper.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5b1c3d0e1f7a4c2b9e6d8a7f3c2b1a09')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `day_word_data`");
        // Runs after a destructive migration has dropped the table, so each registered callback
        // hears of it.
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
        // The database is stored before the invalidation tracker and the callbacks run, so they
        // can use it.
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
        // The expected schema gives each column's type, not-null flag and primary-key position
        // (uid is 1, the rest 0). It is compared with what TableInfo.read finds. A mismatch
        // returns a failed result whose message shows both, and Room reports that as an error on
        // open.
        final HashMap<String, TableInfo.Column> _columnsDayWordData = new HashMap<String, TableInfo.Column>(6);
        _columnsDayWordData.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayWordData.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayWordData.put("guid", new TableInfo.Column("guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayWordData.put("end_time", new TableInfo.Column("end_time", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayWordData.put("date", new TableInfo.Column("date", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDayWordData.put("area_size", new TableInfo.Column("area_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDayWordData = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDayWordData = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDayWordData = new TableInfo("day_word_data", _columnsDayWordData, _foreignKeysDayWordData, _indicesDayWordData);
        final TableInfo _existingDayWordData = TableInfo.read(_db, "day_word_data");
        if (! _infoDayWordData.equals(_existingDayWordData)) {
          return new RoomOpenHelper.ValidationResult(false, "day_word_data(com.ralranix.agri.operation.record.db.data.DayWordData).\n"
                  + " Expected:\n" + _infoDayWordData + "\n"
                  + " Found:\n" + _existingDayWordData);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5b1c3d0e1f7a4c2b9e6d8a7f3c2b1a09", "0e9d8c7b6a5f4e3d2c1b0a9f8e7d6c5b");
    // The factory from the configuration builds the real helper, with the Room callback above
    // driving create, migrate and open.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no shadow tables and no views, so only day_word_data is tracked, and observers of
    // it are told when it changes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "day_word_data");
  }

  @Override
  public void clearAllTables() {
    // This is blocking work, so it throws if called on the main thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `day_word_data`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint writes the deletes into the main file.
      // VACUUM then shrinks the file, but SQLite only allows it outside a transaction, hence the
      // check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public DayWordDao getDayWordDao() {
    // Double-checked locking: the fast path takes no lock, and the second null check under the
    // lock makes two racing threads build only one DAO.
    if (_dayWordDao != null) {
      return _dayWordDao;
    } else {
      synchronized(this) {
        if(_dayWordDao == null) {
          _dayWordDao = new DayWordDao_Impl(this);
        }
        return _dayWordDao;
      }
    }
  }
}
