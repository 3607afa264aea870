/*
 * Declares setters that tag a view with an id, Activity, fragment name or properties, and calls
 * that ignore single views or whole view types.
 */
package com.zennotec.analytics.core.config;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import java.util.List;

import org.json.JSONObject;

/**
 * View-level autotrack settings, reached through HinaLibManager.reflectInvokeClassMethod.
 */
public interface IAutoTrackConfigView {
    void setViewId(View view, String viewId);

    void setViewId(Dialog dialog, String viewId);

    /**
     * Java picks the View or Dialog overload when the argument's static type is one of those, so
     * only other objects, such as an alert dialog, reach this one.
     */
    void setViewId(Object alertDialog, String viewId);

    void setViewActivity(View view, Activity activity);

    void setViewFragmentName(View view, String fragmentName);

    void ignoreView(View view);

    void ignoreView(View view, boolean ignore);

    void setViewProperties(View view, JSONObject properties);

    List<Class<?>> getIgnoredViewTypeList();

    void ignoreViewType(Class<?> viewType);
}
