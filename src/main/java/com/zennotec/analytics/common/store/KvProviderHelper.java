/*
 * Backs the key-value uri, taking the key from the uri's "key" query parameter.
 * "start_activity_count" and "app_start_time" live only in fields of this instance, so they reset
 * to 0 whenever a new instance is made. Every other key is stored as a string in the private
 * "hina_data" SharedPreferences file.
 */
package com.zennotec.analytics.common.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

public class KvProviderHelper {
    SharedPreferences mSharedPreferences;
    private int mStartActivityCount;
    private long mAppStartTime;

    public KvProviderHelper(Context context) {
        mStartActivityCount = 0;
        mAppStartTime = 0L;
        mSharedPreferences = context.getSharedPreferences("hina_data", Context.MODE_PRIVATE);
    }

    @SuppressLint("ApplySharedPref")
    public Uri put(Uri uri, ContentValues contentValues) {
        String key = uri.getQueryParameter("key");
        if ("start_activity_count".equals(key)) {
            // The value is read from contentValues under the same name as the uri's key parameter.
            mStartActivityCount = contentValues.getAsInteger(key);
            return uri;
        } else if ("app_start_time".equals(key)) {
            mAppStartTime = contentValues.getAsLong(key);
            return uri;
        }

        String value = contentValues.getAsString(key);
        // apply writes to disk asynchronously, but the in-memory value is visible to get at once.
        mSharedPreferences.edit().putString(key, value).apply();
        return uri;
    }

    @SuppressLint("Recycle")
    public Cursor get(Uri uri) {
        String key = uri.getQueryParameter("key");
        Object value;
        if ("start_activity_count".equals(key)) {
            value = mStartActivityCount;
        } else if ("app_start_time".equals(key)) {
            value = mAppStartTime;
        } else {
            value = mSharedPreferences.getString(key, "");
        }
        String[] names = new String[]{key};
        MatrixCursor matrixCursor = new MatrixCursor(names);
        matrixCursor.addRow(new Object[]{value});
        return matrixCursor;
    }

    @SuppressLint("ApplySharedPref")
    public int remove(Uri uri) {
        String key = uri.getQueryParameter("key");
        mSharedPreferences.edit().remove(key).apply();
        // Returns 1 whether or not the key existed.
        return 1;
    }
}
