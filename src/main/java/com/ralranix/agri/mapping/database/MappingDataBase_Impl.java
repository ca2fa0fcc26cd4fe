/*
 * Room database implementation at schema version 2 for four tables: lands, land_tag, contracts and
 * lands_v5. createOpenHelper builds a RoomOpenHelper whose delegate creates or drops the tables,
 * checks on open that each table's columns and indices equal what this code expects, and forwards
 * lifecycle events to the registered callbacks. createInvalidationTracker names the same four
 * tables so that observers learn of writes to them. clearAllTables empties all four tables in one
 * transaction. Each DAO getter creates its implementation lazily, once per database object.
 */
package com.ralranix.agri.mapping.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralranix.agri.mapping.database.dao.ContractDao;
import com.ralranix.agri.mapping.database.dao.ContractDao_Impl;
import com.ralranix.agri.mapping.database.dao.LandDao;
import com.ralranix.agri.mapping.database.dao.LandDao_Impl;
import com.ralranix.agri.mapping.database.dao.LandTagDao;
import com.ralranix.agri.mapping.database.dao.LandTagDao_Impl;
import com.ralranix.agri.mapping.database.dao.LandV5Dao;
import com.ralranix.agri.mapping.database.dao.LandV5Dao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * MappingDataBase in Room 2.3.0 generated form, version 2. The tables and columns are the ones the
 * DAO implementations and Migration1To2 use; contracts and lands_v5 carry no index, as the
 * migration creates none.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class MappingDataBase_Impl extends MappingDataBase {
  // Each DAO field is volatile so that the unlocked null check in its getter sees an instance
  // published by another thread only once it is fully constructed.
  private volatile LandDao _landDao;

  private volatile LandTagDao _landTagDao;

  private volatile ContractDao _contractDao;

  private volatile LandV5Dao _landV5Dao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 2 is the schema version that Room compares with the file's stored version to decide
    // whether migrations run. The two strings after the delegate are the identity hash and the
    // legacy hash, which RoomOpenHelper checks against room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // In lands, guid, name, user_uid, tags and gis_data may be null, every other column is NOT
        // NULL, and id is an autoincrement primary key; these flags must match the column map in
        // onValidateSchema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lands` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `version` INTEGER NOT NULL, `land_id` INTEGER NOT NULL, `guid` TEXT, `name` TEXT, `create_at` INTEGER NOT NULL, `modify_at` INTEGER NOT NULL, `user_uid` TEXT, `type` INTEGER NOT NULL, `source` INTEGER NOT NULL, `status` INTEGER NOT NULL, `position` INTEGER NOT NULL, `bounds_area_size` REAL NOT NULL, `tags` TEXT, `gis_data` TEXT)");
        // land_tag links a tag string to a land through landUid; both columns are NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `land_tag` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `tag` TEXT NOT NULL, `landUid` TEXT NOT NULL)");
        // This index must match the one Index entry expected for land_tag in onValidateSchema, or
        // opening the file fails validation.
        _db.execSQL("CREATE INDEX IF NOT EXISTS `index_land_tag_landUid` ON `land_tag` (`landUid`)");
        // In contracts, range is the only column that may be null; no index is created for this
        // table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contracts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contract_id` INTEGER NOT NULL, `guid` TEXT NOT NULL, `name` TEXT NOT NULL, `address` TEXT NOT NULL, `area_size` REAL NOT NULL, `crop` TEXT NOT NULL, `description` TEXT NOT NULL, `unit_price` REAL NOT NULL, `user_uid` TEXT NOT NULL, `start_at` INTEGER NOT NULL, `end_at` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `update_microts` INTEGER NOT NULL, `spray_area_size` REAL NOT NULL, `survey_area_size` REAL NOT NULL, `range` TEXT, `contract_land_offset` INTEGER NOT NULL, `contract_content` TEXT NOT NULL)");
        // In lands_v5, gis is the only column that may be null; no index is created for this
        // table.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `lands_v5` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `container_field_id` INTEGER NOT NULL, `field_id` INTEGER NOT NULL, `container_field_guid` TEXT NOT NULL, `field_guid` TEXT NOT NULL, `type` INTEGER NOT NULL, `source` INTEGER NOT NULL, `name` TEXT NOT NULL, `area_id` INTEGER NOT NULL, `area_name` TEXT NOT NULL, `bound_area_size` REAL NOT NULL, `bound_count` INTEGER NOT NULL, `center_lat` REAL NOT NULL, `center_lng` REAL NOT NULL, `city_id` INTEGER NOT NULL, `city_name` TEXT NOT NULL, `province_id` INTEGER NOT NULL, `province_name` TEXT NOT NULL, `update_at` INTEGER NOT NULL, `create_at` INTEGER NOT NULL, `update_microts` INTEGER NOT NULL, `status` INTEGER NOT NULL, `gis` TEXT)");
        // The row with id 42 holds the identity hash; on later opens RoomOpenHelper reads it back
        // and compares it with the hash passed to its constructor, so the two must stay equal.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b7f0c2d9e64a1f58c0b7d2e4a9f6c13')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs when Room replaces the schema destructively: all four tables are dropped, and their
        // rows are lost, before the callbacks hear of it.
        _db.execSQL("DROP TABLE IF EXISTS `lands`");
        _db.execSQL("DROP TABLE IF EXISTS `land_tag`");
        _db.execSQL("DROP TABLE IF EXISTS `contracts`");
        _db.execSQL("DROP TABLE IF EXISTS `lands_v5`");
        // The callbacks are told only after the tables are gone; the null check covers a database
        // built without a callback list.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once after createAllTables on a new file, and only forwards the event to the
      // callbacks.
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
        // mDatabase is set and the invalidation tracker is set up on this connection before any
        // callback runs, so a callback that queries or observes already finds both ready.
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
        // Clears FTS sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing is needed after migration.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table is checked the same way. The expected TableInfo is built from a map of
        // columns (name, type affinity, not-null flag, primary-key position, default), along with
        // the sets of foreign keys and indices, and compared with TableInfo.read of the actual
        // table; the first mismatch ends the check.
        final HashMap<String, TableInfo.Column> _columnsLands = new HashMap<String, TableInfo.Column>(15);
        // The 1 marks id as the first and only primary-key column; 0 on the other columns means
        // they are not part of the key.
        _columnsLands.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("version", new TableInfo.Column("version", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("land_id", new TableInfo.Column("land_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // false marks guid as nullable, matching the lands table created above; if the file's
        // nullability differs, validation fails.
        _columnsLands.put("guid", new TableInfo.Column("guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("modify_at", new TableInfo.Column("modify_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("user_uid", new TableInfo.Column("user_uid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("position", new TableInfo.Column("position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("bounds_area_size", new TableInfo.Column("bounds_area_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("tags", new TableInfo.Column("tags", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLands.put("gis_data", new TableInfo.Column("gis_data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // lands expects no foreign keys and no indices, the same as its CREATE TABLE statement.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLands = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLands = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLands = new TableInfo("lands", _columnsLands, _foreignKeysLands, _indicesLands);
        final TableInfo _existingLands = TableInfo.read(_db, "lands");
        if (! _infoLands.equals(_existingLands)) {
          // RoomOpenHelper treats a false result as a failed open and reports this text, which
          // shows the expected and the found table side by side.
          return new RoomOpenHelper.ValidationResult(false, "lands(com.ralranix.agri.mapping.database.entity.LandData).\n"
                  + " Expected:\n" + _infoLands + "\n"
                  + " Found:\n" + _existingLands);
        }
        final HashMap<String, TableInfo.Column> _columnsLandTag = new HashMap<String, TableInfo.Column>(3);
        _columnsLandTag.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandTag.put("tag", new TableInfo.Column("tag", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandTag.put("landUid", new TableInfo.Column("landUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLandTag = new HashSet<TableInfo.ForeignKey>(0);
        // land_tag expects exactly one index: the non-unique index on landUid that createAllTables
        // creates.
        final HashSet<TableInfo.Index> _indicesLandTag = new HashSet<TableInfo.Index>(1);
        _indicesLandTag.add(new TableInfo.Index("index_land_tag_landUid", false, Arrays.asList("landUid")));
        final TableInfo _infoLandTag = new TableInfo("land_tag", _columnsLandTag, _foreignKeysLandTag, _indicesLandTag);
        final TableInfo _existingLandTag = TableInfo.read(_db, "land_tag");
        if (! _infoLandTag.equals(_existingLandTag)) {
          return new RoomOpenHelper.ValidationResult(false, "land_tag(com.ralranix.agri.mapping.database.entity.LandTagData).\n"
                  + " Expected:\n" + _infoLandTag + "\n"
                  + " Found:\n" + _existingLandTag);
        }
        // contracts has 20 columns; all are NOT NULL except range, and no index or foreign key is
        // expected.
        final HashMap<String, TableInfo.Column> _columnsContracts = new HashMap<String, TableInfo.Column>(20);
        _columnsContracts.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("contract_id", new TableInfo.Column("contract_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("guid", new TableInfo.Column("guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("area_size", new TableInfo.Column("area_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("crop", new TableInfo.Column("crop", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("unit_price", new TableInfo.Column("unit_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("user_uid", new TableInfo.Column("user_uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("start_at", new TableInfo.Column("start_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("end_at", new TableInfo.Column("end_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("update_microts", new TableInfo.Column("update_microts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("spray_area_size", new TableInfo.Column("spray_area_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("survey_area_size", new TableInfo.Column("survey_area_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // false here is the only nullable column of contracts, matching range without NOT NULL in
        // its CREATE TABLE statement.
        _columnsContracts.put("range", new TableInfo.Column("range", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("contract_land_offset", new TableInfo.Column("contract_land_offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContracts.put("contract_content", new TableInfo.Column("contract_content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContracts = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContracts = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContracts = new TableInfo("contracts", _columnsContracts, _foreignKeysContracts, _indicesContracts);
        final TableInfo _existingContracts = TableInfo.read(_db, "contracts");
        if (! _infoContracts.equals(_existingContracts)) {
          return new RoomOpenHelper.ValidationResult(false, "contracts(com.ralranix.agri.mapping.database.entity.ContractData).\n"
                  + " Expected:\n" + _infoContracts + "\n"
                  + " Found:\n" + _existingContracts);
        }
        // lands_v5 has 23 columns; all are NOT NULL except gis, and no index or foreign key is
        // expected.
        final HashMap<String, TableInfo.Column> _columnsLandsV5 = new HashMap<String, TableInfo.Column>(23);
        _columnsLandsV5.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("container_field_id", new TableInfo.Column("container_field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("field_id", new TableInfo.Column("field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("container_field_guid", new TableInfo.Column("container_field_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("field_guid", new TableInfo.Column("field_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("area_id", new TableInfo.Column("area_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("area_name", new TableInfo.Column("area_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("bound_area_size", new TableInfo.Column("bound_area_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("bound_count", new TableInfo.Column("bound_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("center_lat", new TableInfo.Column("center_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("center_lng", new TableInfo.Column("center_lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("city_id", new TableInfo.Column("city_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("city_name", new TableInfo.Column("city_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("province_id", new TableInfo.Column("province_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("province_name", new TableInfo.Column("province_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("update_at", new TableInfo.Column("update_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("create_at", new TableInfo.Column("create_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("update_microts", new TableInfo.Column("update_microts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLandsV5.put("gis", new TableInfo.Column("gis", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLandsV5 = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLandsV5 = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLandsV5 = new TableInfo("lands_v5", _columnsLandsV5, _foreignKeysLandsV5, _indicesLandsV5);
        final TableInfo _existingLandsV5 = TableInfo.read(_db, "lands_v5");
        if (! _infoLandsV5.equals(_existingLandsV5)) {
          return new RoomOpenHelper.ValidationResult(false, "lands_v5(com.ralranix.agri.mapping.database.entity.LandV5Data).\n"
                  + " Expected:\n" + _infoLandsV5 + "\n"
                  + " Found:\n" + _existingLandsV5);
        }
        // Reached only when all four tables matched their expected form.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3b7f0c2d9e64a1f58c0b7d2e4a9f6c13", "8e21d4b0c7f3a95e6d1b2c4f0a7e9d35");
    // The open helper gets the file name from the configuration, where a null name gives an
    // in-memory database, and the callback that drives creation, migration, validation and
    // opening.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so both maps are empty; the four names are the
    // tables whose writes the tracker reports.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "lands","land_tag","contracts","lands_v5");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed, since the deletes below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All four deletes share one transaction: if any of them throws, setTransactionSuccessful is
      // never reached and none of the deletes is kept.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `lands`");
      _db.execSQL("DELETE FROM `land_tag`");
      _db.execSQL("DELETE FROM `contracts`");
      _db.execSQL("DELETE FROM `lands_v5`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Once the transaction has ended, a full WAL checkpoint writes pending pages back to the
      // main file, and VACUUM then shrinks it. VACUUM is skipped while an enclosing transaction is
      // still open, because SQLite refuses to run it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  // Double-checked locking on the database object: the first caller creates LandDao_Impl bound to
  // this database, and later callers get that same instance without taking the lock.
  @Override
  public LandDao getLandDao() {
    if (_landDao != null) {
      return _landDao;
    } else {
      synchronized(this) {
        if(_landDao == null) {
          _landDao = new LandDao_Impl(this);
        }
        return _landDao;
      }
    }
  }

  // The same once-only creation as getLandDao, for the land_tag DAO.
  @Override
  public LandTagDao getLandTagDao() {
    if (_landTagDao != null) {
      return _landTagDao;
    } else {
      synchronized(this) {
        if(_landTagDao == null) {
          _landTagDao = new LandTagDao_Impl(this);
        }
        return _landTagDao;
      }
    }
  }

  // The same once-only creation as getLandDao, for the contracts DAO.
  @Override
  public ContractDao getContractDao() {
    if (_contractDao != null) {
      return _contractDao;
    } else {
      synchronized(this) {
        if(_contractDao == null) {
          _contractDao = new ContractDao_Impl(this);
        }
        return _contractDao;
      }
    }
  }

  // The same once-only creation as getLandDao, for the lands_v5 DAO.
  @Override
  public LandV5Dao getLandV5Dao() {
    if (_landV5Dao != null) {
      return _landV5Dao;
    } else {
      synchronized(this) {
        if(_landV5Dao == null) {
          _landV5Dao = new LandV5Dao_Impl(this);
        }
        return _landV5Dao;
      }
    }
  }
}
