/*
 * The concrete PrivateDatabase that Room instantiates. createOpenHelper builds the SQLite open
 * helper: its callback creates the Profile table on first open and records the schema identity
 * hash. profileDao hands out one ProfileDao_Impl per database instance. The invalidation tracker
 * watches the Profile table, so observers of that table hear about writes to it. If the CREATE
 * statement changes without the hash changing with it, Room rejects an existing file on open.
 */
package com.seltetix.io.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation"})
public final class PrivateDatabase_Impl extends PrivateDatabase {
  private volatile Profile.Dao _profileDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Columns mirror Profile's fields. NOT NULL marks the non-null Kotlin types Int, Long and
        // Boolean, and booleans are stored as INTEGER.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Profile` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `host` TEXT, `remotePort` INTEGER NOT NULL, `password` TEXT, `method` TEXT, `route` TEXT, `remoteDns` TEXT, `proxyApps` INTEGER NOT NULL, `bypass` INTEGER NOT NULL, `udpdns` INTEGER NOT NULL, `ipv6` INTEGER NOT NULL, `metered` INTEGER NOT NULL, `individual` TEXT, `tx` INTEGER NOT NULL, `rx` INTEGER NOT NULL, `userOrder` INTEGER NOT NULL, `plugin` TEXT, `udpFallback` INTEGER, `userinfo` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // A single fixed row holds the identity hash that RoomOpenHelper compares, on each open,
        // with the hash passed below.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3a4f1e2b7c9d0e5f6a7b8c9d0e1f2a3b')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only Profile; room_master_table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `Profile`");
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
        // mDatabase is set before the invalidation tracker starts and before user callbacks run,
        // so the callbacks see an open database.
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
        // FTS sync triggers are dropped before a migration; this schema creates no FTS tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Empty, so a migrated file is not checked against the Profile columns.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
      }
    }, "3a4f1e2b7c9d0e5f6a7b8c9d0e1f2a3b", "3a4f1e2b7c9d0e5f6a7b8c9d0e1f2a3b");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(configuration.context);
    _sqliteConfigBuilder.name(configuration.name);
    _sqliteConfigBuilder.callback(_openCallback);
    // The configuration's helper factory creates the helper under configuration.name, which is
    // profile.db here.
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfigBuilder.build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow or view tables; only Profile is tracked.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Profile");
  }

  @Override
  public Profile.Dao profileDao() {
    // Double-checked locking: the volatile field lets the fast path skip the lock once it is set,
    // and the recheck inside synchronized stops two instances being made.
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
}
