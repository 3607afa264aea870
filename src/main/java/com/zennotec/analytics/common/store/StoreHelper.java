/*
 * Keeps analytics events and key-value settings in the app's own content provider under the
 * package-named EventContentProvider authority. Events are stored as payload plus hash, read back
 * oldest first in batches as one JSON array with a send time added, then deleted by row id once
 * handled. Event reads and writes lock on the class object, so they run one at a time across all
 * instances. Inserts check the database file size and, when it is over the limit, delete a batch
 * of the oldest non-instant rows instead of inserting.
 */
package com.zennotec.analytics.common.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;

import com.zennotec.analytics.common.GlobalApplication;
import com.zennotec.analytics.common.utils.LogUtils;

import java.io.File;

import org.json.JSONArray;

class StoreHelper {
    public static final String TAG = "StoreHelper";
    private final Context mContext;
    /**
     * Event table URI shared by every event method; key-value calls build their own app_kv_data
     * URI instead.
     */
    public final Uri mEventUri;

    public StoreHelper() {
        mContext = GlobalApplication.getInstance().getApplication();
        mEventUri = Uri.parse("content://" + mContext.getPackageName() + ".EventContentProvider/events");
    }


    /**
     * Inserts only while the hn_db file is smaller than maxCacheSize bytes; a missing file counts
     * as room. When it is full, up to 100 of the oldest non-instant events are deleted and false
     * is returned, so this event is not stored and the caller must retry. A failed insert gives
     * false too. A null data throws, is caught and gives false.
     */
    public boolean providerInsert(String data, int isInstantEvent, long maxCacheSize) {
        synchronized (StoreHelper.class) {
            try {
                File database = mContext.getDatabasePath("hn_db");
                if (database == null || !database.exists() || database.length() < maxCacheSize) {
                    ContentValues values = new ContentValues();
                    // The hash suffix lets parseData reject a row whose payload no longer matches
                    // what was written.
                    values.put("data", data + "\t" + data.hashCode());
                    values.put("created_at", System.currentTimeMillis());
                    values.put("is_instant_event", isInstantEvent);
                    Uri resultUri = getContentResolver().insert(mEventUri, values);
                    LogUtils.i(TAG, "providerInsert:: " + resultUri);
                    return resultUri != null;
                } else {
                    // Cache is full: drop the oldest non-instant events instead of inserting
                    String[] res = providerQuery(false, 100);
                    // Element 0 of the query result is the JSON array of row ids, and a null
                    // result means no matching rows.
                    if (res != null && res[0] != null) {
                        try {
                            JSONArray ids = new JSONArray(res[0]);
                            String[] deleteIds = new String[ids.length()];
                            for (int k = 0; k < ids.length(); k++) {
                                deleteIds[k] = ids.getString(k);
                            }
                            providerDelete(deleteIds);
                        } catch (Exception e) {
                            LogUtils.printStackTrace(e);
                        }
                    }

                    return false;
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                return false;
            }
        }
    }

    public void providerUpdate() {
        synchronized (StoreHelper.class) {
            ContentValues values = new ContentValues();
            values.put("data", "22222");
            int result_count = getContentResolver().update(mEventUri, values, null, null);
            LogUtils.i(TAG, "providerUpdate:: " + result_count);
        }
    }

    public int providerQueryCount(int isInstantEvent) {
        synchronized (StoreHelper.class) {
            Cursor cursor = null;
            try {
                String selection = null;
                String[] selectionArgs = null;
                // Any other value, such as -1, applies no filter and counts every event row.
                if (isInstantEvent == 0 || isInstantEvent == 1) {
                    selection = "is_instant_event=?";
                    selectionArgs = new String[]{String.valueOf(isInstantEvent)};
                }
                cursor = getContentResolver().query(mEventUri, null, selection,
                        selectionArgs,
                        null);
                if (cursor == null) {
                    return 0;
                }
                return cursor.getCount();
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    public String[] providerQuery(boolean isInstantEvent, int limitCount) {
        synchronized (StoreHelper.class) {
            Cursor cursor = null;
            String data = null;
            String ids = null;
            JSONArray dataIds = new JSONArray();
            try {
                String[] selectionArgs = new String[]{isInstantEvent ? "1" : "0"};
                String orderBy = "created_at ASC";
                // The limit rides on the sort order, so the provider gets "created_at ASC LIMIT
                // 100" for limitCount 100.
                String limit = orderBy + " LIMIT " + limitCount;
                cursor = getContentResolver().query(mEventUri, null, "is_instant_event=?", selectionArgs,
                        limit);
                if (cursor != null) {
                    String next;
                    StringBuilder jsonArray = new StringBuilder();
                    jsonArray.append('[');
                    while (cursor.moveToNext()) {
                        if (cursor.isLast()) {
                            next = "]";
                        } else {
                            next = ",";
                        }
                        // The id is collected even when the payload later fails its check, so
                        // corrupt rows are still returned for deletion.
                        dataIds.put(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
                        try {
                            String string = parseData(cursor.getString(cursor.getColumnIndexOrThrow("data")));
                            if (!TextUtils.isEmpty(string)) {
                                // Insert the send time before the closing brace of the event object
                                jsonArray.append(string, 0, string.length() - 1);
                                jsonArray.append(",\"send_time\":");
                                jsonArray.append(System.currentTimeMillis());
                                jsonArray.append('}');
                                jsonArray.append(next);
                            }
                        } catch (Exception e2) {
                            LogUtils.printStackTrace(e2);
                        }
                    }
                    // A last row that fails its checksum leaves a trailing comma or a lone '['.
                    int end = jsonArray.length() - 1;
                    // Two rows with the last one failing leave "[{...}," and the comma becomes
                    // ']'; a single failing row leaves "[" and gets "]" appended.
                    if (jsonArray.charAt(end) == ',') {
                        jsonArray.setCharAt(end, ']');
                    } else if (end == 0) {
                        jsonArray.append(']');
                    }
                    data = jsonArray.toString();
                    // If rows were read but all failed their check, ids is still set and data is
                    // "[]".
                    if (dataIds.length() > 0) {
                        ids = dataIds.toString();
                    }
                }
            } catch (SQLiteException e) {
                LogUtils.i(TAG, "Could not pull records out of database events. Waiting to send.", e);
                data = null;
                ids = null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // No rows, a null cursor or a SQLite error gives null rather than an empty batch.
            if (ids == null) {
                return null;
            }
            // Result layout is ids JSON, events JSON array, then the constant "1".
            return new String[]{
                    ids, data, "1"
            };
        }
    }

    public void providerDelete(String[] deleteIds) {
        synchronized (StoreHelper.class) {
            try {
                // An empty array deletes every event row; a null array throws and is only logged.
                if (deleteIds.length == 0) {
                    getContentResolver().delete(mEventUri, null, null);
                } else {
                    getContentResolver().delete(mEventUri, "_id in " + DataUtils.buildIds(deleteIds), null);
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    public ContentResolver getContentResolver() {
        return mContext.getContentResolver();
    }

    // Stored data is "<payload>\t<payload.hashCode()>"; returns the payload only if the hash matches
    String parseData(String data) {
        try {
            if (TextUtils.isEmpty(data)) {
                return "";
            }
            int endPos = data.lastIndexOf("\t");
            if (endPos > -1) {
                String validStr = data.substring(endPos);
                validStr = validStr.replaceFirst("\t", "");
                String originData = data.substring(0, endPos);
                if (TextUtils.isEmpty(originData) || TextUtils.isEmpty(validStr) || !validStr.equals(String.valueOf(originData.hashCode()))) {
                    return "";
                }

                return originData;
            }
            return data;

        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return data;
    }


    public <T> void putKv(String key, T value) {
        // The key is passed as a URI query parameter and also used as the column name in the
        // values.
        Uri uri = Uri.parse("content://" + mContext.getPackageName() + ".EventContentProvider/app_kv_data?key=" + key);
        ContentValues contentValues = new ContentValues();
        if (value instanceof String) {
            contentValues.put(key, (String) value);
        } else if (value instanceof Boolean) {
            contentValues.put(key, (Boolean) value);
        } else if (value instanceof Float) {
            contentValues.put(key, (Float) value);
        } else if (value instanceof Double) {
            contentValues.put(key, (Double) value);
        } else if (value instanceof Integer) {
            contentValues.put(key, (Integer) value);
        } else if (value instanceof Long) {
            contentValues.put(key, (Long) value);
        } else {
            // Values of any other type, including null, are silently not stored.
            return;
        }
        getContentResolver().insert(uri, contentValues);
    }

    public <T> T getKv(String key, T defaultValue) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.parse("content://" + mContext.getPackageName() + ".EventContentProvider/app_kv_data?key=" + key);
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToNext();
                // Only column 0 of the first row is read, and the text is converted according to
                // the runtime type of defaultValue.
                String string = cursor.getString(0);
                if (TextUtils.isEmpty(string)) {
                    return defaultValue;
                }
                if (defaultValue instanceof String) {
                    return (T) string;
                } else if (defaultValue instanceof Boolean) {
                    // Any text other than "true" (ignoring case) yields false rather than falling
                    // back to the default.
                    return (T) new Boolean(string);
                } else if (defaultValue instanceof Float) {
                    return (T) new Float(string);
                } else if (defaultValue instanceof Double) {
                    return (T) new Double(string);
                } else if (defaultValue instanceof Integer) {
                    // Text that does not parse as the target number throws, is caught, and the
                    // default is returned.
                    return (T) new Integer(string);
                } else if (defaultValue instanceof Long) {
                    return (T) new Long(string);
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Also reached when defaultValue is null or of an unlisted type, so those calls always get
        // the default back.
        return defaultValue;
    }

    public void removeKv(String key) {
        Uri uri = Uri.parse("content://" + mContext.getPackageName() + ".EventContentProvider/app_kv_data?key=" + key);
        getContentResolver().delete(uri, null, null);
    }

}
