/*
 * Reads the device's ANDROID_ID setting and filters out values that pick out no single device.
 * getIdentifier returns an empty string when the read throws, and isValidAndroidId rejects that
 * value too.
 */
package com.zennotec.analytics.common.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class AndroidIdUtils {
    /**
     * Ids that many devices share, so they tell no device apart.
     */
    private static final String[] INVALID_IDS = {"9774d56d682e549c", "0123456789abcdef", "0000000000000000"};

    public static String getIdentifier(Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return "";
        }
    }

    public static boolean isValidAndroidId(String androidId) {
        if (TextUtils.isEmpty(androidId)) {
            return false;
        }
        for (String invalid : INVALID_IDS) {
            // The comparison ignores case, so upper-case forms of the listed ids are rejected as
            // well.
            if (invalid.equalsIgnoreCase(androidId)) {
                return false;
            }
        }
        return true;
    }
}
