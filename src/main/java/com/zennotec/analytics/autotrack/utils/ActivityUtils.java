/*
 * Finds the Activity behind a view and reads an activity's title as a string.
 */
package com.zennotec.analytics.autotrack.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.zennotec.analytics.sdk.R;

public class ActivityUtils {

    /**
     * The Activity that context wraps; failing that, the one set on the view by setViewActivity.
     */
    public static Activity getActivityOfView(Context context, View view) {
        // Unwraps the ContextWrapper chain one base context at a time; a base that is not a
        // wrapper, or is null, ends the loop.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Only an Activity stored under that tag is accepted; any other tag value gives null.
        if (view != null && view.getTag(R.id.hina_cloud_tag_view_activity) instanceof Activity) {
            return (Activity) view.getTag(R.id.hina_cloud_tag_view_activity);
        }
        return null;
    }

    public static String getActivityTitle(Activity activity) {
        CharSequence title = activity.getTitle();
        // A null title stays null rather than becoming a string.
        return title == null ? null : title.toString();
    }
}
