/*
 * Tracks three things in a lazily created singleton: the foreground activity, the screen name of
 * the current top-level fragment, and the hash code of the root window's decor view. Activity
 * lifecycle callbacks update this shared state. Create and resume record the activity. Resume
 * stores the decor view hash, while create and pause reset it to -1 for non-child activities.
 * getCurrentRootWindowsHashCode rebuilds a missing hash from the remembered activity.
 */
package com.zennotec.analytics.autotrack.utils;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zennotec.analytics.common.utils.LogUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class ForegroundPageUtils {

    private static final String TAG = "ForegroundPageUtils";

    /**
     * Held weakly so the singleton does not keep a finished activity from being collected.
     * getForegroundActivity then returns null.
     */
    private WeakReference<Activity> mForeGroundActivityWeak = null;
    private String mCurrentFragmentName = null;
    /**
     * A value of -1 means no root window is currently known.
     */
    private int mCurrentRootWindowsHashCode = -1;

    private ForegroundPageUtils() {}

    public static ForegroundPageUtils getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialisation
     * makes that thread-safe.
     */
    private static class Holder {
        private static final ForegroundPageUtils INSTANCE = new ForegroundPageUtils();
    }

    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        try {
            setForegroundActivity(activity);
            // Only a non-child activity touches the hash. Child activities leave the parent's
            // value as it is.
            if (!activity.isChild()) {
                mCurrentRootWindowsHashCode = -1;
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void onActivityResumed(Activity activity) {
        setForegroundActivity(activity);
        View decorView = null;
        try {
            Window window = activity.getWindow();
            if (window != null) {
                decorView = window.getDecorView();
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        if (!activity.isChild() && decorView != null) {
            mCurrentRootWindowsHashCode = decorView.hashCode();
        }
    }

    public void onActivityPaused(Activity activity) {
        if (!activity.isChild()) {
            mCurrentRootWindowsHashCode = -1;
        }
    }

    public Activity getForegroundActivity() {
        return mForeGroundActivityWeak != null ? mForeGroundActivityWeak.get() : null;
    }

    private void setForegroundActivity(Activity activity) {
        mForeGroundActivityWeak = new WeakReference<>(activity);
    }

    public void setFragmentScreenName(Object fragment, String fragmentScreenName) {
        try {
            // Reflection accepts any fragment type with a public getParentFragment. An exception
            // is logged and leaves the stored name unchanged.
            Method method = fragment.getClass().getMethod("getParentFragment");
            final Object parentFragment = method.invoke(fragment);
            // Only top-level fragments set the name, so a nested fragment cannot overwrite its
            // host's screen name.
            if (parentFragment == null) {
                mCurrentFragmentName = fragmentScreenName;
                LogUtils.i(TAG, "setFragmentScreenName | " + fragmentScreenName + " is not nested fragment and set");
            } else {
                LogUtils.i(TAG, "setFragmentScreenName | " + fragmentScreenName + " is nested fragment and ignored");
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public String getFragmentScreenName() {
        return mCurrentFragmentName;
    }

    public int getCurrentRootWindowsHashCode() {
        // When no hash is recorded, for example after a pause, it is computed from the remembered
        // activity if that activity is still alive.
        if (mCurrentRootWindowsHashCode == -1
                && mForeGroundActivityWeak != null
                && mForeGroundActivityWeak.get() != null) {
            final Activity activity = mForeGroundActivityWeak.get();
            if (activity == null) {
                return mCurrentRootWindowsHashCode;
            }
            final Window window = activity.getWindow();
            // Only an active window is used. Otherwise the value stays -1, and the computation is
            // retried on the next call.
            if (window != null && window.isActive()) {
                mCurrentRootWindowsHashCode = window.getDecorView().hashCode();
            }
        }
        return mCurrentRootWindowsHashCode;
    }

}
