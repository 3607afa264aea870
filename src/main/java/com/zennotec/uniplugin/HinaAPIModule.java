/*
 * Exposes the analytics SDK to uni-app script code through methods marked with UniJSMethod. init
 * turns an options object into a HinaConfig and passes it, with the context of the current uni-app
 * instance, to HinaCloudSDK.init. Every other method works through HinaCloudSDK.getInstance().
 * Each of those methods first checks that its required strings are non-empty, then converts any
 * fastjson object to an org.json object by serializing it and parsing the text again. Each method
 * catches every Exception and hands the message to ULog, which discards it. Failures therefore
 * return to the script with no error: void methods do nothing, getDeviceUId returns null, and
 * getPresetProperties returns whatever it copied before the failure.
 */
package com.zennotec.uniplugin;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.zennotec.analytics.HinaCloudSDK;
import com.zennotec.analytics.HinaConfig;
import com.zennotec.analytics.ICommonProperties;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HinaAPIModule extends UniModule {
    private final static String LOGTAG = "HinaAPIModule.UNI";

    /**
     * Unlike every other method here, this one is marked to run on the UI thread.
     */
    @UniJSMethod(uiThread = true)
    public void init(JSONObject options) {
        ULog.i(LOGTAG, "init method");
        // The SDK context comes from this instance at the HinaCloudSDK.init call, so without it
        // init is skipped rather than failing later.
        if (mUniSDKInstance == null) {
            return;
        }
        try {
            HinaConfig.Builder builder = new HinaConfig.Builder();
            // With null options, no builder setter is called, but the SDK is still built and
            // initialized with the builder's defaults.
            if (options != null) {
                String serverUrl = options.getString("serverUrl");
                if (!TextUtils.isEmpty(serverUrl)) {
                    builder.setServerUrl(serverUrl);
                }

                // getBooleanValue gives false for a missing key, so an option can only switch a
                // feature on. Sending false leaves the builder's own default in place.
                boolean enableLog = options.getBooleanValue("enableLog");
                if (enableLog) {
                    builder.enableLog(true);
                }

                // getIntValue gives 0 for a missing key, and the positive-only check treats
                // missing, 0 and negative values alike. For example, {"autoTrackTypePolicy": 0}
                // leaves the builder's default unchanged. The same rule applies to flushPendSize,
                // flushInterval and networkTypePolicy below.
                int autoTrackPolicy = options.getIntValue("autoTrackTypePolicy");
                if (autoTrackPolicy > 0) {
                    builder.setAutoTrackEventType(autoTrackPolicy);
                }

                boolean jsBridgeEnable = options.getBooleanValue("enableJSBridge");
                if (jsBridgeEnable) {
                    builder.enableJSBridge(true);
                }

                boolean enableTrackAppCrash = options.getBooleanValue("enableTrackAppCrash");
                if (enableTrackAppCrash) {
                    builder.enableTrackAppCrash();
                }

                int flushPendSize = options.getIntValue("flushPendSize");
                if (flushPendSize > 0) {
                    builder.setFlushPendSize(flushPendSize);
                }

                int flushInterval = options.getIntValue("flushInterval");
                if (flushInterval > 0) {
                    builder.setFlushInterval(flushInterval);
                }

                int networkTypePolicy = options.getIntValue("networkTypePolicy");
                if (networkTypePolicy > 0) {
                    builder.setNetworkTypePolicy(networkTypePolicy);
                }

                // The script key is maxCacheSizeForAndroid, but it is read as a long and passed to
                // setMaxCacheSize under the same positive-only rule.
                long maxCacheSizeForAndroid = options.getLongValue("maxCacheSizeForAndroid");
                if (maxCacheSizeForAndroid > 0) {
                    builder.setMaxCacheSize(maxCacheSizeForAndroid);
                }
            }
            // A failure in build or init is caught below, and the script gets no signal that the
            // SDK was not set up.
            HinaCloudSDK.init(mUniSDKInstance.getContext(), builder.build());
            ULog.i(LOGTAG, "init success");
        } catch (Exception e) {
            ULog.i(LOGTAG, "init method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void track(String eventName, JSONObject properties) {
        ULog.i(LOGTAG, "track method");
        try {
            // A null or empty event name drops the call silently; nothing is tracked and nothing
            // is logged.
            if (!TextUtils.isEmpty(eventName)) {
                ULog.i(LOGTAG, "track method, properties = " + properties);
                org.json.JSONObject propertiesJson = null;
                if (properties != null) {
                    // Read from the JSON text: the runtime's decimals are BigDecimal, which the
                    // org.json Map constructor would store as strings.
                    // Null properties are tracked as null rather than dropping the event.
                    propertiesJson = new org.json.JSONObject(properties.toJSONString());
                }
                ULog.i(LOGTAG, "track method, propertiesJson = " + propertiesJson);
                HinaCloudSDK.getInstance().track(eventName, propertiesJson);
            }
        } catch (Exception e) {
            ULog.i(LOGTAG, "track method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void trackTimerStart(String eventName) {
        ULog.i(LOGTAG, "trackTimerStart method");
        try {
            if (!TextUtils.isEmpty(eventName)) {
                HinaCloudSDK.getInstance().trackTimerStart(eventName);
            }
        } catch (Exception e) {
            ULog.i(LOGTAG, "trackTimerStart method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void trackTimerEnd(String eventName, JSONObject properties) {
        ULog.i(LOGTAG, "trackTimerEnd method");
        try {
            // As in track, a null properties object ends the timer with no properties.
            if (!TextUtils.isEmpty(eventName)) {
                // The conversion runs only after the name check, so an invalid name never pays for
                // the serialize-and-parse round trip.
                org.json.JSONObject propertiesJson = properties == null ? null
                        : new org.json.JSONObject(properties.toJSONString());
                HinaCloudSDK.getInstance().trackTimerEnd(eventName, propertiesJson);
            }
        } catch (Exception e) {
            ULog.i(LOGTAG, "trackTimerEnd method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject getPresetProperties() {
        ULog.i(LOGTAG, "getPresetProperties method");
        // The result is collected here outside the try, so the method still returns an object if
        // reading the SDK fails partway.
        Map<String, Object> map = new HashMap<>();
        try {
            org.json.JSONObject presetProperties = HinaCloudSDK.getInstance().getPresetProperties();
            Iterator<String> iterator = presetProperties.keys();
            while (iterator.hasNext()) {
                String next = iterator.next();
                // Values are stored exactly as opt returns them. Nested objects and arrays
                // therefore stay org.json types inside the returned fastjson object, and null
                // entries come back as whatever org.json holds for them.
                map.put(next, presetProperties.opt(next));
            }
        } catch (Exception e) {
            ULog.i(LOGTAG, "getPresetProperties method, exception = " + e.getMessage());
        }
        return new JSONObject(map);
    }

    @UniJSMethod(uiThread = false)
    public void registerCommonProperties(final JSONObject properties) {
        ULog.i(LOGTAG, "registerCommonProperties method");
        // A null argument registers nothing and leaves any earlier registration untouched.
        if (properties != null) {
            try {
                // The callback holds on to the fastjson object passed in. It serializes and parses
                // that object again on each call, so every call returns a new org.json object. If
                // the parse fails, the callback prints the stack trace and returns null.
                HinaCloudSDK.getInstance().registerCommonProperties(new ICommonProperties() {
                    @Override
                    public org.json.JSONObject getCommonProperties() {
                        try {
                            return new org.json.JSONObject(properties.toJSONString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return null;
                    }
                });
            } catch (Exception e) {
                ULog.i(LOGTAG, "registerCommonProperties method, exception = " + e.getMessage());
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void userSet(JSONObject properties) {
        ULog.i(LOGTAG, "userSet method");
        // Null properties skip the SDK call. Otherwise the object is converted the same way as in
        // track before it is forwarded.
        if (properties != null) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(properties.toJSONString());
                HinaCloudSDK.getInstance().userSet(jsonObject);
            } catch (Exception e) {
                ULog.i(LOGTAG, "userSet method, exception = " + e.getMessage());
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void userSetOnce(JSONObject properties) {
        ULog.i(LOGTAG, "userSetOnce method");
        // This follows the same null check and conversion as userSet; only the SDK method called
        // differs.
        if (properties != null) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(properties.toJSONString());
                HinaCloudSDK.getInstance().userSetOnce(jsonObject);
            } catch (Exception e) {
                ULog.i(LOGTAG, "userSetOnce method, exception = " + e.getMessage());
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void userAdd(JSONObject properties) {
        ULog.i(LOGTAG, "userAdd method");
        if (properties != null) {
            try {
                org.json.JSONObject jsonObject = new org.json.JSONObject(properties.toJSONString());
                // The whole object is converted before any SDK call, so it is applied all or
                // nothing.
                Iterator<String> iterator = jsonObject.keys();
                Map<String, Number> map = new HashMap<>();
                while (iterator.hasNext()) {
                    String next = iterator.next();
                    // Each value must be a Number. For {"age": 1, "name": "x"}, the cast of "x"
                    // throws ClassCastException. The exception is caught, so userAdd is never
                    // reached and even the age increment is not sent.
                    map.put(next, (Number) jsonObject.opt(next));
                }
                HinaCloudSDK.getInstance().userAdd(map);
            } catch (Exception e) {
                ULog.i(LOGTAG, "userAdd method, exception = " + e.getMessage());
            }
        }
    }

    @UniJSMethod(uiThread = false)
    public void userAppend(String key, List<String> value) {
        ULog.i(LOGTAG, "userAppend method");
        try {
            // The key must be non-empty and the list must have at least one element. An empty list
            // is ignored rather than forwarded.
            if (!TextUtils.isEmpty(key) && value != null && !value.isEmpty()) {
                // Copying the list into a HashSet removes duplicates and does not keep order. For
                // example, ["a", "a", "b"] is sent as the two-element set {a, b}.
                HinaCloudSDK.getInstance().userAppend(key, new HashSet<>(value));
            }
        } catch (Exception e) {
            ULog.i(LOGTAG, "userAppend method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void userUnset(String key) {
        ULog.i(LOGTAG, "userUnset method");
        try {
            // A null or empty key is ignored, so no property is unset.
            if (!TextUtils.isEmpty(key)) {
                HinaCloudSDK.getInstance().userUnset(key);
            }
        } catch (Exception e) {
            ULog.i(LOGTAG, "userUnset method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void userDelete() {
        ULog.i(LOGTAG, "userDelete method");
        try {
            // This takes no arguments and calls the SDK directly; no condition is checked first.
            HinaCloudSDK.getInstance().userDelete();
        } catch (Exception e) {
            ULog.i(LOGTAG, "userDelete method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void flush() {
        ULog.i(LOGTAG, "flush method");
        try {
            HinaCloudSDK.getInstance().flush();
        } catch (Exception e) {
            ULog.i(LOGTAG, "flush method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void clear() {
        ULog.i(LOGTAG, "clear method");
        try {
            HinaCloudSDK.getInstance().clear();
        } catch (Exception e) {
            ULog.i(LOGTAG, "clear method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void setUserUId(String userId) {
        ULog.i(LOGTAG, "setUserUId method");
        try {
            // An empty or null id is ignored rather than clearing the current one; cleanUserUId is
            // the method that clears it.
            if (!TextUtils.isEmpty(userId)) {
                HinaCloudSDK.getInstance().setUserUId(userId);
            }
        } catch (Exception e) {
            ULog.i(LOGTAG, "setUserUId method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void cleanUserUId() {
        ULog.i(LOGTAG, "cleanUserUId method");
        try {
            HinaCloudSDK.getInstance().cleanUserUId();
        } catch (Exception e) {
            ULog.i(LOGTAG, "cleanUserUId method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void setDeviceUId(String deviceId) {
        ULog.i(LOGTAG, "setDeviceUId method");
        try {
            if (!TextUtils.isEmpty(deviceId)) {
                HinaCloudSDK.getInstance().setDeviceUId(deviceId);
            }
        } catch (Exception e) {
            ULog.i(LOGTAG, "setDeviceUId method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public String getDeviceUId() {
        ULog.i(LOGTAG, "getDeviceUId method");
        try {
            // If the SDK call throws, execution falls through to the null return below, so null
            // can mean either a failure or an SDK that returned null.
            return HinaCloudSDK.getInstance().getDeviceUId();
        } catch (Exception e) {
            ULog.i(LOGTAG, "getDeviceUId method, exception = " + e.getMessage());
        }
        return null;
    }

    @UniJSMethod(uiThread = false)
    public void setPushUId(String pushId, String pushToken) {
        ULog.i(LOGTAG, "setPushUId method");
        try {
            // Both values are required. If either one is null or empty, nothing is sent.
            if (!TextUtils.isEmpty(pushId) && !TextUtils.isEmpty(pushToken)) {
                HinaCloudSDK.getInstance().setPushUId(pushId, pushToken);
            }
        } catch (Exception e) {
            ULog.i(LOGTAG, "setPushUId method, exception = " + e.getMessage());
        }
    }


    @UniJSMethod(uiThread = false)
    public void setServerUrl(String serverUrl) {
        ULog.i(LOGTAG, "setServerUrl method");
        try {
            // Unlike the init option, this changes the server URL on the running SDK instance. An
            // empty value is ignored.
            if (!TextUtils.isEmpty(serverUrl)) {
                HinaCloudSDK.getInstance().setServerUrl(serverUrl);
            }
        } catch (Exception e) {
            ULog.i(LOGTAG, "setServerUrl method, exception = " + e.getMessage());
        }
    }

    @UniJSMethod(uiThread = false)
    public void setFlushNetworkPolicy(int networkType) {
        ULog.i(LOGTAG, "setFlushNetworkPolicy method, networkType = " + networkType);
        try {
            // No range check is made here, so 0 or a negative value goes to the SDK as given. The
            // networkTypePolicy option in init, by contrast, drops such values.
            HinaCloudSDK.getInstance().setFlushNetworkPolicy(networkType);
        } catch (Exception e) {
            ULog.i(LOGTAG, "setFlushNetworkPolicy method, exception = " + e.getMessage());
        }
    }

    // Logging is switched off; calls are no-ops.
    private static class ULog {

        private static final boolean showLog = false;

        public static void i(String tag, String msg) {
        }
    }
}
