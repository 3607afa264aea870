package com.zennotec.analytics.autotrack;

import android.app.Activity;
import android.view.View;

import com.zennotec.analytics.autotrack.utils.ActivityUtils;

/**
 * A clicked view and the Activity it belongs to (null when none is found).
 */
public class ViewContext {
    public final View view;
    public final Activity activity;

    public ViewContext(View view) {
        this.view = view;
        this.activity = ActivityUtils.getActivityOfView(view.getContext(), view);
    }
}
