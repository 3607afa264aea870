/*
 * Builds page details for autotracked events. getActivityPageInfo returns a JSON object with an
 * Activity's canonical class name and its title. getScreenUrl lets a page supply its own url
 * through IScreenAutoTracker.
 */
package com.zennotec.analytics.autotrack.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.zennotec.analytics.IScreenAutoTracker;
import com.zennotec.analytics.common.utils.LogUtils;

import org.json.JSONObject;

public class PageInfoUtils {

    /**
     * H_screen_name (the class name) and H_title of an Activity.
     */
    public static JSONObject getActivityPageInfo(Activity activity) {
        JSONObject properties = new JSONObject();
        try {
            // getCanonicalName is null for anonymous and local classes, and org.json's put with a
            // null value removes the key, so such an Activity gets no H_screen_name.
            properties.put("H_screen_name", activity.getClass().getCanonicalName());
            String title = ActivityUtils.getActivityTitle(activity);
            if (!TextUtils.isEmpty(title)) {
                properties.put("H_title", title);
            }
        } catch (Exception e) {
            // If any step fails, the method still returns the keys already put and never returns
            // null.
            LogUtils.printStackTrace(e);
        }
        return properties;
    }

    /**
     * The page's own url when it gives one (IScreenAutoTracker), else its class name.
     */
    public static String getScreenUrl(Object page) {
        if (page instanceof IScreenAutoTracker) {
            String url = ((IScreenAutoTracker) page).getScreenUrl();
            if (!TextUtils.isEmpty(url)) {
                return url;
            }
        }
        return page.getClass().getCanonicalName();
    }
}
