/*
 * Measures how long each Activity stays resumed and reports it as an H_AppPageLeave event.
 * onActivityResumed stores page info, URL, referrer and an elapsedRealtime start time in
 * mResumedActivities under the activity's hashCode. onActivityPaused looks up that entry, rebuilds
 * the page info, sends the event and drops the entry. As an ItemExceptionHandler it also flushes
 * every still-stored entry when an uncaught exception arrives. Pages whose exact class is in the
 * config's ignore-page-leave list are never stored, so they never produce the event.
 */
package com.zennotec.analytics.autotrack.activity;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zennotec.analytics.HinaCloudSDK;
import com.zennotec.analytics.HinaContext;
import com.zennotec.analytics.autotrack.utils.PageInfoUtils;
import com.zennotec.analytics.autotrack.utils.ReferrerDataUtils;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.common.utils.TimeUtils;
import com.zennotec.analytics.core.exception.ItemExceptionHandler;
import com.zennotec.analytics.core.factory.HinaEventFactory;
import com.zennotec.analytics.core.task.HinaEventTaskManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLeaveActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks, ItemExceptionHandler {

    /**
     * Key of the internal start timestamp inside each stored JSON; trackAppPageLeave removes it
     * before sending.
     */
    private final static String START_TIME = "hn_start_time";

    /**
     * Keyed by Activity.hashCode(); an entry exists only from a resume until the matching pause.
     */
    private final HashMap<Integer, JSONObject> mResumedActivities;

    public PageLeaveActivityLifecycleCallbacks() {
        mResumedActivities = new HashMap<>();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (!ignorePage(activity)) {
            trackActivityStart(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            int activityHashCode = activity.hashCode();
            // A page that was ignored on resume has no entry, so it is skipped here too.
            if (!mResumedActivities.containsKey(activityHashCode)) {
                return;
            }
            JSONObject startInfo = mResumedActivities.get(activityHashCode);
            String lastReferrerUrl = startInfo == null ? "" : startInfo.optString("H_referrer");
            long startTime = startInfo == null ? 0 : startInfo.optLong(START_TIME);
            // The event uses page info read at pause time; only the start time and referrer are
            // carried over from the resume entry.
            JSONObject info = PageInfoUtils.getActivityPageInfo(activity);
            info.put(START_TIME, startTime);
            info.put("H_url", PageInfoUtils.getScreenUrl(activity));
            if (!TextUtils.isEmpty(lastReferrerUrl)) {
                info.put("H_referrer", lastReferrerUrl);
            }
            trackAppPageLeave(info);
            mResumedActivities.remove(activityHashCode);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            // Entries are sent as stored at resume, including that URL. They are removed through
            // the iterator so the map can change while it is being walked.
            Iterator<Integer> iterator = mResumedActivities.keySet().iterator();
            while (iterator.hasNext()) {
                Integer key = iterator.next();
                JSONObject info = mResumedActivities.get(key);
                if (info == null) {
                    continue;
                }
                trackAppPageLeave(info);
                iterator.remove();
            }
        } catch (Exception exception) {
            LogUtils.printStackTrace(exception);
        }
    }

    private void trackActivityStart(Activity activity) {
        try {
            JSONObject properties = PageInfoUtils.getActivityPageInfo(activity);
            String url = PageInfoUtils.getScreenUrl(activity);
            properties.put("H_url", url);
            // Only when isAutoTrackEventTypeIgnored(8) is true does this class record the URL in
            // ReferrerDataUtils itself; otherwise the referrer read next is whatever is already
            // there.
            if(HinaCloudSDK.getInstance().isAutoTrackEventTypeIgnored(8)){
                ReferrerDataUtils.setCurrentScreenUrl(url);
            }
            String lastReferrerUrl = ReferrerDataUtils.getReferrerUrl();
            if (!properties.has("H_referrer") && !TextUtils.isEmpty(lastReferrerUrl)) {
                properties.put("H_referrer", lastReferrerUrl);
            }
            long startTime = SystemClock.elapsedRealtime();
            properties.put(START_TIME, startTime);
            mResumedActivities.put(activity.hashCode(), properties);
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
    }

    private void trackAppPageLeave(JSONObject properties) {
        try {
            long startTime = properties.optLong(START_TIME);
            properties.remove(START_TIME);
            // Stays below the cutoff are dropped, e.g. a TimeUtils.duration result of 0.03 sends
            // nothing.
            Float time = TimeUtils.duration(startTime, SystemClock.elapsedRealtime());
            if (time < 0.05) {
                return;
            }
            properties.put("event_duration", time);
            // The event is created in a task handed to HinaEventTaskManager rather than inline in
            // the lifecycle callback.
            HinaEventTaskManager.getInstance().runOnNewTask(new Runnable() {
                @Override
                public void run() {
                    HinaEventFactory.getInstance().newEvent("H_AppPageLeave", "track", properties);
                }
            });

        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    private boolean ignorePage(Object activity) {
        List<Class<?>> ignoredList = null;
        if (HinaContext.getInstance().getHinaConfig() != null) {
            ignoredList = HinaContext.getInstance().getHinaConfig().getIgnorePageLeave();
        }
        // Matching uses the exact runtime class, so a subclass of a listed Activity is still
        // tracked. A missing config or an empty list ignores nothing.
        return ignoredList != null && !ignoredList.isEmpty() && ignoredList.contains(activity.getClass());
    }
}
