/*
 * Acts as the entry point the SDK calls for lifecycle and click auto-tracking. It owns one
 * AutoTrackAppStartAndEnd, initialised once in the constructor, and routes app start, end and
 * resume to it. Start and end are each gated by their own config switch, while resume is not. View
 * screens go to AutoTrackAppViewScreen, and clicks become H_AppClick events through AopUtils.
 */
package com.zennotec.analytics.autotrack;

import android.app.Activity;
import android.view.View;

import com.zennotec.analytics.HinaContext;
import com.zennotec.analytics.autotrack.utils.AopUtils;
import com.zennotec.analytics.common.utils.JsonUtils;
import com.zennotec.analytics.common.utils.LogUtils;

import org.json.JSONObject;

public class AutoTrackHelper {

    private final AutoTrackAppStartAndEnd mAutoTrackAppStartAndEnd;

    public AutoTrackHelper() {
        mAutoTrackAppStartAndEnd = new AutoTrackAppStartAndEnd();
        mAutoTrackAppStartAndEnd.init();
    }

    public void trackAppStart(Activity activity) {
        if (HinaContext.getInstance().getHinaConfig() == null ||
                !HinaContext.getInstance().getHinaConfig().isAutoTrackAppStart()) {
            return;
        }
        mAutoTrackAppStartAndEnd.appStartEvent(activity);
    }

    public void trackAppEnd(Activity activity) {
        if (HinaContext.getInstance().getHinaConfig() == null ||
                !HinaContext.getInstance().getHinaConfig().isAutoTrackAppEnd()) {
            return;
        }
        mAutoTrackAppStartAndEnd.appStopEvent(activity);
    }

    public void trackAppResume(Activity activity){
        mAutoTrackAppStartAndEnd.buildScreenProperties(activity);
    }

    public void trackViewScreen(Object activity) {
        AutoTrackAppViewScreen.trackViewScreen(activity);
    }

    public void trackViewClick(View view, JSONObject properties) {
        if (view == null) {
            return;
        }
        try {
            // Click info is injected into the object returned by JsonUtils.cloneJsonObject rather
            // than into the caller's object. A null result from injectClickInfo means no event is
            // sent.
            JSONObject cloneProperties = JsonUtils.cloneJsonObject(properties);

            ViewContext viewContext = new ViewContext(view);
            JSONObject result = AopUtils.injectClickInfo(viewContext, cloneProperties, true);
            if (result != null) {
                AutoTrackDataManager.trackEvent("H_AppClick", result);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }
}
