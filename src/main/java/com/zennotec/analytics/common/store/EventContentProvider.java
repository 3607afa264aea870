/*
 * Serves two stores behind one content provider authority, made from the package name plus
 * ".EventContentProvider". The path "events" (code 1) goes to DbProviderHelper and "app_kv_data"
 * (code 2) goes to KvProviderHelper. query, insert and delete switch on the match code, and an
 * unmatched uri yields null, the same uri, or 0 respectively. update always returns 0 and getType
 * returns null.
 */
package com.zennotec.analytics.common.store;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.zennotec.analytics.common.utils.LogUtils;

public class EventContentProvider extends ContentProvider {
    /**
     * NO_MATCH is the root code, so match returns -1 for any unregistered uri and falls to the
     * default branches.
     */
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    DbProviderHelper mDbProviderHelper;
    KvProviderHelper mKvProviderHelper;

    @Override
    public boolean onCreate() {
        try {
            Context context = getContext();
            if (null == context) {
                return false;
            }
            String auth = context.getPackageName() + ".EventContentProvider";
            uriMatcher.addURI(auth, "events", 1);
            uriMatcher.addURI(auth, "app_kv_data", 2);
            mDbProviderHelper = new DbProviderHelper(context);
            mKvProviderHelper = new KvProviderHelper(context);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        // True is returned whenever a context exists, including when setup inside the try threw
        // and the helper fields stayed null.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        try {
            switch (uriMatcher.match(uri)) {
                case 1:
                    return mDbProviderHelper.queryByTable("events", projection, selection, selectionArgs, sortOrder);
                case 2:
                    return mKvProviderHelper.get(uri);
                default:
                    return null;
            }
        } catch (SQLiteException e) {
            LogUtils.printStackTrace(e);
        }

        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        try {
            // Null or empty values are ignored, and the same uri comes back. A failed insert
            // returns null.
            if (null != contentValues && contentValues.size() != 0) {
                // A non-empty insert on an unmatched uri falls out of the switch and gets the uri
                // back.
                switch (uriMatcher.match(uri)) {
                    case 1:
                        return mDbProviderHelper.insertEvent(uri, contentValues);
                    case 2:
                        return mKvProviderHelper.put(uri, contentValues);
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        try {
            // An unmatched uri or a caught exception reports 0 rows deleted.
            switch (uriMatcher.match(uri)) {
                case 1:
                    return mDbProviderHelper.deleteEvents(selection, selectionArgs);
                case 2:
                    return mKvProviderHelper.remove(uri);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        return 0;
    }
}
