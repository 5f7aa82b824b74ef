/*
 * SQLite helper that opens one writable connection in its constructor and keeps it for every
 * method, so the caller makes, uses and closes each instance. Rows are keyed by an AUTOINCREMENT
 * _id, so ordering by _id DESC lists the newest insert first. saveAccount reinserts an account,
 * which brings it to the top. getLastAccount, updateAccount and hasLoggedInAccount act on rows
 * whose last_login is 1.
 */
package com.norlavex.platform.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavex.platform.request.PlayerInfo;

/**
 * The stored accounts: one row per account, columns as PlayerInfo's getters fill them (see
 * saveAccount). last_login marks the row of the last login; clearing it keeps the rows, so the
 * account picker still lists them.
 */
public class AccountDatabase extends SQLiteOpenHelper {
    private static final String TABLE = "accounts";
    /**
     * Where clause selecting the row flagged as the last login.
     */
    private static final String LAST = "last_login=1";

    private SQLiteDatabase db;

    public AccountDatabase(Context context) {
        super(context, "egls_agp_accounts.db", null, 1);
        open();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_type TEXT,"
                + " login_type TEXT, user_account TEXT, user_password TEXT, egls_account TEXT, egls_uid TEXT,"
                + " channel_uid TEXT, egls_token TEXT, channel_token TEXT, extra_1 TEXT, extra_2 TEXT,"
                + " extra_3 TEXT, last_login INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void open() {
        db = getWritableDatabase();
    }

    public Cursor getLastAccount() {
        // Limited to one row, the newest flagged one should several carry the flag.
        return db.query(TABLE, null, LAST, null, null, null, "_id DESC", "1");
    }

    /** Newest first. */
    public Cursor getAllAccounts() {
        return db.query(TABLE, null, null, null, null, null, "_id DESC");
    }

    public boolean hasLoggedInAccount() {
        return DatabaseUtils.queryNumEntries(db, TABLE, LAST) > 0;
    }

    public void clearLastLogin() {
        ContentValues values = new ContentValues();
        values.put("last_login", 0);
        // A null where clause clears the flag on every row.
        db.update(TABLE, values, null, null);
    }

    public void deleteAccount(String eglsAccount) {
        db.delete(TABLE, "egls_account=?", new String[]{eglsAccount});
    }

    /** Saves the account as the last login, in place of a row with the same egls_account. */
    public void saveAccount(PlayerInfo player) {
        ContentValues values = new ContentValues();
        values.put("account_type", player.getAccountType());
        values.put("login_type", player.getLoginType());
        values.put("user_account", player.getUserAccount());
        values.put("user_password", player.getUserPassword());
        values.put("egls_account", player.getEglsAccount());
        values.put("egls_uid", player.getEglsUid());
        values.put("channel_uid", player.getChannelUid());
        values.put("egls_token", player.getEglsToken());
        values.put("channel_token", player.getChannelToken());
        values.put("extra_1", player.getMobile());
        values.put("extra_2", player.getMail());
        values.put("extra_3", player.getDisplayName());
        values.put("last_login", 1);
        // The order matters: all flags are cleared, the old row of this account is removed, then
        // the new flagged row is inserted. Saving account a, stored as _id 3, while b at _id 5 is
        // flagged leaves b unflagged and a as a new row with an _id above 5 and the flag set.
        clearLastLogin();
        deleteAccount(player.getEglsAccount());
        db.insert(TABLE, null, values);
    }

    /** Sets one column of the last login's row. */
    public void updateAccount(String column, String value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        // When no row is flagged, nothing changes.
        db.update(TABLE, values, LAST, null);
    }

    public Cursor queryByColumn(String column, String value) {
        // column goes into the SQL text, so it must be a real column name; only the value is
        // bound.
        return db.query(TABLE, null, column + "=?", new String[]{value}, null, null, "_id DESC");
    }

    public int updateByColumn(ContentValues values, String column, String[] args) {
        return db.update(TABLE, values, column + "=?", args);
    }
}
