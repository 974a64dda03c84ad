/*
 * Records installed shortcut icons in a one-table SQLite database. Each write or query opens the
 * database through the helper and closes it again right after, so no connection stays open between
 * calls. Rows get ascending ids, and removeFirstIconInfo uses them as insertion order to trim the
 * oldest.
 */
package com.fennera.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The shortcut icons the user installed from bacon ads, oldest first (by id).
 */
public class BaconDB extends SQLiteOpenHelper {
    private static final String DB_NAME = "fennera_bacon.db";
    private static final String TABLE = "install_icon";

    public BaconDB(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops ids from being reused after deletes, so a larger id always means a
        // later insert.
        db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT)");
    }

    /**
     * The constructor only ever asks for version 1, so this empty method never has a schema to
     * migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertInstallIcon(String name, String url) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("url", url);
        getWritableDatabase().insert(TABLE, null, values);
        close();
    }

    /**
     * True when url is recorded; name is not compared.
     */
    public boolean isInstallIconInfo(String name, String url) {
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"id"}, "url = ?",
                new String[]{url}, null, null, null, "1")) {
            return c.moveToFirst();
        } finally {
            close();
        }
    }

    /**
     * Keeps the newest count records and deletes the older ones.
     */
    public void removeFirstIconInfo(int count) {
        // The subquery picks the count highest ids, and every other row is deleted: with ids 1..7
        // and count 5, rows 1 and 2 go. A count of 0 keeps nothing, while SQLite reads a negative
        // LIMIT as no limit, so every row stays.
        getWritableDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id NOT IN (SELECT id FROM " + TABLE
                + " ORDER BY id DESC LIMIT ?)", new Object[]{count});
        close();
    }
}
