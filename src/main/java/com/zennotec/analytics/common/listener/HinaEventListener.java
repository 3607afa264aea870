package com.zennotec.analytics.common.listener;

/**
 * Told when the app sets a new device or user id.
 */
public interface HinaEventListener {
    void setDeviceUId();

    void setUserUId();
}
