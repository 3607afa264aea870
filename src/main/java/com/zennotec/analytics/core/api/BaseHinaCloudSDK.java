/*
 * Defines the SDK's public surface as abstract methods grouped by job. They cover tracking events
 * and timed events, setting and clearing user profile properties, and managing device, user and
 * push ids. Others handle manual page-view and click tracking, upload settings, flushing, and
 * switching the SDK on or off. Only isAutoTrackEventTypeIgnored has a body: it reads the autotrack
 * bitmask from HinaContext's config, so it answers the same for every subclass.
 */
package com.zennotec.analytics.core.api;

import android.app.Activity;
import android.view.View;

import com.zennotec.analytics.HinaConfig;
import com.zennotec.analytics.HinaContext;
import com.zennotec.analytics.ICommonProperties;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * The public API of the SDK. HinaCloudSDK does the work; HinaCloudSDKEmptyImpl stands in before
 * init.
 */
public abstract class BaseHinaCloudSDK {

    /**
     * True when the autotrack policy has the given bit (1, 2, 4 or 8) off, or before init.
     */
    public boolean isAutoTrackEventTypeIgnored(int autoTrackEventType) {
        HinaConfig config = HinaContext.getInstance().getHinaConfig();
        // A bitwise test: with a policy of 5 (bits 1 and 4), asking about 4 gives 5 & 4 = 4, so
        // not ignored, and asking about 2 gives 0, so ignored. A combined value such as 3 counts
        // as ignored only when both of its bits are off.
        return config == null || (config.getAutoTrackEventType() & autoTrackEventType) == 0;
    }

    public abstract void track(String eventName);

    public abstract void track(String eventName, JSONObject properties);

    public abstract void track(String eventName, String eventType, JSONObject properties);

    public abstract void trackTimerStart(String eventName);

    public abstract void trackTimerResume(String eventName);

    public abstract void trackTimerPause(String eventName);

    public abstract void trackTimerEnd(String eventName, JSONObject properties);

    public abstract void clearTrackTimer();

    public abstract void userSet(String propertyName, Object propertyValue);

    public abstract void userSet(JSONObject properties);

    public abstract void userSetOnce(String profilePropertyName, Object profilePropertyValue);

    public abstract void userSetOnce(JSONObject properties);

    public abstract void userAdd(String profilePropertyName, Number profilePropertyValue);

    public abstract void userAdd(Map<String, ? extends Number> properties);

    public abstract void userAdd(JSONObject properties);

    public abstract void userAppend(String propertyName, String propertyValue);

    public abstract void userAppend(JSONObject properties);

    public abstract void userAppend(String profilePropertyName, Set<String> profilePropertyValues);

    public abstract void userUnset(String profilePropertyName);

    public abstract void userDelete();

    public abstract void flush();

    public abstract void clear();

    public abstract void registerCommonProperties(ICommonProperties iCommonProperties);

    public abstract JSONObject getPresetProperties();

    public abstract String getDeviceUId();

    public abstract void setDeviceUId(String deviceUId);

    public abstract void setUserUId(String userId);

    public abstract void setUserUId(String userId, JSONObject properties);

    public abstract String getUserUId();

    public abstract void cleanUserUId();

    public abstract void setPushUId(String type, String pushId);

    public abstract void unsetPushUId(String type);

    public abstract void trackViewScreen(Activity activity);

    public abstract void trackViewScreen(Object object);

    public abstract void trackViewAppClick(View view);

    public abstract void trackViewAppClick(View view, JSONObject properties);

    public abstract void setServerUrl(String serverUrl);

    public abstract void setFlushPendSize(int flushPendSize);

    public abstract void setFlushInterval(int flushInterval);

    public abstract void setFlushNetworkPolicy(int networkType);

    public abstract boolean isFirstDay(long currentTime);

    public abstract void setFirstDay();

    public abstract void enableSDK();

    public abstract void disableSDK();
}
