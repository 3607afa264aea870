/*
 * Wires auto-tracking into the app. init fills a map of config objects keyed by the interface each
 * implements, creates the helper, and registers this class and the page-leave callbacks with the
 * Application. Android then drives the lifecycle methods, which update ForegroundPageUtils and
 * pass starts, resumes and stops to AutoTrackHelper; page views are skipped for activities the
 * activity config reports as ignored. invokeModuleFunction is a string-keyed entry point that
 * dispatches on the method name and returns null for void or failed calls. init must run before
 * any callback or call, since the helper starts out null.
 */
package com.zennotec.analytics.autotrack;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;

import com.zennotec.analytics.autotrack.activity.PageLeaveActivityLifecycleCallbacks;
import com.zennotec.analytics.autotrack.config.AutoTrackConfigActivityImpl;
import com.zennotec.analytics.autotrack.config.AutoTrackConfigViewImpl;
import com.zennotec.analytics.autotrack.utils.ForegroundPageUtils;
import com.zennotec.analytics.autotrack.utils.ReferrerDataUtils;
import com.zennotec.analytics.common.GlobalApplication;
import com.zennotec.analytics.common.install.HinaLibManager;
import com.zennotec.analytics.common.install.IHinaLib;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.core.config.IAutoTrackConfigActivity;
import com.zennotec.analytics.core.config.IAutoTrackConfigView;
import com.zennotec.analytics.core.exception.HinaExceptionHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * lib_auto_track: follows the app's activities for app start/end, page views and page leaves,
 * and serves track_view_screen, track_view_click, auto_track_config and get_referrer_title.
 */
public class AutoTrackLib implements IHinaLib, Application.ActivityLifecycleCallbacks {
    /**
     * Keys are the config interfaces and values their implementations; invokeConfig finds a config
     * by the exact interface class passed in.
     */
    private final Map<Class<?>, Object> mConfigs = new HashMap<>();
    private AutoTrackHelper mAutoTrackHelper;

    @Override
    public void init() {
        mConfigs.put(IAutoTrackConfigView.class, new AutoTrackConfigViewImpl());
        mConfigs.put(IAutoTrackConfigActivity.class, new AutoTrackConfigActivityImpl());
        mAutoTrackHelper = new AutoTrackHelper();
        PageLeaveActivityLifecycleCallbacks pageLeave = new PageLeaveActivityLifecycleCallbacks();
        Application application = GlobalApplication.getInstance().getApplication();
        // Registered before the page-leave callbacks, so a page view sets the referrer first.
        application.registerActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(pageLeave);
        // The same page-leave object also receives uncaught exceptions through
        // HinaExceptionHandler.
        HinaExceptionHandler.addExceptionHandler(pageLeave);
    }

    @Override
    public <T> T invokeModuleFunction(String method, Object... args) {
        try {
            switch (method) {
                case "track_view_screen":
                    // Two arguments mean a url and its properties; any other count passes only the
                    // first argument on to the helper.
                    if (args.length == 2) {
                        AutoTrackAppViewScreen.trackViewScreen((String) args[0], (JSONObject) args[1]);
                    } else {
                        mAutoTrackHelper.trackViewScreen(args[0]);
                    }
                    break;
                case "track_view_click":
                    mAutoTrackHelper.trackViewClick((View) args[0], (JSONObject) args[1]);
                    break;
                case "auto_track_config":
                    // The argument array and the type array may be omitted and default to empty,
                    // so a method with no arguments needs only the class and the name.
                    return (T) invokeConfig((Class<?>) args[0], (String) args[1],
                            args.length > 2 ? (Object[]) args[2] : new Object[0],
                            args.length > 3 ? (Class<?>[]) args[3] : new Class[0]);
                case "get_referrer_title":
                    return (T) ReferrerDataUtils.getReferrerTitle();
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return null;
    }

    /**
     * Calls the named method of the config that implements configClass, e.g.
     * (IAutoTrackConfigView.class, "ignoreView", [view], [View.class]).
     */
    private Object invokeConfig(Class<?> configClass, String methodName, Object[] args, Class<?>[] types) throws Exception {
        Object config = mConfigs.get(configClass);
        if (config == null) {
            return null;
        }
        // getMethod needs the exact parameter types and searches the interface's public methods; a
        // mismatch throws NoSuchMethodException, which invokeModuleFunction logs.
        return configClass.getMethod(methodName, types).invoke(config, args);
    }

    private boolean isPageViewIgnored(Activity activity) {
        Boolean ignored = HinaLibManager.getInstance().reflectInvokeClassMethod(IAutoTrackConfigActivity.class,
                "isActivityAutoTrackAppViewScreenIgnored", new Object[]{activity.getClass()}, new Class[]{Class.class});
        // Boolean.TRUE.equals counts a null answer as not ignored.
        return Boolean.TRUE.equals(ignored);
    }

    @Override
    public String getLibName() {
        return "lib_auto_track";
    }

    @Override
    public String getLibDesc() {
        return "tracks app start/end, page views, page leaves and clicks";
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        ForegroundPageUtils.getInstance().onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mAutoTrackHelper.trackAppStart(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Foreground tracking is updated first, then the helper, then the page view.
        ForegroundPageUtils.getInstance().onActivityResumed(activity);
        mAutoTrackHelper.trackAppResume(activity);
        if (!isPageViewIgnored(activity)) {
            mAutoTrackHelper.trackViewScreen(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Pausing only updates the foreground page; the app-end check waits for onActivityStopped.
        ForegroundPageUtils.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mAutoTrackHelper.trackAppEnd(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
