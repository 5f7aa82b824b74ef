/*
 * Opens a writable SQLite database when constructed, with one OneStore table keyed by txid. It
 * runs query, delete and replace on any table named by the caller until closeDB closes the
 * database.
 */
package com.norlavex.socialization.onestore;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Local store of ONE STORE purchases whose notify the pay center has not yet accepted.
 */
public class OneStoreDBManager
{
    private static final String DB_NAME = "egls_onestore.db";
    private static final int DB_VERSION = 1;
    
    private SQLiteDatabase db;
    
    public OneStoreDBManager(Activity activity)
    {
        db = new SQLiteOpenHelper(activity, DB_NAME, null, DB_VERSION)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                // txid is the primary key, so tableReplace with a txid already stored replaces
                // that row; the other columns are free text and may be null.
                db.execSQL("CREATE TABLE OneStore (txid TEXT PRIMARY KEY, receipt TEXT, time TEXT, orderId TEXT,"
                        + " appId TEXT, sandbox TEXT, purchaseData TEXT)");
            }
            
            // Left empty: with DB_VERSION 1 it is not called, and a higher version would leave the
            // existing table unchanged unless code is added here.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        }.getWritableDatabase();
    }
    
    /**
     * Returns every row with all columns; the caller owns the cursor and must close it.
     */
    public Cursor tableSelect(String table)
    {
        return db.query(table, null, null, null, null, null, null);
    }
    
    /**
     * A null where deletes every row of the table.
     */
    public void tableDelete(String table, String where, String[] whereArgs)
    {
        db.delete(table, where, whereArgs);
    }
    
    public void tableReplace(String table, String nullColumnHack, ContentValues values)
    {
        db.replace(table, nullColumnHack, values);
    }
    
    public void closeDB()
    {
        db.close();
    }
}
