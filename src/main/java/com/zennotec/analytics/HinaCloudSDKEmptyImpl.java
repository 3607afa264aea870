package com.zennotec.analytics;

import android.app.Activity;
import android.view.View;

import com.zennotec.analytics.common.listener.HinaEventListener;
import com.zennotec.analytics.common.listener.JSListener;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Handed out by HinaCloudSDK.getInstance() until init succeeds: every call does nothing, and
 * getters give empty values.
 */
public class HinaCloudSDKEmptyImpl extends HinaCloudSDK {

    @Override
    public void setLimitLength(int limitLength) {
    }

    @Override
    public void enableLog(boolean enableLog) {
    }

    @Override
    public void track(String eventName) {
    }

    @Override
    public void track(String eventName, JSONObject properties) {
    }

    @Override
    public void track(String eventName, String eventType, JSONObject properties) {
    }

    @Override
    public void trackTimerStart(String eventName) {
    }

    @Override
    public void trackTimerResume(String eventName) {
    }

    @Override
    public void trackTimerPause(String eventName) {
    }

    @Override
    public void trackTimerEnd(String eventName, JSONObject properties) {
    }

    @Override
    public void clearTrackTimer() {
    }

    @Override
    public void userSet(String propertyName, Object propertyValue) {
    }

    @Override
    public void userSet(JSONObject properties) {
    }

    @Override
    public void userSetOnce(String profilePropertyName, Object profilePropertyValue) {
    }

    @Override
    public void userSetOnce(JSONObject properties) {
    }

    @Override
    public void userAdd(String profilePropertyName, Number profilePropertyValue) {
    }

    @Override
    public void userAdd(Map<String, ? extends Number> properties) {
    }

    @Override
    public void userAdd(JSONObject properties) {
    }

    @Override
    public void userAppend(String propertyName, String propertyValue) {
    }

    @Override
    public void userAppend(JSONObject properties) {
    }

    @Override
    public void userAppend(String profilePropertyName, Set<String> profilePropertyValues) {
    }

    @Override
    public void userUnset(String profilePropertyName) {
    }

    @Override
    public void userDelete() {
    }

    /**
     * No events are held here, so there is nothing to upload.
     */
    @Override
    public void flush() {
    }

    @Override
    public void clear() {
    }

    /**
     * The callback is not passed on anywhere, so it has no effect on later events.
     */
    @Override
    public void registerCommonProperties(ICommonProperties iCommonProperties) {
    }

    @Override
    public JSONObject getPresetProperties() {
        // A fresh empty object on each call, so a caller that adds keys to it changes no one
        // else's copy.
        return new JSONObject();
    }

    @Override
    public String getDeviceUId() {
        // A non-null empty string, so callers can use the result without a null check.
        return "";
    }

    @Override
    public void setDeviceUId(String deviceUId) {
    }

    @Override
    public void setUserUId(String userId) {
    }

    @Override
    public void setUserUId(String userId, JSONObject properties) {
    }

    @Override
    public String getUserUId() {
        // Like getDeviceUId, the result is non-null and empty.
        return "";
    }

    @Override
    public void cleanUserUId() {
    }

    @Override
    public void setPushUId(String type, String pushId) {
    }

    @Override
    public void unsetPushUId(String type) {
    }

    @Override
    public void trackViewScreen(String url, JSONObject properties) {
    }

    @Override
    public void trackViewScreen(Activity activity) {
    }

    @Override
    public void trackViewScreen(Object object) {
    }

    @Override
    public void trackViewAppClick(View view) {
    }

    @Override
    public void trackViewAppClick(View view, JSONObject properties) {
    }

    /**
     * Upload settings given here go nowhere, and HinaConfig is not touched.
     */
    @Override
    public void setServerUrl(String serverUrl) {
    }

    @Override
    public void setFlushPendSize(int flushPendSize) {
    }

    @Override
    public void setFlushInterval(int flushInterval) {
    }

    @Override
    public void setFlushNetworkPolicy(int networkType) {
    }

    @Override
    public boolean isFirstDay(long currentTime) {
        // Every timestamp is answered false.
        return false;
    }

    @Override
    public void setFirstDay() {
    }

    /**
     * Neither this nor disableSDK touches HinaConfig's disable flag.
     */
    @Override
    public void enableSDK() {
    }

    @Override
    public void disableSDK() {
    }

    /**
     * JS listeners are not stored, so they receive nothing, and removing one is a no-op as well.
     */
    @Override
    public void addJSListener(JSListener jsListener) {
    }

    @Override
    public void removeJSListener(JSListener jsListener) {
    }

    /**
     * The listener is not added to HinaContext's list, so it is never called from there.
     */
    @Override
    public void addEventListener(HinaEventListener listener) {
    }

    @Override
    public void removeEventListener(HinaEventListener listener) {
    }
}
