package com.zennotec.analytics.core.factory;

import android.text.TextUtils;

import com.zennotec.analytics.HinaCloudSDK;
import com.zennotec.analytics.HinaConfig;
import com.zennotec.analytics.HinaContext;
import com.zennotec.analytics.ICommonProperties;
import com.zennotec.analytics.common.install.HinaLibManager;
import com.zennotec.analytics.common.utils.EventDataUtils;
import com.zennotec.analytics.common.utils.JsonUtils;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.core.task.HinaEventConsume;

import org.json.JSONObject;

/**
 * Builds an event, stores it through lib_store and flushes once flushPendSize events wait.
 */
public class HinaEventFactory {
    private static final String TAG = "HinaEventFactory";

    private HinaEventFactory() {
    }

    private static class Holder {
        private static final HinaEventFactory INSTANCE = new HinaEventFactory();
    }

    public static HinaEventFactory getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Track kinds ("track", "track_signup") carry the event name and merge preset, then common,
     * then the given properties; profile kinds ("user_set", ...) carry the given ones only.
     * Nothing is recorded while the SDK is disabled, nor a track event without a name.
     */
    public void newEvent(String eventName, String eventType, JSONObject properties) {
        try {
            HinaConfig config = HinaContext.getInstance().getHinaConfig();
            if (config == null || config.isDisableSDK()) {
                return;
            }
            boolean isTrack = eventType.startsWith("track");
            if (isTrack && TextUtils.isEmpty(eventName)) {
                LogUtils.i(TAG, "event name is empty, event dropped");
                return;
            }
            JSONObject eventProperties = new JSONObject();
            if (isTrack) {
                JsonUtils.mergeJsonObject(HinaContext.getInstance().getPresetProperties(), eventProperties);
                ICommonProperties commonProperties = HinaContext.getInstance().getCommonPropertiesCallBack();
                if (commonProperties != null) {
                    JsonUtils.mergeJsonObject(commonProperties.getCommonProperties(), eventProperties);
                }
            }
            JsonUtils.mergeJsonObject(properties, eventProperties);
            EventDataUtils.limitProperties(eventProperties);

            JSONObject event = new JSONObject();
            event.put("type", eventType);
            if (isTrack) {
                event.put("event", eventName);
            }
            event.put("time", System.currentTimeMillis());
            event.put("anonymous_id", HinaCloudSDK.getInstance().getDeviceUId());
            String userId = HinaCloudSDK.getInstance().getUserUId();
            if (!TextUtils.isEmpty(userId)) {
                event.put("account_id", userId);
            }
            event.put("properties", eventProperties);

            String data = event.toString();
            // A full store drops its oldest rows and answers false, as a failed insert does; the
            // event then goes in again.
            if (!HinaLibManager.getInstance().insertEventData(data, 0, config.getMaxCacheSize())) {
                HinaLibManager.getInstance().insertEventData(data, 0, config.getMaxCacheSize());
            }
            LogUtils.i(TAG, "event stored: " + data);
            if (HinaLibManager.getInstance().queryEventCount(0) >= config.getFlushPendSize()) {
                HinaEventConsume.getInstance().flush();
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }
}
