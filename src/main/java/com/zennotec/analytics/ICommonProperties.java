package com.zennotec.analytics;

import org.json.JSONObject;

/**
 * Supplies properties that are added to every tracked event; asked again for each event.
 */
public interface ICommonProperties {
    JSONObject getCommonProperties();
}
