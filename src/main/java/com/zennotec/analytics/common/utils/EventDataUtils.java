/*
 * Caps the length of string property values before events are stored. The cap is process-wide
 * static state: 1024 unless setLimitLength changes it.
 */
package com.zennotec.analytics.common.utils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDataUtils {
    private static int sLimitLength = 1024;

    /**
     * String property values longer than this are cut to it.
     */
    public static void setLimitLength(int limitLength) {
        sLimitLength = limitLength;
    }

    public static void limitProperties(JSONObject properties) throws JSONException {
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = properties.opt(key);
            // Only direct String values are cut; numbers and nested objects or arrays pass
            // unchanged. With the cap at 1024, a 1500-character value keeps characters 0 to 1023.
            if (value instanceof String && ((String) value).length() > sLimitLength) {
                properties.put(key, ((String) value).substring(0, sLimitLength));
            }
        }
    }
}
