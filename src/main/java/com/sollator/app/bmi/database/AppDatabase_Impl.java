/*
 * Concrete Room database for the people and user_body tables. createOpenHelper gives Room the
 * schema: it creates the tables, records the identity hash, checks the tables on open and starts
 * invalidation tracking, which lets the DAOs' LiveData queries refresh after writes. Each DAO
 * getter creates its DAO on first use and returns the same instance afterwards; clearAllTables
 * empties both tables.
 */
package com.sollator.app.bmi.database;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Hand-written in the shape room-compiler 2.6.x generates: tables people and user_body. */
public final class AppDatabase_Impl extends AppDatabase {
    private volatile PeopleDao _peopleDao;
    private volatile BodyDao _bodyDao;

    @Override @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // The first hash passed below must equal the one written into room_master_table, because
        // RoomOpenHelper checks the stored identity hash when the database opens.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Here id may be NULL, unlike user_body.id; for an INTEGER PRIMARY KEY, SQLite
                // then assigns the next row id.
                db.execSQL("CREATE TABLE IF NOT EXISTS `people` (`id` INTEGER PRIMARY KEY AUTOINCREMENT, `name` TEXT NOT NULL, `sex` INTEGER NOT NULL, `age` INTEGER NOT NULL, `head_img` TEXT NOT NULL, `birthday` TEXT NOT NULL, `weight` REAL NOT NULL, `target` REAL NOT NULL, `height` INTEGER NOT NULL, `bmi` REAL NOT NULL, `last_update` INTEGER NOT NULL, `show_image` TEXT NOT NULL)");
                // created_at is the only nullable column, matching BodyModel.createTime as its
                // only nullable field.
                db.execSQL("CREATE TABLE IF NOT EXISTS `user_body` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` INTEGER NOT NULL, `weight` REAL NOT NULL, `height` INTEGER NOT NULL, `date_time` TEXT NOT NULL, `created_at` INTEGER, `total_month` INTEGER NOT NULL, `bmi` REAL NOT NULL, `note` TEXT NOT NULL, `image` TEXT NOT NULL, `dataSource` TEXT NOT NULL)");
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // OR REPLACE keeps a single identity row however often this runs.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5f1c0c7e0b8f0d6a2c4f1d7e3a9b8c01')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Drops only the two data tables; room_master_table stays.
                db.execSQL("DROP TABLE IF EXISTS `people`");
                db.execSQL("DROP TABLE IF EXISTS `user_body`");
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                mDatabase = db;
                // Without this tracker setup, observers of people and user_body would never be
                // told about changes.
                internalInitInvalidationTracker(db);
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                final String[] _tables = {"people", "user_body"};
                for (String _table : _tables) {
                    final TableInfo _existing = TableInfo.read(db, _table);
                    // TableInfo.read returns no columns for a table that does not exist, so this
                    // checks only that each table is present; column names and types are not
                    // compared.
                    if (_existing.columns.isEmpty()) {
                        return new RoomOpenHelper.ValidationResult(false, _table + " is missing");
                    }
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5f1c0c7e0b8f0d6a2c4f1d7e3a9b8c01", "0a4c6b0b2e6e9d1f1b7a3c5d9e8f7a60");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // There are no FTS shadow tables and no views, so both maps stay empty.
        final HashMap<String, String> _shadowTablesMap = new HashMap<>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<>(0);
        // Only the tables named here are tracked; a new table must be listed here as well.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "people", "user_body");
    }

    @Override
    public void clearAllTables() {
        // Room throws here when this is called on the main thread, unless main-thread queries are
        // allowed.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `people`");
            _db.execSQL("DELETE FROM `user_body`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The checkpoint moves write-ahead-log pages into the main file before VACUUM shrinks
            // it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it is skipped when the caller holds an
            // outer one.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
        // Neither DAO declares type converters.
        _typeConvertersMap.put(PeopleDao.class, Collections.<Class<?>>emptyList());
        _typeConvertersMap.put(BodyDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migrations are declared, so this and getAutoMigrations return empty collections.
        return new HashSet<>();
    }

    @Override @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public PeopleDao peopleDao() {
        // The unlocked read sees a fully built DAO because the field is volatile; the check under
        // the lock keeps it to one instance.
        if (_peopleDao != null) {
            return _peopleDao;
        }
        synchronized (this) {
            if (_peopleDao == null) {
                _peopleDao = new PeopleDao_Impl(this);
            }
            return _peopleDao;
        }
    }

    @Override
    public BodyDao bodyDao() {
        if (_bodyDao != null) {
            return _bodyDao;
        }
        synchronized (this) {
            if (_bodyDao == null) {
                _bodyDao = new BodyDao_Impl(this);
            }
            return _bodyDao;
        }
    }
}
