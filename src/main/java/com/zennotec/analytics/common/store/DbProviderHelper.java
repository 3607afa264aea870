/*
 * Opens version 1 of the hn_db SQLite database and creates its events table on first use. Each row
 * holds an event's JSON text, its creation time and an instant flag. Inserts and deletes work only
 * on events, while queries take any table name.
 */
package com.zennotec.analytics.common.store;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The "events" table in the hn_db database, for EventContentProvider.
 */
class DbProviderHelper extends SQLiteOpenHelper {

    DbProviderHelper(Context context) {
        super(context, "hn_db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL,"
                + " created_at INTEGER NOT NULL, is_instant_event INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    Cursor queryByTable(String table, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return getReadableDatabase().query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    Uri insertEvent(Uri uri, ContentValues contentValues) {
        // insertOrThrow throws on failure instead of returning -1, so a caller never gets a uri
        // ending in -1.
        long id = getWritableDatabase().insertOrThrow("events", null, contentValues);
        return ContentUris.withAppendedId(uri, id);
    }

    int deleteEvents(String selection, String[] selectionArgs) {
        // A null selection deletes every row, and the result is the number of rows removed.
        return getWritableDatabase().delete("events", selection, selectionArgs);
    }
}
