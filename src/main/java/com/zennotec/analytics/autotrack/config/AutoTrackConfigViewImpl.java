/*
 * Records per-view auto-tracking settings as tags on Android views, each under its own resource
 * id, so other code can later read a view's id, owning activity, fragment name, ignore flag or
 * extra properties from the view itself. Dialogs are handled by tagging their window's decor view.
 * For an AlertDialog passed as Object, the class is looked up by name at runtime, trying the
 * support-library class before the AndroidX one. Separately, the class keeps a de-duplicated list
 * of view classes to ignore and returns that live list rather than a copy.
 */
package com.zennotec.analytics.autotrack.config;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.core.config.IAutoTrackConfigView;
import com.zennotec.analytics.sdk.R;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AutoTrackConfigViewImpl implements IAutoTrackConfigView {

    /**
     * Stores Class objects compared by equality, so each type appears at most once, and the order
     * of addition is kept.
     */
    protected List<Class<?>> mIgnoredViewTypeList = new ArrayList<>();

    @Override
    public void setViewId(View view, String viewId) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> setViewId to View, id:" + viewId);
        if (view != null && !TextUtils.isEmpty(viewId)) {
            // A null or empty id is dropped silently, leaving any earlier id tag in place.
            view.setTag(R.id.hina_cloud_tag_view_id, viewId);
        }
    }

    @Override
    public void setViewId(Dialog dialog, String viewId) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> setViewId to Dialog, id:" + viewId);
        try {
            if (dialog != null && !TextUtils.isEmpty(viewId) && dialog.getWindow() != null) {
                // The tag goes on the decor view, the root of the dialog's window, not on the
                // Dialog object itself.
                dialog.getWindow().getDecorView().setTag(R.id.hina_cloud_tag_view_id, viewId);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void setViewId(Object alertDialog, String viewId) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> setViewId to Object, id:" + viewId);
        if (alertDialog != null) {
            //AlertDialog类型
            Class<?> v7AlertDialogClass = null;
            Class<?> androidxAlertDialogClass = null;
            try {
                // Class.forName throws when the library is not on the classpath. The exception is
                // swallowed and the variable stays null.
                v7AlertDialogClass = Class.forName("android.support.v7.app.AlertDialog");
            } catch (Exception e) {

            }
            try {
                androidxAlertDialogClass = Class.forName("androidx.appcompat.app.AlertDialog");
            } catch (Exception e) {

            }

            // The support-library class is chosen when both load. If neither loads,
            // alertDialogClass stays null and nothing is tagged.
            Class<?> alertDialogClass = v7AlertDialogClass;
            if (alertDialogClass == null) {
                alertDialogClass = androidxAlertDialogClass;
            }

            try {
                if (alertDialogClass != null && alertDialogClass.isInstance(alertDialog)
                        && !TextUtils.isEmpty(viewId)
                ) {
                    // Window is fetched reflectively since the dialog class is only known at runtime
                    Method getWindow = alertDialog.getClass().getMethod("getWindow");
                    Window window = (Window) getWindow.invoke(alertDialog);
                    // If getWindow returns null, the method ends without tagging.
                    if (window != null) {
                        window.getDecorView().setTag(R.id.hina_cloud_tag_view_id, viewId);
                    }
                }
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    @Override
    public void setViewActivity(View view, Activity activity) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> setViewActivity");
        if (view != null && activity != null) {
            try {
                view.setTag(R.id.hina_cloud_tag_view_activity, activity);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        }
    }

    @Override
    public void setViewFragmentName(View view, String fragmentName) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> setViewFragmentName");
        try {
            if (view != null && !TextUtils.isEmpty(fragmentName)) {
                view.setTag(R.id.hina_cloud_tag_view_fragment_name2, fragmentName);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void ignoreView(View view) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> ignoreView");
        if (view != null) {
            // The string "1" marks a view as ignored. The two-argument overload writes "0" to
            // clear the flag, replacing the tag rather than removing it.
            view.setTag(R.id.hina_cloud_tag_view_ignored, "1");
        }
    }

    @Override
    public void ignoreView(View view, boolean ignore) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> ignoreView with ignore = " + ignore);
        if (view != null) {
            view.setTag(R.id.hina_cloud_tag_view_ignored, ignore ? "1" : "0");
        }
    }

    @Override
    public void setViewProperties(View view, JSONObject properties) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> setViewProperties");
        if (view == null || properties == null) {
            return;
        }
        // The JSONObject is stored by reference, so later changes the caller makes to it are seen
        // wherever the tag is read.
        view.setTag(R.id.hina_cloud_tag_view_properties, properties);
    }

    @Override
    public List<Class<?>> getIgnoredViewTypeList() {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> getIgnoredViewTypeList");
        if (mIgnoredViewTypeList == null) {
            mIgnoredViewTypeList = new ArrayList<>();
        }
        // Returns the field itself, so additions or removals made by callers change the list that
        // ignoreViewType checks against.
        return mIgnoredViewTypeList;
    }

    @Override
    public void ignoreViewType(Class<?> viewType) {
        LogUtils.i("AutoTrackConfigServer", "===== exce method --> ignoreViewType");
        if (viewType != null) {
            if (mIgnoredViewTypeList == null) {
                mIgnoredViewTypeList = new ArrayList<>();
            }
            // contains relies on Class equality. For example, ignoring Button twice leaves one
            // entry, while a subclass of Button gets its own separate entry.
            if (!mIgnoredViewTypeList.contains(viewType)) {
                mIgnoredViewTypeList.add(viewType);
            }
        }
    }
}
