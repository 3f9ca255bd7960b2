/*
 * Implements the variable DAO with SQL over the app_variables table. The constructor prepares
 * statement adapters once per database. insert runs its adapter inside a database transaction.
 * getByName runs a one-parameter query and maps the first row onto a new AppVariable. Null names
 * and values are bound as SQL NULL rather than rejected.
 */
package com.dorrano.swipelock.free.appvars;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

@SuppressWarnings("unchecked")
public class AppVariableDaoImpl implements AppVariableDao {
    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfAppVariable;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfAppVariable;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfAppVariable;

    public AppVariableDaoImpl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfAppVariable = new EntityInsertionAdapter<AppVariable>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE turns insert into an upsert on the var_name key: inserting
                // (swipes_count, 3) and then (swipes_count, 4) leaves a single row holding 4.
                return "INSERT OR REPLACE INTO `app_variables`(`var_name`,`var_value`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppVariable value) {
                // Parameter positions follow the column list in the query: 1 is var_name and 2 is
                // var_value.
                if (value.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getName());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getValue());
                }
            }
        };
        this.__deletionAdapterOfAppVariable = new EntityDeletionOrUpdateAdapter<AppVariable>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `app_variables` WHERE `var_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppVariable value) {
                if (value.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getName());
                }
            }
        };
        this.__updateAdapterOfAppVariable = new EntityDeletionOrUpdateAdapter<AppVariable>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `app_variables` SET `var_name` = ?,`var_value` = ? WHERE `var_name` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, AppVariable value) {
                if (value.getName() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getName());
                }
                if (value.getValue() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getValue());
                }
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
            }
        };
    }

    @Override
    public void insert(AppVariable... variables) {
        // The whole varargs array is written in one transaction; if any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row of this
        // call.
        this.__db.beginTransaction();
        try {
            this.__insertionAdapterOfAppVariable.insert(variables);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }
    }

    @Override
    public AppVariable getByName(String name) {
        AppVariable _result;
        // The second argument is the number of bind parameters; the statement is borrowed from a
        // pool and released in the finally block.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from app_variables where var_name = ?", 1);
        if (name == null) {
            // With a null name the WHERE clause compares against NULL, which SQL treats as
            // unknown, so no row matches and the method returns null.
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        Cursor _cursor = this.__db.query(_statement);
        try {
            // Column indexes are looked up by name, so the column order of select * does not
            // matter; a missing column throws.
            int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("var_name");
            int _cursorIndexOfValue = _cursor.getColumnIndexOrThrow("var_value");
            // var_name is the primary key, so at most one row exists; an empty cursor yields null
            // rather than an exception.
            if (_cursor.moveToFirst()) {
                _result = new AppVariable();
                _result.setName(_cursor.getString(_cursorIndexOfName));
                _result.setValue(_cursor.getString(_cursorIndexOfValue));
            } else {
                _result = null;
            }

            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
