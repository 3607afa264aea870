/*
 * Helpers that find the Activity behind a Dialog and reach into AlertDialog-style dialogs through
 * reflection. getActivity tries the dialog's context first and falls back to its owner activity.
 * getButton and getListView look up public methods by name on the dialog's runtime class, so any
 * dialog type that exposes them works. Failures are logged and return null.
 */
package com.zennotec.analytics.autotrack.utils;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.ListView;

import com.zennotec.analytics.common.utils.LogUtils;

import java.lang.reflect.Method;

public class DialogUtils {

    /**
     * getOwnerActivity is consulted only when the context lookup gives null, and the result can
     * still be null.
     */
    public static Activity getActivity(Dialog dialog) {
        Activity activity = ActivityUtils.getActivityOfView(dialog.getContext(), null);
        if (activity == null) {
            activity = dialog.getOwnerActivity();
        }
        return activity;
    }

    /**
     * Returns the AndroidX AlertDialog class if it is loadable, otherwise the support-library one,
     * otherwise null.
     */
    public static Class<?> getCurrentAlertDialogClass() {
        try {
            return Class.forName("androidx.appcompat.app.AlertDialog");
        } catch (Exception e) {
            // Ignored
        }
        try {
            return Class.forName("android.support.v7.app.AlertDialog");
        } catch (Exception e) {
            // Ignored
        }
        return null;
    }

    public static Button getButton(Dialog dialog, int buttonId) {
        try {
            // getMethod finds only public methods, inherited ones included. A dialog without
            // getButton(int) throws, which leads to a null result.
            Method method = dialog.getClass().getMethod("getButton", int.class);
            return (Button) method.invoke(dialog, buttonId);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return null;
    }

    public static ListView getListView(Dialog dialog) {
        try {
            Method method = dialog.getClass().getMethod("getListView");
            return (ListView) method.invoke(dialog);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return null;
    }
}
