/*
 * Wraps android.util.Log behind two static switches that setEnableLog and setDisableSdk may flip
 * at any time. Every logging method checks both switches on each call.
 */
package com.zennotec.analytics.common.utils;

import android.util.Log;

/**
 * The SDK's log: silent unless enableLog is on, and silent while the SDK is disabled.
 */
public class LogUtils {
    private static boolean sEnableLog;
    private static boolean sDisableSdk;

    public static void setEnableLog(boolean enableLog) {
        sEnableLog = enableLog;
    }

    public static void setDisableSdk(boolean disableSdk) {
        sDisableSdk = disableSdk;
    }

    private static boolean isLogOn() {
        return sEnableLog && !sDisableSdk;
    }

    public static void i(String tag, String msg) {
        if (isLogOn()) {
            Log.i(tag, msg);
        }
    }

    public static void i(String tag, String msg, Throwable tr) {
        if (isLogOn()) {
            Log.i(tag, msg, tr);
        }
    }

    public static void printStackTrace(Throwable e) {
        if (isLogOn()) {
            // Stack traces are logged at error level under one fixed tag, whatever tag the caller
            // uses elsewhere.
            Log.e("HinaCloudSDK", Log.getStackTraceString(e));
        }
    }
}
