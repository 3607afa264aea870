/*
 * Builds and sends the H_AppViewScreen event for a screen. One entry point takes a URL plus caller
 * properties. The other takes an Activity or a fragment object and fills H_url, H_screen_name and
 * H_title from the page, with IScreenAutoTracker custom properties winning for name and title.
 * Both return early when the config is missing or screen auto-tracking is off, then hand off to
 * trackViewScreenEvent. That method records the current URL and title in ReferrerDataUtils,
 * attaches the referrer values it gets back, and passes the result to AutoTrackDataManager.
 * Exceptions are logged and swallowed at each level.
 */
package com.zennotec.analytics.autotrack;

import android.app.Activity;
import android.text.TextUtils;

import com.zennotec.analytics.HinaContext;
import com.zennotec.analytics.IScreenAutoTracker;
import com.zennotec.analytics.autotrack.utils.ActivityUtils;
import com.zennotec.analytics.autotrack.utils.PageInfoUtils;
import com.zennotec.analytics.autotrack.utils.ReferrerDataUtils;
import com.zennotec.analytics.common.utils.JsonUtils;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.common.utils.TimeUtils;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class AutoTrackAppViewScreen {

    public static void trackViewScreen(String url, JSONObject properties) {
        try {
            // Nothing is tracked when url and properties are both absent; either one alone is
            // enough to send the event.
            if (HinaContext.getInstance().getHinaConfig() == null ||
                    !HinaContext.getInstance().getHinaConfig().isAutoTrackAppScreen() ||
                    (TextUtils.isEmpty(url) && properties == null)) {
                return;
            }
            JSONObject trackProperties = new JSONObject();
            if (properties != null) {
                // The event is assembled on a new JSONObject that the caller's properties are
                // merged into, so the H_url added below lands on trackProperties.
                JsonUtils.mergeJsonObject(properties, trackProperties);
            }

            // A caller-supplied H_url wins and url is only a fallback, e.g. properties {H_url:"a"}
            // with url "b" keeps "a".
            if (!trackProperties.has("H_url") && !TextUtils.isEmpty(url)) {
                trackProperties.put("H_url", url);
            }
            trackViewScreenEvent(trackProperties);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Takes Object because fragments of the Fragment classes recognised by isFragment arrive here
     * as well as Activities.
     */
    public static void trackViewScreen(Object activity) {
        try {
            if (activity == null) {
                return;
            }
            if (HinaContext.getInstance().getHinaConfig() == null || !HinaContext.getInstance().getHinaConfig().isAutoTrackAppScreen()) {
                return;
            }
            JSONObject properties = new JSONObject();
            // Pages implementing IScreenAutoTracker contribute their own properties first, so any
            // H_screen_name or H_title they supply survives the has() checks below.
            if (activity instanceof IScreenAutoTracker) {
                IScreenAutoTracker screenAutoTracker = (IScreenAutoTracker) activity;
                JSONObject otherProperties = screenAutoTracker.getPageCustomProperties();
                JsonUtils.mergeJsonObject(otherProperties, properties);
            }

            String screenUrl = PageInfoUtils.getScreenUrl(activity);
            if (!TextUtils.isEmpty(screenUrl)) {
                // Unlike name and title, a non-empty page URL replaces any H_url coming from the
                // custom properties.
                properties.put("H_url", screenUrl);
            }

            if (!properties.has("H_screen_name")) {
                String screenName = getScreenName(activity);
                if (!TextUtils.isEmpty(screenName)) {
                    properties.put("H_screen_name", screenName);
                }
            }
            if (!properties.has("H_title")) {
                String title = getScreenTitle(activity);
                if (!TextUtils.isEmpty(title)) {
                    properties.put("H_title", title);
                }
            }
            trackViewScreenEvent(properties);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }


    private static void trackViewScreenEvent(JSONObject properties) {
        try {
            // The current URL and title are recorded before the referrer values are read back, and
            // a page without H_url or H_title stores null for that slot.
            if (properties.has("H_url")) {
                ReferrerDataUtils.setCurrentScreenUrl(properties.optString("H_url"));
            } else {
                ReferrerDataUtils.setCurrentScreenUrl(null);
            }
            String referrer = ReferrerDataUtils.getReferrerUrl();
            // H_referrer and H_referrer_title are added only when ReferrerDataUtils returns a
            // non-null value.
            if (referrer != null) {
                properties.put("H_referrer", referrer);
            }

            if (properties.has("H_title")) {
                ReferrerDataUtils.setCurrentScreenTitle(properties.getString("H_title"));
            } else {
                ReferrerDataUtils.setCurrentScreenTitle(null);
            }
            String referrerTitle = ReferrerDataUtils.getReferrerTitle();
            if (referrerTitle != null) {
                properties.put("H_referrer_title", referrerTitle);
            }
            AutoTrackDataManager.trackEvent("H_AppViewScreen", properties);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    private static String getScreenName(Object activity) {
        // Fragments are prefixed with their host, e.g. HomeFragment inside MainActivity gives
        // "com.example.MainActivity|com.example.HomeFragment". An Activity, or a fragment with no
        // host activity, keeps just its own canonical name.
        String activityName = activity.getClass().getCanonicalName();
        if (isFragment(activity)) {
            Activity fatherActivity = getActivity(activity);
            if (fatherActivity != null) {
                activityName = String.format(TimeUtils.SDK_LOCALE,
                        "%s|%s", fatherActivity.getClass().getCanonicalName(), activityName);
            }
        }
        return activityName;
    }

    private static String getScreenTitle(Object activity) {
        // For a fragment the title comes from its host activity; an object that is neither yields
        // no title.
        Activity hostActivity = getActivity(activity);
        if (hostActivity != null) {
            return ActivityUtils.getActivityTitle(hostActivity);
        }
        return null;
    }

    private static Activity getActivity(Object object) {
        if (object instanceof Activity) {
            return (Activity) object;
        }
        if (isFragment(object)) {
            try {
                // getActivity is looked up by reflection because the fragment may be any of the
                // three classes checked in isFragment; any failure yields null.
                Method method = object.getClass().getMethod("getActivity");
                return (Activity) method.invoke(object);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static boolean isFragment(Object object) {
        try {
            Class<?> supportFragmentClass = null;
            Class<?> appFragmentClass = null;
            Class<?> androidxFragment = null;
            // Each Fragment class is loaded by name on its own, so one missing from the app's
            // classpath is skipped and the others are still checked.
            try {
                supportFragmentClass = Class.forName("android.support.v4.app.Fragment");
            } catch (Exception exception) {
                //ignored
            }

            try {
                appFragmentClass = Class.forName("android.app.Fragment");
            } catch (Exception exception) {
                //ignored
            }

            try {
                androidxFragment = Class.forName("androidx.fragment.app.Fragment");
            } catch (Exception exception) {
                //ignored
            }
            return (supportFragmentClass != null && supportFragmentClass.isInstance(object))
                    || (appFragmentClass != null && appFragmentClass.isInstance(object))
                    || (androidxFragment != null && androidxFragment.isInstance(object));
        } catch (Exception e) {
            return false;
        }
    }
}
