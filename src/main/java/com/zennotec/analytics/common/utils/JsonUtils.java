package com.zennotec.analytics.common.utils;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    /**
     * A shallow copy; null gives an empty object.
     */
    public static JSONObject cloneJsonObject(JSONObject source) {
        JSONObject copy = new JSONObject();
        mergeJsonObject(source, copy);
        return copy;
    }

    /**
     * Puts every key of source into dest, replacing dest's value for a shared key. A null source
     * changes nothing.
     */
    public static void mergeJsonObject(JSONObject source, JSONObject dest) {
        if (source == null) {
            return;
        }
        try {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                dest.put(key, source.opt(key));
            }
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Indents a JSON array for the log; other text comes back unchanged.
     */
    public static String formatJson(String json) {
        try {
            return new JSONArray(json).toString(2);
        } catch (Exception e) {
            return json;
        }
    }
}
