package com.zennotec.analytics.autotrack;

import com.zennotec.analytics.core.factory.HinaEventFactory;
import com.zennotec.analytics.core.task.HinaEventTaskManager;

import org.json.JSONObject;

/**
 * Hands autotrack events to the event pipeline, off the calling (often main) thread.
 */
public class AutoTrackDataManager {

    public static void trackEvent(String eventName, JSONObject properties) {
        HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent(eventName, "track", properties));
    }
}
