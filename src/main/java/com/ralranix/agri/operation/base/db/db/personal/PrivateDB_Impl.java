/*
 * Implements the PrivateDB Room database over seven SQLite tables: profile key-value rows, UAVs,
 * contract lands, contracts, routes, per-land route progress and devices. createOpenHelper hands
 * Room a RoomOpenHelper delegate at schema version 7, and Room calls its hooks to create, drop,
 * validate and open the schema as the file is created, migrated or opened. The invalidation
 * tracker watches the same seven tables, so observers of DAO queries are told about writes. Each
 * DAO getter builds its DAO once per database instance and passes it this object. clearAllTables
 * empties every table in one transaction and then compacts the file.
 */
package com.ralranix.agri.operation.base.db.db.personal;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.ralranix.agri.operation.base.db.db.personal.dao.ContractDao;
import com.ralranix.agri.operation.base.db.db.personal.dao.ContractDao_Impl;
import com.ralranix.agri.operation.base.db.db.personal.dao.ContractLandDao;
import com.ralranix.agri.operation.base.db.db.personal.dao.ContractLandDao_Impl;
import com.ralranix.agri.operation.base.db.db.personal.dao.ContractLandRouteProgressDao;
import com.ralranix.agri.operation.base.db.db.personal.dao.ContractLandRouteProgressDao_Impl;
import com.ralranix.agri.operation.base.db.db.personal.dao.DeviceDao;
import com.ralranix.agri.operation.base.db.db.personal.dao.DeviceDao_Impl;
import com.ralranix.agri.operation.base.db.db.personal.dao.ProfileDao;
import com.ralranix.agri.operation.base.db.db.personal.dao.ProfileDao_Impl;
import com.ralranix.agri.operation.base.db.db.personal.dao.RouteDao;
import com.ralranix.agri.operation.base.db.db.personal.dao.RouteDao_Impl;
import com.ralranix.agri.operation.base.db.db.personal.dao.UavDao;
import com.ralranix.agri.operation.base.db.db.personal.dao.UavDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Every table name appears in four places that must agree: createAllTables, dropAllTables,
 * onValidateSchema and the invalidation tracker list, plus clearAllTables. A table added to one
 * place but not the others is left behind on a destructive migration, skipped by clearing, or
 * silent to observers.
 */
public final class PrivateDB_Impl extends PrivateDB {
  /**
   * Each DAO field stays null until its getter first runs. It is volatile so that a thread reading
   * it outside the lock sees either null or a fully built DAO, never a half-built one.
   */
  private volatile ContractDao _contractDao;

  private volatile ContractLandDao _contractLandDao;

  private volatile DeviceDao _deviceDao;

  private volatile ProfileDao _profileDao;

  private volatile ContractLandRouteProgressDao _contractLandRouteProgressDao;

  private volatile RouteDao _routeDao;

