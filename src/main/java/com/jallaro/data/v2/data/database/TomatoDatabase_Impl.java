/*
 * Builds the Room open helper for the single sessionMetaData table and hands out the one
 * SessionDAO that reads and writes it. createOpenHelper wraps a RoomOpenHelper delegate at schema
 * version 2. createAllTables makes the table on a new file. onOpen records the database and starts
 * invalidation tracking before any user callback runs. onValidateSchema compares the live table
 * with the expected columns. clearAllTables empties the table in a Room transaction, then
 * checkpoints and vacuums. sessionDao builds one SessionDAO_Impl per database instance and shares
 * it with every caller.
 */
package com.jallaro.data.v2.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Written by hand in the form Room's compiler gives, since nothing generates it here. The table
 * holds the twelve columns SessionDAO_Impl binds and reads; MIGRATION_1_2 brings a version 1 file
 * to the same columns, which onValidateSchema checks.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class TomatoDatabase_Impl extends TomatoDatabase {
  // Written only under the lock in sessionDao; volatile so that a thread seeing it non-null on the
  // unlocked read also sees the fully built DAO.
  private volatile SessionDAO _sessionDAO;

  // The delegate's version 2 is the version the file is opened at, so a version 1 file goes
  // through the registered migrations before onValidateSchema judges it.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // RoomOpenHelper writes the identity hash to room_master_table itself.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column names, types and NOT NULL here must match what onValidateSchema expects, or a
        // freshly created file would fail its own validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `sessionMetaData` (`id` TEXT NOT NULL, `title` TEXT NOT NULL, `content` TEXT NOT NULL, `time` TEXT NOT NULL, `documentStatus` INTEGER NOT NULL, `sessionType` INTEGER NOT NULL, `idleTime` INTEGER NOT NULL, `punishment` INTEGER NOT NULL, `sessionCount` INTEGER NOT NULL, `breakLength` INTEGER NOT NULL, `sessionLength` INTEGER NOT NULL, `wordLimit` INTEGER NOT NULL, PRIMARY KEY(`id`))");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Removes only this table, which is the whole schema.
        _db.execSQL("DROP TABLE IF EXISTS `sessionMetaData`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // Each registered callback gets onCreate in list order; a null list is skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase and the invalidation tracker are set up before user callbacks, so a callback's
        // onOpen already sees a working database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // A mismatch returns false with both table descriptions, and RoomOpenHelper reports that by
      // throwing, so the database never opens with the wrong shape.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Columns the migration adds carry a DEFAULT; defaults are left out of the comparison.
        final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(12);
        // Only id has primary key position 1; every other column has 0, matching PRIMARY
        // KEY(`id`).
        _columns.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("content", new TableInfo.Column("content", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columns.put("time", new TableInfo.Column("time", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // These eight INTEGER columns plus the four TEXT columns above make the twelve the map was
        // sized for.
        final String[] _numbers = {"documentStatus", "sessionType", "idleTime", "punishment", "sessionCount", "breakLength", "sessionLength", "wordLimit"};
        for (String _name : _numbers) {
          _columns.put(_name, new TableInfo.Column(_name, "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        }
        final TableInfo _info = new TableInfo("sessionMetaData", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existing = TableInfo.read(_db, "sessionMetaData");
        if (!_info.equals(_existing)) {
          return new RoomOpenHelper.ValidationResult(false, "sessionMetaData(com.jallaro.data.v2.data.DocumentData).\n"
                  + " Expected:\n" + _info + "\n"
                  + " Found:\n" + _existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "5b1e4d0c2a9f3e7d8c6b1a2f4e3d5c7b", "5b1e4d0c2a9f3e7d8c6b1a2f4e3d5c7b");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "sessionMetaData");
  }

  @Override
  public void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `sessionMetaData`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while an outer transaction is
      // still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SessionDAO sessionDao() {
    if (_sessionDAO != null) {
      return _sessionDAO;
    }
    synchronized (this) {
      // Checked again under the lock, so two threads that both passed the first check still build
      // only one SessionDAO_Impl.
      if (_sessionDAO == null) {
        _sessionDAO = new SessionDAO_Impl(this);
      }
      return _sessionDAO;
    }
  }
}
