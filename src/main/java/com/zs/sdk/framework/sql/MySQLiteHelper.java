/*
 * Creates the SQLite database and the single table of saved accounts that DbHelper reads and
 * writes. onCreate runs only when the database is first created. onUpgrade is empty, so raising
 * VERSION would run no migration and leave the table unchanged.
 */
package com.zs.sdk.framework.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.annotation.Nullable;

public class MySQLiteHelper extends SQLiteOpenHelper {

    private static final int VERSION = 1;
    private static final String NAME = "zs";
    public static final String TABLE_NAME = "zs_user";

    public MySQLiteHelper(@Nullable Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid has no unique constraint, so DbHelper.save checks for it before inserting. The
        // autoincrement id column is never read by DbHelper.
        String sql = "create table " + TABLE_NAME + " (id integer primary key autoincrement" +
                ",uid text" +
                ",type text" +
                ",username text" +
                ",token text" +
                ",password text" +
                ",utime long" +
                ",ctime long)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
