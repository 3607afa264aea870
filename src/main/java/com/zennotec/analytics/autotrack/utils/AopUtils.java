/*
 * Builds the H_AppClick properties for one clicked view. Three checks come first, and any of them
 * can end the method with null: the activity config's click-ignore answer for the view's activity,
 * the view's own ignore tag, and the view config's list of ignored types. Only after these are the
 * view's type, id, text, page info, tagged properties and the caller's properties gathered into
 * one new object.
 */
package com.zennotec.analytics.autotrack.utils;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zennotec.analytics.autotrack.ViewContext;
import com.zennotec.analytics.common.install.HinaLibManager;
import com.zennotec.analytics.common.utils.JsonUtils;
import com.zennotec.analytics.core.config.IAutoTrackConfigActivity;
import com.zennotec.analytics.core.config.IAutoTrackConfigView;
import com.zennotec.analytics.sdk.R;

import java.util.List;

import org.json.JSONObject;

public class AopUtils {

    /**
     * The H_AppClick properties of a view: its type, id, text and page, then its
     * setViewProperties, then the given ones. Null when no click is to be sent: an ignored view,
     * view type or activity. isFromUser marks a click the app reported itself, the only kind sent.
     */
    public static JSONObject injectClickInfo(ViewContext viewContext, JSONObject properties, boolean isFromUser) throws Exception {
        View view = viewContext.view;
        if (viewContext.activity != null) {
            Boolean ignored = HinaLibManager.getInstance().reflectInvokeClassMethod(IAutoTrackConfigActivity.class,
                    "isActivityAutoTrackAppClickIgnored", new Object[]{viewContext.activity.getClass()}, new Class[]{Class.class});
            // A null answer counts as not ignored.
            if (Boolean.TRUE.equals(ignored)) {
                return null;
            }
        }
        // Only the string "1" marks a view as ignored; any other tag value does not.
        if ("1".equals(view.getTag(R.id.hina_cloud_tag_view_ignored))) {
            return null;
        }
        List<Class<?>> ignoredTypes = HinaLibManager.getInstance().reflectInvokeClassMethod(IAutoTrackConfigView.class,
                "getIgnoredViewTypeList", null, null);
        if (ignoredTypes != null) {
            for (Class<?> type : ignoredTypes) {
                // isInstance matches subclasses too, so ignoring a type also ignores views that
                // extend it.
                if (type.isInstance(view)) {
                    return null;
                }
            }
        }

        JSONObject result = new JSONObject();
        result.put("H_element_type", view.getClass().getCanonicalName());
        // An id set through the tag wins over the view's resource id.
        Object viewId = view.getTag(R.id.hina_cloud_tag_view_id);
        if (viewId == null && view.getId() != View.NO_ID) {
            try {
                // Gives the entry name only, without package or type.
                viewId = view.getContext().getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                // an id that names no resource gives no H_element_id
            }
        }
        if (viewId != null) {
            result.put("H_element_id", viewId);
        }
        // Empty or absent text adds no H_element_content.
        if (view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            result.put("H_element_content", ((TextView) view).getText().toString());
        }
        if (viewContext.activity != null) {
            JsonUtils.mergeJsonObject(PageInfoUtils.getActivityPageInfo(viewContext.activity), result);
        }
        Object viewProperties = view.getTag(R.id.hina_cloud_tag_view_properties);
        if (viewProperties instanceof JSONObject) {
            JsonUtils.mergeJsonObject((JSONObject) viewProperties, result);
        }
        JsonUtils.mergeJsonObject(properties, result);
        return result;
    }
}
