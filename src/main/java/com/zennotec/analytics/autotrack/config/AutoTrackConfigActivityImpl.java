/*
 * Keeps a per-activity opt-out for automatic tracking by holding the hashCode of each ignored
 * Activity class in one set that every method shares. The ignore and resume methods add or remove
 * those hash codes, either one at a time or from a list, and skip null input. The two query
 * methods check that same set first, so a single ignore call silences both page-view and click
 * tracking for that class. Only when the class is absent from the set do they fall back to the
 * class's own annotation, and a resume call cannot undo that annotation.
 */
package com.zennotec.analytics.autotrack.config;

import com.zennotec.analytics.autotrack.annotation.AutoTrackAnnotationIgnoreAppClick;
import com.zennotec.analytics.autotrack.annotation.AutoTrackAnnotationIgnoreAppViewScreen;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.core.config.IAutoTrackConfigActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AutoTrackConfigActivityImpl implements IAutoTrackConfigActivity {

    /**
     * Holds Class.hashCode() values rather than Class objects. The field is protected and
     * non-final, so each mutating method re-creates it when it finds null.
     */
    protected Set<Integer> mAutoTrackIgnoredActivities = new HashSet<>();

    @Override
    public void ignoreAutoTrackActivities(List<Class<?>> activitiesList) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> ignoreAutoTrackActivities");
        // A null or empty list returns before the set is touched, so the set is not re-created in
        // that case either.
        if (activitiesList == null || activitiesList.isEmpty()) {
            return;
        }
        if (mAutoTrackIgnoredActivities == null) {
            //初始化
            mAutoTrackIgnoredActivities = new HashSet<>();
        }
        // Null entries are skipped. Adding a hash that is already present leaves the set
        // unchanged, so repeated ignores are harmless.
        for (Class<?> activity : activitiesList) {
            if (activity != null) {
                LogUtils.i("AutoTrackConfigServer", "===== params list: " + activity);
                int activityHashCode = activity.hashCode();
                mAutoTrackIgnoredActivities.add(activityHashCode);
            }
        }
    }

    @Override
    public void resumeAutoTrackActivities(List<Class<?>> activitiesList) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> resumeAutoTrackActivities");
        if (activitiesList == null || activitiesList.isEmpty()) {
            return;
        }
        if (mAutoTrackIgnoredActivities == null) {
            //初始化
            mAutoTrackIgnoredActivities = new HashSet<>();
        }
        try {
            for (Class<?> activity : activitiesList) {
                if (activity != null) {
                    int activityHashCode = activity.hashCode();
                    // Removing a hash that was never added does nothing. A class that is ignored
                    // only through its annotation stays ignored.
                    mAutoTrackIgnoredActivities.remove(activityHashCode);
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void ignoreAutoTrackActivity(Class<?> activity) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> ignoreAutoTrackActivity");
        if (activity == null) {
            return;
        }
        if (mAutoTrackIgnoredActivities == null) {
            //初始化
            mAutoTrackIgnoredActivities = new HashSet<>();
        }
        try {
            int activityHashCode = activity.hashCode();
            mAutoTrackIgnoredActivities.add(activityHashCode);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void resumeAutoTrackActivity(Class<?> activity) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> resumeAutoTrackActivity");
        if (activity == null) {
            return;
        }
        if (mAutoTrackIgnoredActivities == null) {
            //初始化
            mAutoTrackIgnoredActivities = new HashSet<>();
        }
        try {
            int activityHashCode = activity.hashCode();
            mAutoTrackIgnoredActivities.remove(activityHashCode);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public boolean isActivityAutoTrackAppViewScreenIgnored(Class<?> activity) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> isActivityAutoTrackAppViewScreenIgnored");
        if (activity == null) {
            return false;
        }
        // Set membership is checked first. For example, a class passed to ignoreAutoTrackActivity
        // returns true here even if it has no annotation.
        if (mAutoTrackIgnoredActivities != null && mAutoTrackIgnoredActivities.contains(activity.hashCode())) {
            return true;
        }
        // The annotation is read on every call. A null activity has already returned false above,
        // so null input is treated as tracked.
        return activity.getAnnotation(AutoTrackAnnotationIgnoreAppViewScreen.class) != null;
    }

    @Override
    public boolean isActivityAutoTrackAppClickIgnored(Class<?> activity) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> isActivityAutoTrackAppClickIgnored");
        if (activity == null) {
            return false;
        }
        if (mAutoTrackIgnoredActivities != null && mAutoTrackIgnoredActivities.contains(activity.hashCode())) {
            return true;
        }
        return activity.getAnnotation(AutoTrackAnnotationIgnoreAppClick.class) != null;
    }
}
