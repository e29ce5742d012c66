/*
 * Stores and reads saved user accounts in the table created by MySQLiteHelper. mySQLiteHelper
 * stays null until init is called, so every other method needs init to have run first. Each method
 * gets a database, runs one query or change, and closes the database before it returns. Rows are
 * looked up by uid. utime records the last save and decides the order used by getAllUser and
 * getFirst.
 */
package com.zs.sdk.framework.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class DbHelper {

    private static final DbHelper INSTANCE = new DbHelper();

    public static DbHelper getInstance() {
        return INSTANCE;
    }

    private MySQLiteHelper mySQLiteHelper;

    private DbHelper() {
    }

    public void init(Context context) {
        mySQLiteHelper = new MySQLiteHelper(context);
    }

    /**
     * Inserts or updates by uid. For an existing row, only token and utime change. A new row also
     * gets type, uid, username and ctime. This method never writes password; only resetPassword
     * sets it.
     */
    public void save(UserData userData) {
        String table = MySQLiteHelper.TABLE_NAME;
        SQLiteDatabase database = mySQLiteHelper.getWritableDatabase();
        // This query only checks whether the uid is already present. The table has no unique
        // constraint on uid, so this check is the only thing that stops duplicate rows.
        Cursor cursor = database.query(table, null, "uid = ?", new String[]{userData.uid}, null, null, null);
        // Holds the time in milliseconds. A new row uses the same value for both ctime and utime.
        long time = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("token", userData.token);
        cv.put("utime", time);
        if (cursor.moveToNext()) {
            database.update(table, cv, "uid = ?", new String[]{userData.uid});
        } else {
            cv.put("type", userData.type);
            cv.put("uid", userData.uid);
            cv.put("username", userData.username);
            cv.put("ctime", time);
            database.insert(table, null, cv);
        }
        cursor.close();
        database.close();
    }

    /**
     * 获取所有用户
     */
    public List<UserData> getAllUser() {
        // Sorting by utime descending puts the most recently saved account first.
        String sql = "select * from " + MySQLiteHelper.TABLE_NAME + " order by utime desc";
        SQLiteDatabase database = mySQLiteHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        List<UserData> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            UserData userData = new UserData(cursor.getString(cursor.getColumnIndex("uid"))
                    , cursor.getString(cursor.getColumnIndex("token"))
                    , cursor.getString(cursor.getColumnIndex("type"))
                    , cursor.getString(cursor.getColumnIndex("username"))
                    , cursor.getString(cursor.getColumnIndex("password")));
            list.add(userData);
        }
        cursor.close();
        database.close();
        return list;
    }

    /**
     * 获取最近使用的用户
     */
    public UserData getFirst() {
        String sql = "select * from " + MySQLiteHelper.TABLE_NAME + " order by utime desc limit 1";
        SQLiteDatabase database = mySQLiteHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, null);
        UserData userData = null;
        // Returns null when the table is empty.
        if (cursor.moveToFirst()) {
            userData = new UserData(cursor.getString(cursor.getColumnIndex("uid"))
                    , cursor.getString(cursor.getColumnIndex("token"))
                    , cursor.getString(cursor.getColumnIndex("type"))
                    , cursor.getString(cursor.getColumnIndex("username"))
                    , cursor.getString(cursor.getColumnIndex("password")));
        }
        cursor.close();
        database.close();
        return userData;
    }

    /**
     * 删除用户
     */
    public void removeUser(UserData userData) {
        SQLiteDatabase database = mySQLiteHelper.getWritableDatabase();
        database.delete(MySQLiteHelper.TABLE_NAME, "uid = ?", new String[]{userData.uid});
        database.close();
    }

    /**
     * 修改用户密码，并清空token
     */
    public void resetPassword(String uid, String newPwd) {
        SQLiteDatabase database = mySQLiteHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // The token is set to an empty string, not null.
        cv.put("token", "");
        cv.put("password", newPwd);
        // If no row has this uid, nothing is updated and no row is inserted.
        database.update(MySQLiteHelper.TABLE_NAME, cv, "uid = ?", new String[]{uid});
        database.close();
    }

}
