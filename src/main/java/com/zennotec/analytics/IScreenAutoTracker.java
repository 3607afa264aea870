package com.zennotec.analytics;

import org.json.JSONObject;

/**
 * Implemented by an Activity or fragment that names its own page in H_AppViewScreen.
 */
public interface IScreenAutoTracker {
    /**
     * An empty url falls back to the class name.
     */
    String getScreenUrl();

    JSONObject getPageCustomProperties();
}
