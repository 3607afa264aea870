package com.zennotec.analytics.common.listener;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

/**
 * What lib_net needs for one upload, and where it reports the outcome.
 */
public interface OnSendDataListener {
    SSLSocketFactory getSslSocketFactory();

    String getServerUrl();

    HashMap<String, String> getMap();

    void onSuccess();

    void onError(int httpCode, String errorMessage);
}
