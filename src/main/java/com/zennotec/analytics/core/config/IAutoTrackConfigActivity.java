/*
 * Declares ignore and resume calls in pairs, each taking either one Activity class or a list of
 * them, plus two boolean queries that take a single class.
 */
package com.zennotec.analytics.core.config;

import java.util.List;

/**
 * Activity-level autotrack settings, reached through HinaLibManager.reflectInvokeClassMethod.
 */
public interface IAutoTrackConfigActivity {
    void ignoreAutoTrackActivities(List<Class<?>> activitiesList);

    void resumeAutoTrackActivities(List<Class<?>> activitiesList);

    void ignoreAutoTrackActivity(Class<?> activity);

    void resumeAutoTrackActivity(Class<?> activity);

    boolean isActivityAutoTrackAppViewScreenIgnored(Class<?> activity);

    boolean isActivityAutoTrackAppClickIgnored(Class<?> activity);
}
