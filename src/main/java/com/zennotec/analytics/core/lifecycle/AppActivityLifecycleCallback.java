/*
 * Counts the activities between start and stop to tell when the app goes to the foreground or
 * background, and passes each change to the event timer manager. A start that takes the count from
 * 0 to 1 signals the foreground, and a stop that takes it from 1 to 0 signals the background.
 * Neither fires across a stop for a configuration change, because the recreated activity starts
 * again at once.
 */
package com.zennotec.analytics.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.core.timer.EventTimerManager;

public class AppActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts activities that have started but not yet stopped; it is only changed by the start and
     * stop callbacks.
     */
    private int mActivityCount = 0;
    /**
     * Set by a stop for a configuration change, such as a rotation: the activity is recreated at
     * once, so neither that stop nor the new start changes foreground and background.
     */
    private boolean mChangingConfigurations = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }


    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment tests the count from before this start, so only the first started
        // activity (0 to 1) fires. A start right after a configuration-change stop is skipped.
        if (mActivityCount++ == 0 && !mChangingConfigurations) {
            onForeground();
        }
        // Cleared on every start, so the flag only covers the one stop and start pair around a
        // recreation.
        mChangingConfigurations = false;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the decrement, so a rotation that stops the only activity (1 to 0) does not
        // report the background.
        mChangingConfigurations = activity.isChangingConfigurations();
        if (--mActivityCount == 0 && !mChangingConfigurations) {
            onBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 应用启动或进入前台
     */
    private void onForeground() {
        // Timer failures are logged here so they do not leave the lifecycle callback.
        try {
            EventTimerManager.getInstance().appBecomeActive();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * 应用退出或进入后台
     */
    private void onBackground() {
        try {
            EventTimerManager.getInstance().appEnterBackground();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

}
