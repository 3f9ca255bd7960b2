/*
 * Supplies the concrete database for the variable store: the single-table schema, how SQLite is
 * opened and checked, change tracking for that table, and a lazily built DAO. createOpenHelper
 * wraps a schema delegate in a RoomOpenHelper and hands it to the configured SQLite helper
 * factory. The delegate's callbacks create, drop, open and validate the schema. getAppVariableDao
 * shares one DAO over this database.
 */
package com.dorrano.swipelock.free.appvars;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

@SuppressWarnings("unchecked")
public class AppVariablesDatabase_Impl extends AppVariablesDatabase {
    private volatile AppVariableDao _appVariableDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Schema version 1; RoomOpenHelper compares the hash strings passed after the delegate
        // with the one stored in room_master_table when it opens an existing file.
        RoomOpenHelper _openHelper = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase db) {
                // var_name is NOT NULL and the primary key, so each name appears once; the unique
                // index repeats that constraint on the same column.
                db.execSQL("CREATE TABLE IF NOT EXISTS `app_variables` (`var_name` TEXT NOT NULL, `var_value` TEXT, PRIMARY KEY(`var_name`))");
                db.execSQL("CREATE UNIQUE INDEX `index_app_variables_var_name` ON `app_variables` (`var_name`)");
                // The master table records the schema identity written here, so a later open can
                // detect a mismatched file.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"f429da2017b53ca6520e57e1a2da69d8\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase db) {
                db.execSQL("DROP TABLE IF EXISTS `app_variables`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase db) {
                // Any registered callbacks are told about creation after the tables exist.
                if (AppVariablesDatabase_Impl.this.mCallbacks != null) {
                    int size = AppVariablesDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppVariablesDatabase_Impl.this.mCallbacks.get(i).onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase db) {
                // The database reference is stored and the invalidation tracker is set up before
                // user callbacks run, so the callbacks see a ready database.
                AppVariablesDatabase_Impl.this.mDatabase = db;
                AppVariablesDatabase_Impl.this.internalInitInvalidationTracker(db);
                if (AppVariablesDatabase_Impl.this.mCallbacks != null) {
                    int size = AppVariablesDatabase_Impl.this.mCallbacks.size();
                    for (int i = 0; i < size; i++) {
                        AppVariablesDatabase_Impl.this.mCallbacks.get(i).onOpen(db);
                    }
                }
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase db) {
                // Describes the expected table: var_name is TEXT, required, at key position 1,
                // while var_value is optional with position 0, meaning it is not part of the key.
                HashMap<String, TableInfo.Column> _columnsAppVariables = new HashMap(2);
                _columnsAppVariables.put("var_name", new TableInfo.Column("var_name", "TEXT", true, 1));
                _columnsAppVariables.put("var_value", new TableInfo.Column("var_value", "TEXT", false, 0));
                HashSet<TableInfo.ForeignKey> _foreignKeysAppVariables = new HashSet(0);
                HashSet<TableInfo.Index> _indicesAppVariables = new HashSet(1);
                _indicesAppVariables.add(new TableInfo.Index("index_app_variables_var_name", true, Arrays.asList(new String[]{"var_name"})));
                TableInfo _infoAppVariables = new TableInfo("app_variables", _columnsAppVariables, _foreignKeysAppVariables, _indicesAppVariables);
                TableInfo _existingAppVariables = TableInfo.read(db, "app_variables");
                // Any difference from the table actually on disk throws, with both descriptions in
                // the message.
                if (!_infoAppVariables.equals(_existingAppVariables)) {
                    throw new IllegalStateException("Migration didn't properly handle app_variables(com.dorrano.swipelock.free.appvars.AppVariable).\n Expected:\n" + _infoAppVariables + "\n Found:\n" + _existingAppVariables);
                }
            }
        }, "f429da2017b53ca6520e57e1a2da69d8", "921e8d5688d99143e53fc037c7b30c45");
        // Takes the file name from the configuration and routes open events through the
        // RoomOpenHelper.
        SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Required by RoomDatabase 1.1; nothing in the app calls it.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // The delete runs in a transaction, so the table is emptied completely or not at all;
            // the preceding check rejects calls made on the main thread.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `app_variables`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Change tracking watches only the app_variables table.
        return new InvalidationTracker(this, "app_variables");
    }

    @Override
    public AppVariableDao getAppVariableDao() {
        // Double-checked locking: the volatile field gives a lock-free fast path once it is set,
        // and the synchronized block ensures only one DAO is ever created.
        if (this._appVariableDao != null) {
            return this._appVariableDao;
        }
        synchronized (this) {
            if (this._appVariableDao == null) {
                this._appVariableDao = new AppVariableDaoImpl(this);
            }
            return this._appVariableDao;
        }
    }
}