  private volatile UavDao _uavDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 7 passed to the delegate is the schema version that Room compares with the file's stored
    // version to decide whether migrations run. The two hash strings after the delegate are the
    // expected and the legacy identity hash, which RoomOpenHelper checks against
    // room_master_table.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key covers object, object_id and key, so one object can hold many keys.
        // Writing the same triple twice collides on the key instead of adding a second row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `private_profile` (`object` TEXT NOT NULL, `object_id` TEXT NOT NULL, `key` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`object`, `object_id`, `key`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `private_uav` (`sn` TEXT NOT NULL, `fc_id` TEXT, `a_addr` TEXT, `name` TEXT, `lock_at` INTEGER NOT NULL, `rawData` TEXT, PRIMARY KEY(`sn`))");
        // The key is guid, not the numeric id, so two lands may share an id but never a guid. Only
        // content may be null.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contract_land` (`id` INTEGER NOT NULL, `guid` TEXT NOT NULL, `field_id` INTEGER NOT NULL, `field_guid` TEXT NOT NULL, `type` INTEGER NOT NULL, `source` INTEGER NOT NULL, `name` TEXT NOT NULL, `contract_id` INTEGER NOT NULL, `contract_uid` TEXT NOT NULL, `center_lat` REAL NOT NULL, `center_lng` REAL NOT NULL, `area_id` INTEGER NOT NULL, `area_name` TEXT NOT NULL, `province_id` INTEGER NOT NULL, `province_name` TEXT NOT NULL, `city_id` INTEGER NOT NULL, `city_name` TEXT NOT NULL, `bound_area_size` REAL NOT NULL, `bound_count` INTEGER NOT NULL, `update_microts` INTEGER NOT NULL, `update_at` INTEGER NOT NULL, `content` TEXT, PRIMARY KEY(`guid`))");
        // Unlike the other columns here, type and targets allow NULL, so rows without them are
        // accepted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `private_contract` (`id` INTEGER NOT NULL, `guid` TEXT NOT NULL, `name` TEXT NOT NULL, `crop` TEXT NOT NULL, `area_size` REAL NOT NULL, `unit_price` REAL NOT NULL, `start_at` INTEGER NOT NULL, `end_at` INTEGER NOT NULL, `lat` REAL NOT NULL, `lng` REAL NOT NULL, `address` TEXT NOT NULL, `description` TEXT NOT NULL, `user_uid` TEXT NOT NULL, `spray_area_size` REAL NOT NULL, `survey_area_size` REAL NOT NULL, `update_microts` INTEGER NOT NULL, `type` INTEGER, `targets` TEXT, PRIMARY KEY(`guid`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `private_route` (`id` INTEGER NOT NULL, `type` INTEGER NOT NULL, `seq` INTEGER NOT NULL, `contractId` INTEGER NOT NULL, `contractUid` TEXT NOT NULL, `landId` INTEGER NOT NULL, `landUid` TEXT NOT NULL, `recordUid` TEXT NOT NULL, `status` INTEGER NOT NULL, `progressInfo` TEXT NOT NULL, `rawData` TEXT, PRIMARY KEY(`id`))");
        // AUTOINCREMENT makes SQLite hand out ids that are never reused, even after rows are
        // deleted. Because the DELETE in clearAllTables leaves the sqlite_sequence counter alone,
        // new ids keep climbing after a clear.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `contract_land_route_progress` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `contract_guid` TEXT, `land_guid` TEXT, `land_type` INTEGER NOT NULL, `land_revision` INTEGER NOT NULL, `route_guid` TEXT, `user_id` TEXT, `device_id` TEXT, `start_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `progress` TEXT, `reset` INTEGER NOT NULL)");
        // The device key is a BLOB, so ids match byte for byte. address and rawData are also
        // stored as non-null BLOBs.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `private_device` (`id` BLOB NOT NULL, `type` INTEGER NOT NULL, `name` TEXT NOT NULL, `sn` TEXT NOT NULL, `address` BLOB NOT NULL, `rawData` BLOB NOT NULL, `description` TEXT NOT NULL, `updateAt` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table holds one row with id 42. Its identity_hash must equal the first hash
        // passed to RoomOpenHelper, or later opens treat the file as belonging to a different
        // schema.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE overwrites the single row instead of failing if it already exists.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '02cab245a056e31d34723bd779d4b768')");
      }

      // Room runs this when it falls back to a destructive migration: it drops every table and
      // then rebuilds them through createAllTables. All data in the seven tables is lost.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS keeps the drop from failing when a table was never created in an older file.
        _db.execSQL("DROP TABLE IF EXISTS `private_profile`");
        _db.execSQL("DROP TABLE IF EXISTS `private_uav`");
        _db.execSQL("DROP TABLE IF EXISTS `contract_land`");
        _db.execSQL("DROP TABLE IF EXISTS `private_contract`");
        _db.execSQL("DROP TABLE IF EXISTS `private_route`");
        _db.execSQL("DROP TABLE IF EXISTS `contract_land_route_progress`");
        _db.execSQL("DROP TABLE IF EXISTS `private_device`");
        // mCallbacks is null when no callbacks were registered, hence the guard. The callbacks run
        // only after all seven tables are gone, so they see an empty schema.
        if (mCallbacks != null) {
          // An index loop over a cached size avoids building an iterator. It assumes the list does
          // not change while callbacks run.
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs once, after createAllTables, when the file is first made. It only forwards to
      // registered callbacks.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after any create or migration and after validation.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase must be set before the invalidation tracker starts, because the tracker and
        // the transaction helpers work through this connection.
        mDatabase = _db;
        // Sets up change tracking on this connection before any callback can run queries, so
        // writes made from callbacks are already tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs before migration steps. Any FTS sync triggers are dropped first so they do not
      // interfere with table changes.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Rebuilds the expected shape of each table and compares it with what TableInfo.read finds
      // in the file. The checks stop at the first table that differs, so later tables are not
      // compared. A false result makes RoomOpenHelper refuse the open and report the expected and
      // found text.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map capacity equals the column count, 4 here, matching the four columns in the
        // CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsPrivateProfile = new HashMap<String, TableInfo.Column>(4);
        // The fourth argument is the position in the primary key, with 0 meaning not a key column.
        // object=1, object_id=2 and key=3 match PRIMARY KEY(object, object_id, key), and value=0
        // is outside the key.
        _columnsPrivateProfile.put("object", new TableInfo.Column("object", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateProfile.put("object_id", new TableInfo.Column("object_id", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateProfile.put("key", new TableInfo.Column("key", "TEXT", true, 3, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateProfile.put("value", new TableInfo.Column("value", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrivateProfile = new HashSet<TableInfo.ForeignKey>(0);
        // The foreign-key and index sets are empty for every table here, matching the CREATE
        // statements, which declare none.
        final HashSet<TableInfo.Index> _indicesPrivateProfile = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrivateProfile = new TableInfo("private_profile", _columnsPrivateProfile, _foreignKeysPrivateProfile, _indicesPrivateProfile);
        // Reads the live columns of private_profile from the open file. A table missing from the
        // file yields no columns and so fails the comparison.
        final TableInfo _existingPrivateProfile = TableInfo.read(_db, "private_profile");
        // The comparison covers column names, declared types, nullability and key positions.
        // Changing any one of them in the CREATE text without changing it here, or the other way
        // round, makes the open fail.
        if (! _infoPrivateProfile.equals(_existingPrivateProfile)) {
          // The message names the table, then the entity class it maps to, then both shapes, so a
          // mismatch can be traced to one entity.
          return new RoomOpenHelper.ValidationResult(false, "private_profile(com.ralranix.agri.operation.base.db.db.personal.entity.ProfileEntity).\n"
                  + " Expected:\n" + _infoPrivateProfile + "\n"
                  + " Found:\n" + _existingPrivateProfile);
        }
        final HashMap<String, TableInfo.Column> _columnsPrivateUav = new HashMap<String, TableInfo.Column>(6);
        _columnsPrivateUav.put("sn", new TableInfo.Column("sn", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateUav.put("fc_id", new TableInfo.Column("fc_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateUav.put("a_addr", new TableInfo.Column("a_addr", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateUav.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // lock_at is the only non-null column besides sn, so every UAV row must carry a lock_at
        // value.
        _columnsPrivateUav.put("lock_at", new TableInfo.Column("lock_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateUav.put("rawData", new TableInfo.Column("rawData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrivateUav = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrivateUav = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrivateUav = new TableInfo("private_uav", _columnsPrivateUav, _foreignKeysPrivateUav, _indicesPrivateUav);
        final TableInfo _existingPrivateUav = TableInfo.read(_db, "private_uav");
        if (! _infoPrivateUav.equals(_existingPrivateUav)) {
          return new RoomOpenHelper.ValidationResult(false, "private_uav(com.ralranix.agri.operation.base.db.db.personal.entity.UavEntity).\n"
                  + " Expected:\n" + _infoPrivateUav + "\n"
                  + " Found:\n" + _existingPrivateUav);
        }
        // 22 columns in total: the ids, guids, location and region fields, sizes, two timestamps
        // and a nullable content column.
        final HashMap<String, TableInfo.Column> _columnsContractLand = new HashMap<String, TableInfo.Column>(22);
        // id has key position 0 even though it is NOT NULL, because guid alone is the primary key,
        // at position 1.
        _columnsContractLand.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("field_id", new TableInfo.Column("field_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("field_guid", new TableInfo.Column("field_guid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("source", new TableInfo.Column("source", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("contract_id", new TableInfo.Column("contract_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("contract_uid", new TableInfo.Column("contract_uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("center_lat", new TableInfo.Column("center_lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("center_lng", new TableInfo.Column("center_lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("area_id", new TableInfo.Column("area_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("area_name", new TableInfo.Column("area_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("province_id", new TableInfo.Column("province_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("province_name", new TableInfo.Column("province_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("city_id", new TableInfo.Column("city_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("city_name", new TableInfo.Column("city_name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("bound_area_size", new TableInfo.Column("bound_area_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("bound_count", new TableInfo.Column("bound_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("update_microts", new TableInfo.Column("update_microts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("update_at", new TableInfo.Column("update_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLand.put("content", new TableInfo.Column("content", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContractLand = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContractLand = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContractLand = new TableInfo("contract_land", _columnsContractLand, _foreignKeysContractLand, _indicesContractLand);
        final TableInfo _existingContractLand = TableInfo.read(_db, "contract_land");
        if (! _infoContractLand.equals(_existingContractLand)) {
          return new RoomOpenHelper.ValidationResult(false, "contract_land(com.ralranix.agri.operation.base.db.db.personal.entity.LandEntity).\n"
                  + " Expected:\n" + _infoContractLand + "\n"
                  + " Found:\n" + _existingContractLand);
        }
        // 18 columns. Only type and targets are marked not-null false, matching the two nullable
        // columns in the CREATE text.
        final HashMap<String, TableInfo.Column> _columnsPrivateContract = new HashMap<String, TableInfo.Column>(18);
        _columnsPrivateContract.put("id", new TableInfo.Column("id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("crop", new TableInfo.Column("crop", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("area_size", new TableInfo.Column("area_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("unit_price", new TableInfo.Column("unit_price", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("start_at", new TableInfo.Column("start_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("end_at", new TableInfo.Column("end_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("lat", new TableInfo.Column("lat", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("lng", new TableInfo.Column("lng", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("address", new TableInfo.Column("address", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("user_uid", new TableInfo.Column("user_uid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("spray_area_size", new TableInfo.Column("spray_area_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("survey_area_size", new TableInfo.Column("survey_area_size", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("update_microts", new TableInfo.Column("update_microts", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("type", new TableInfo.Column("type", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateContract.put("targets", new TableInfo.Column("targets", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrivateContract = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrivateContract = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrivateContract = new TableInfo("private_contract", _columnsPrivateContract, _foreignKeysPrivateContract, _indicesPrivateContract);
        final TableInfo _existingPrivateContract = TableInfo.read(_db, "private_contract");
        if (! _infoPrivateContract.equals(_existingPrivateContract)) {
          return new RoomOpenHelper.ValidationResult(false, "private_contract(com.ralranix.agri.operation.base.db.db.personal.entity.ContractEntity).\n"
                  + " Expected:\n" + _infoPrivateContract + "\n"
                  + " Found:\n" + _existingPrivateContract);
        }
        // Unlike contract and land, the route table is keyed by its numeric id, at position 1. The
        // contract and land links are stored as plain columns, not foreign keys.
        final HashMap<String, TableInfo.Column> _columnsPrivateRoute = new HashMap<String, TableInfo.Column>(11);
        _columnsPrivateRoute.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateRoute.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateRoute.put("seq", new TableInfo.Column("seq", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateRoute.put("contractId", new TableInfo.Column("contractId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateRoute.put("contractUid", new TableInfo.Column("contractUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateRoute.put("landId", new TableInfo.Column("landId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateRoute.put("landUid", new TableInfo.Column("landUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateRoute.put("recordUid", new TableInfo.Column("recordUid", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateRoute.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateRoute.put("progressInfo", new TableInfo.Column("progressInfo", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrivateRoute.put("rawData", new TableInfo.Column("rawData", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrivateRoute = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrivateRoute = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrivateRoute = new TableInfo("private_route", _columnsPrivateRoute, _foreignKeysPrivateRoute, _indicesPrivateRoute);
        final TableInfo _existingPrivateRoute = TableInfo.read(_db, "private_route");
        if (! _infoPrivateRoute.equals(_existingPrivateRoute)) {
          return new RoomOpenHelper.ValidationResult(false, "private_route(com.ralranix.agri.operation.base.db.db.personal.entity.RouteEntity).\n"
                  + " Expected:\n" + _infoPrivateRoute + "\n"
                  + " Found:\n" + _existingPrivateRoute);
        }
        final HashMap<String, TableInfo.Column> _columnsContractLandRouteProgress = new HashMap<String, TableInfo.Column>(12);
        // id is key position 1. The AUTOINCREMENT in the CREATE text does not appear in TableInfo,
        // so it is not part of this comparison.
        _columnsContractLandRouteProgress.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        // The guid, user and device columns, route_guid and progress may be NULL, while land_type,
        // land_revision, both times and reset must be set.
        _columnsContractLandRouteProgress.put("contract_guid", new TableInfo.Column("contract_guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLandRouteProgress.put("land_guid", new TableInfo.Column("land_guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLandRouteProgress.put("land_type", new TableInfo.Column("land_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLandRouteProgress.put("land_revision", new TableInfo.Column("land_revision", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLandRouteProgress.put("route_guid", new TableInfo.Column("route_guid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLandRouteProgress.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLandRouteProgress.put("device_id", new TableInfo.Column("device_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLandRouteProgress.put("start_time", new TableInfo.Column("start_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLandRouteProgress.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLandRouteProgress.put("progress", new TableInfo.Column("progress", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsContractLandRouteProgress.put("reset", new TableInfo.Column("reset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysContractLandRouteProgress = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesContractLandRouteProgress = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoContractLandRouteProgress = new TableInfo("contract_land_route_progress", _columnsContractLandRouteProgress, _foreignKeysContractLandRouteProgress, _indicesContractLandRouteProgress);
        final TableInfo _existingContractLandRouteProgress = TableInfo.read(_db, "contract_land_route_progress");
        if (! _infoContractLandRouteProgress.equals(_existingContractLandRouteProgress)) {
          return new RoomOpenHelper.ValidationResult(false, "contract_land_route_progress(com.ralranix.agri.operation.base.db.db.personal.entity.ContractLandRouteProgressData).\n"
                  + " Expected:\n" + _infoContractLandRouteProgress + "\n"
                  + " Found:\n" + _existingContractLandRouteProgress);
        }
        final HashMap<String, TableInfo.Column> _columnsDevice = new HashMap<String, TableInfo.Column>(8);
        // A BLOB primary key at position 1. The table is checked against the DeviceEntity name in
        // the message below.
        _columnsDevice.put("id", new TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("sn", new TableInfo.Column("sn", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("address", new TableInfo.Column("address", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("rawData", new TableInfo.Column("rawData", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevice.put("updateAt", new TableInfo.Column("updateAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevice = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevice = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevice = new TableInfo("private_device", _columnsDevice, _foreignKeysDevice, _indicesDevice);
        final TableInfo _existingDevice = TableInfo.read(_db, "private_device");
        if (! _infoDevice.equals(_existingDevice)) {
          return new RoomOpenHelper.ValidationResult(false, "private_device(com.ralranix.agri.operation.base.db.db.personal.entity.DeviceEntity).\n"
                  + " Expected:\n" + _infoDevice + "\n"
                  + " Found:\n" + _existingDevice);
        }
        // Reached only when all seven tables match, so the open goes on to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "02cab245a056e31d34723bd779d4b768", "1df6fc4f2fcd22b26a0eda31a4234aed");
    // The file name and the callback above go into the SQLite helper config. The Room
    // configuration supplies the context, the name and the helper factory.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration builds the actual helper, so the SQLite layer can be
    // swapped without touching this class.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * No FTS shadow tables and no views are declared, so both maps are empty and tracking covers
   * only the seven named tables.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // This list must name every table that DAOs write. A write to a table left out here would not
    // notify observers of queries on it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "private_profile","private_uav","contract_land","private_contract","private_route","contract_land_route_progress","private_device");
  }

  /**
   * Removes every row from every table but keeps the schema and the room_master_table row. It must
   * not run on the main thread.
   */
  @Override
  public void clearAllTables() {
    // Throws if called from the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    // Getting the writable database opens the file if needed, which can fire the create, migrate
    // and open hooks above first.
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All seven deletes share one transaction. If any of them throws, setTransactionSuccessful
      // is skipped and endTransaction rolls all of them back.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `private_profile`");
      _db.execSQL("DELETE FROM `private_uav`");
      _db.execSQL("DELETE FROM `contract_land`");
      _db.execSQL("DELETE FROM `private_contract`");
      _db.execSQL("DELETE FROM `private_route`");
      _db.execSQL("DELETE FROM `contract_land_route_progress`");
      _db.execSQL("DELETE FROM `private_device`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction sits in finally so the transaction always closes, whether the deletes
      // succeeded or threw.
      super.endTransaction();
      // A full WAL checkpoint copies logged pages back into the main file before VACUUM. The
      // cursor is closed at once because only the side effect matters. This and the VACUUM run
      // even after a failed delete, since they are in finally.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses VACUUM inside a transaction. If the caller wrapped clearAllTables in an
      // outer transaction, the compaction is skipped and the rows are still deleted.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Checks first without the lock, so the common case after creation takes no monitor. Only the
   * first callers race into the lock.
   */
  @Override
  public ContractDao contractDao() {
    if (_contractDao != null) {
      return _contractDao;
    } else {
      // The second null check inside the lock stops two threads that both saw null from each
      // building a separate ContractDao_Impl. The loser returns the one already stored.
      synchronized(this) {
        if(_contractDao == null) {
          _contractDao = new ContractDao_Impl(this);
        }
        return _contractDao;
      }
    }
  }

  /**
   * Same lazy, locked, once-only creation as contractDao, for the land DAO.
   */
  @Override
  public ContractLandDao contractLandDao() {
    if (_contractLandDao != null) {
      return _contractLandDao;
    } else {
      synchronized(this) {
        if(_contractLandDao == null) {
          _contractLandDao = new ContractLandDao_Impl(this);
        }
        return _contractLandDao;
      }
    }
  }

  /**
   * Same pattern, for the device DAO. Every getter locks on this database object, so first-time
   * creations of different DAOs wait on each other briefly.
   */
  @Override
  public DeviceDao deviceDao() {
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = new DeviceDao_Impl(this);
        }
        return _deviceDao;
      }
    }
  }

  /**
   * Same pattern, for the profile DAO, which works over the private_profile key-value rows.
   */
  @Override
  public ProfileDao profileDao() {
    if (_profileDao != null) {
      return _profileDao;
    } else {
      synchronized(this) {
        if(_profileDao == null) {
          _profileDao = new ProfileDao_Impl(this);
        }
        return _profileDao;
      }
    }
  }

  /**
   * Same pattern, for the route progress DAO.
   */
  @Override
  public ContractLandRouteProgressDao contractLandRouteProgressDao() {
    if (_contractLandRouteProgressDao != null) {
      return _contractLandRouteProgressDao;
    } else {
      synchronized(this) {
        if(_contractLandRouteProgressDao == null) {
          _contractLandRouteProgressDao = new ContractLandRouteProgressDao_Impl(this);
        }
        return _contractLandRouteProgressDao;
      }
    }
  }

  /**
   * Same pattern, for the route DAO.
   */
  @Override
  public RouteDao routeDao() {
    if (_routeDao != null) {
      return _routeDao;
    } else {
      synchronized(this) {
        if(_routeDao == null) {
          _routeDao = new RouteDao_Impl(this);
        }
        return _routeDao;
      }
    }
  }

  /**
   * Same pattern, for the UAV DAO. Once built, the instance is returned for the life of this
   * database object.
   */
  @Override
  public UavDao uavDao() {
    if (_uavDao != null) {
      return _uavDao;
    } else {
      synchronized(this) {
        if(_uavDao == null) {
          _uavDao = new UavDao_Impl(this);
        }
        return _uavDao;
      }
    }
  }
}
