package com.zennotec.analytics.common.utils;

import android.app.Application;
import android.content.Context;

public class ProcessUtils {

    /**
     * The process the manifest gives the app, by default its package name.
     */
    public static String getMainProcessName(Context context) {
        return context == null ? null : context.getApplicationInfo().processName;
    }

    public static String getCurrentProcessName() {
        return Application.getProcessName();
    }
}
