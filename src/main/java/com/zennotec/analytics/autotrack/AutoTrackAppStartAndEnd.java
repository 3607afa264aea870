package com.zennotec.analytics.autotrack;

import android.app.Activity;
import android.os.SystemClock;

import com.zennotec.analytics.autotrack.utils.PageInfoUtils;
import com.zennotec.analytics.common.install.HinaLibManager;
import com.zennotec.analytics.common.utils.JsonUtils;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.common.utils.TimeUtils;

import org.json.JSONObject;

/**
 * Counts started activities in the kv key start_activity_count: the first start sends
 * H_AppStart and keeps its time in app_start_time, the stop that brings the count back to 0 sends
 * H_AppEnd with the time since. A stop for a configuration change, such as a rotation, and the
 * start of the recreated activity send neither.
 */
public class AutoTrackAppStartAndEnd {
    private static final String KEY_COUNT = "start_activity_count";
    private static final String KEY_START_TIME = "app_start_time";
    /**
     * The page last resumed, which H_AppEnd names.
     */
    private JSONObject mScreenProperties;
    private boolean mChangingConfigurations;

    public void init() {
        mScreenProperties = new JSONObject();
    }

    public void appStartEvent(Activity activity) {
        try {
            int count = HinaLibManager.getInstance().getKv(KEY_COUNT, 0);
            if (count == 0 && !mChangingConfigurations) {
                HinaLibManager.getInstance().putKv(KEY_START_TIME, SystemClock.elapsedRealtime());
                JSONObject properties = PageInfoUtils.getActivityPageInfo(activity);
                properties.put("H_url", PageInfoUtils.getScreenUrl(activity));
                AutoTrackDataManager.trackEvent("H_AppStart", properties);
            }
            HinaLibManager.getInstance().putKv(KEY_COUNT, count + 1);
            mChangingConfigurations = false;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void appStopEvent(Activity activity) {
        try {
            int count = HinaLibManager.getInstance().getKv(KEY_COUNT, 0) - 1;
            HinaLibManager.getInstance().putKv(KEY_COUNT, Math.max(count, 0));
            mChangingConfigurations = activity.isChangingConfigurations();
            if (count == 0 && !mChangingConfigurations) {
                long startTime = HinaLibManager.getInstance().getKv(KEY_START_TIME, 0L);
                JSONObject properties = JsonUtils.cloneJsonObject(mScreenProperties);
                properties.put("event_duration", TimeUtils.duration(startTime, SystemClock.elapsedRealtime()));
                AutoTrackDataManager.trackEvent("H_AppEnd", properties);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void buildScreenProperties(Activity activity) {
        try {
            JSONObject properties = PageInfoUtils.getActivityPageInfo(activity);
            properties.put("H_url", PageInfoUtils.getScreenUrl(activity));
            mScreenProperties = properties;
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }
}
