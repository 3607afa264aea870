/*
 * Acts as the public entry point of an analytics client: a singleton built once by init, which
 * sets up logging, the shared HinaContext, library install, a default uncaught-exception handler,
 * activity lifecycle callbacks and a network listener whose callback flushes. Most public calls
 * pass their JSON input through JsonUtils.cloneJsonObject on the caller's thread, then hand the
 * work to HinaEventTaskManager.runOnNewTask, where HinaEventFactory builds a typed event such as
 * track, user_set or user_append. Identity, push-id and first-day state live in a key-value store
 * reached through HinaLibManager getKv, putKv and removeKv. init must run before getInstance
 * returns this class; until then getInstance hands back a HinaCloudSDKEmptyImpl.
 */
package com.zennotec.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.zennotec.analytics.common.GlobalApplication;
import com.zennotec.analytics.common.install.HinaLibManager;
import com.zennotec.analytics.common.listener.HinaEventListener;
import com.zennotec.analytics.common.listener.JSListener;
import com.zennotec.analytics.common.utils.AndroidIdUtils;
import com.zennotec.analytics.common.utils.EventDataUtils;
import com.zennotec.analytics.common.utils.JsonUtils;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.common.utils.NetworkUtils;
import com.zennotec.analytics.common.utils.TimeUtils;
import com.zennotec.analytics.core.api.BaseHinaCloudSDK;
import com.zennotec.analytics.core.exception.HinaExceptionHandler;
import com.zennotec.analytics.core.factory.HinaEventFactory;
import com.zennotec.analytics.core.lifecycle.AppActivityLifecycleCallback;
import com.zennotec.analytics.core.task.HinaEventConsume;
import com.zennotec.analytics.core.task.HinaEventTaskManager;
import com.zennotec.analytics.core.timer.EventTimer;
import com.zennotec.analytics.core.timer.EventTimerManager;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class HinaCloudSDK extends BaseHinaCloudSDK {

    private static final String TAG = "HinaCloudSDK";
    /**
     * volatile so the unsynchronized first null check in getInstance and init sees a fully
     * constructed instance published by another thread.
     */
    private static volatile HinaCloudSDK instance;
    /**
     * Set once in the constructor to the shared HinaContext; many methods check it for null before
     * use.
     */
    private HinaContext mHinaContext;

    /**
     * Guards the second null check in both getInstance and init, so two threads racing through
     * init create at most one instance.
     */
    private static final Object lockObj = new Object();

    /**
     * Leaves every field unset and runs none of the setup steps of the private constructor below.
     */
    protected HinaCloudSDK() {
    }

    /**
     * Before init this returns a new HinaCloudSDKEmptyImpl on every call and logs a hint, without
     * storing it, so a later init still installs the real instance.
     */
    public static HinaCloudSDK getInstance() {
        if (instance == null) {
            synchronized (lockObj) {
                if (instance == null) {
                    Log.i(TAG, "getInstance is null, please init sdk first before getInstance");
                    return new HinaCloudSDKEmptyImpl();
                }
            }
        }
        return instance;
    }

    /**
     * Creates the singleton at most once: a null context or config only logs and returns, and once
     * an instance exists later calls are ignored, so a second config never replaces the first.
     */
    public static void init(Context context, HinaConfig hinaConfig) {
        if (context == null) {
            Log.i(TAG, "Initialized SDK failed, Context is null");
            return;
        }
        if (null == hinaConfig) {
            Log.i(TAG, "Initialized SDK failed, HinaConfig is null");
            return;
        }
        if (instance == null) {
            synchronized (lockObj) {
                if (instance == null) {
                    instance = new HinaCloudSDK(context, hinaConfig);
                }
            }
        }
    }

    /**
     * Both the global application setup and the lifecycle registration cast
     * getApplicationContext() to Application, so a context whose application context is not an
     * Application throws ClassCastException out of init, and instance stays null.
     */
    private HinaCloudSDK(Context context, HinaConfig hinaConfig) {

        //1. set Log status
        LogUtils.setEnableLog(hinaConfig.isEnableLog());
        LogUtils.i(TAG, "Initialized SDK with the config: " + hinaConfig);

        //2. init global and set application
        GlobalApplication.getInstance().setApplication((Application) context.getApplicationContext());

        //3. init HinaContext
        HinaContext.getInstance().initConfig(context, hinaConfig);
        // Caches the HinaContext configured just above; the lambdas below and most later methods
        // read it through this field.
        mHinaContext = HinaContext.getInstance();

        //4. Install Lib
        HinaLibManager.getInstance().installLibs();

        //5. DefaultUncaughtExceptionHandler
        Thread.setDefaultUncaughtExceptionHandler(new HinaExceptionHandler());

        //6. registerActivityLifecycleCallbacks
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new AppActivityLifecycleCallback());

        //7. listen network state
        HinaEventTaskManager.getInstance().runOnNewTask(() -> {
            // Network registration runs on a task thread rather than the thread that called init.
            if (mHinaContext != null) {
                NetworkUtils.registerNetworkListener(mHinaContext.getContext(), () -> {
                    // Resolves the singleton through getInstance each time the callback fires
                    // instead of capturing this.
                    HinaCloudSDK.getInstance().flush();
                });
            }
        });
    }


    /**
     * Changes a static limit in EventDataUtils, so it applies process-wide rather than per
     * instance.
     */
    public void setLimitLength(int limitLength) {
        EventDataUtils.setLimitLength(limitLength);
    }

    /**
     * Toggles logging at runtime, overriding the isEnableLog value applied in the constructor.
     */
    public void enableLog(boolean enableLog) {
        LogUtils.setEnableLog(enableLog);
    }


    @Override
    public void track(String eventName) {
        // Passes null properties; the two-argument overload then fixes the event type to "track".
        track(eventName, null);
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        track(eventName, "track", properties);
    }

    /**
     * Core Method
     */
    @Override
    public void track(String eventName, String eventType, JSONObject properties) {
        // The clone is taken on the caller's thread before queuing, so the task captures the
        // object returned here rather than the caller's reference; the event itself is built later
        // by HinaEventFactory, so track returns before anything is recorded.
        final JSONObject cloneProperties = JsonUtils.cloneJsonObject(properties);
        HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent(eventName, eventType, cloneProperties));
    }

    @Override
    public void trackTimerStart(String eventName) {
        // Timestamp is taken before queuing with elapsedRealtime, a monotonic clock that
        // wall-clock changes do not move, so any delay before the task runs does not shift the
        // start.
        long startTime = SystemClock.elapsedRealtime();
        HinaEventTaskManager.getInstance().runOnNewTask(() -> {
            try {
                // A null or empty name is dropped without logging.
                if (TextUtils.isEmpty(eventName)) {
                    return;
                }
                // Timers are keyed by event name, so the start, pause, resume and end calls must
                // all pass the same string.
                EventTimerManager.getInstance().addEventTimer(eventName, new EventTimer(TimeUnit.SECONDS, startTime));
            } catch (Exception ex) {
                LogUtils.printStackTrace(ex);
            }
        });
    }

    @Override
    public void trackTimerResume(String eventName) {
        // Resume passes false and pause passes true as the third argument to updateTimerState,
        // each with a timestamp captured before queuing.
        long startTime = SystemClock.elapsedRealtime();
        HinaEventTaskManager.getInstance().runOnNewTask(() -> {
            EventTimerManager.getInstance().updateTimerState(eventName, startTime, false);
        });
    }

    @Override
    public void trackTimerPause(String eventName) {
        long endTime = SystemClock.elapsedRealtime();
        HinaEventTaskManager.getInstance().runOnNewTask(() -> {
            EventTimerManager.getInstance().updateTimerState(eventName, endTime, true);
        });
    }

    @Override
    public void trackTimerEnd(String eventName, JSONObject properties) {
        // The end time is captured on the caller's thread, like the start time, so both ends of
        // the duration come from the same clock at call time.
        long endTime = SystemClock.elapsedRealtime();
        final JSONObject cloneProperties = JsonUtils.cloneJsonObject(properties);
        HinaEventTaskManager.getInstance().runOnNewTask(() -> {
            try {
                if (TextUtils.isEmpty(eventName)) {
                    return;
                }
                // Records the end time first, then reads the timer back so duration() is computed
                // from it.
                EventTimerManager.getInstance().updateEndTime(eventName, endTime);
                EventTimer eventTimer = EventTimerManager.getInstance().getEventTimer(eventName);
                // If no timer exists for the name, or duration() is zero or negative, the event is
                // still emitted, just without event_duration.
                if (eventTimer != null) {
                    float duration = eventTimer.duration();
                    if (duration > 0) {
                        // JSONObject.put replaces existing keys, so a caller property named
                        // event_duration is overwritten by the measured value.
                        cloneProperties.put("event_duration", Float.valueOf(duration));
                    }
                }
                // Emitted with the fixed type "track", the same type the public track overloads
                // use.
                HinaEventFactory.getInstance().newEvent(eventName, "track", cloneProperties);
            } catch (Exception ex) {
                LogUtils.printStackTrace(ex);
            }
        });
    }

    @Override
    public void clearTrackTimer() {
        // Clears all timers on a task; disableSDK instead clears them inline.
        HinaEventTaskManager.getInstance().runOnNewTask(() -> {
            EventTimerManager.getInstance().clearTimers();
        });
    }

    /**
     * Profile methods share one pattern: build or clone a JSONObject, then queue newEvent with an
     * empty event name and a type of user_set, user_setOnce, user_add, user_append, user_unset or
     * user_delete.
     */
    @Override
    public void userSet(String propertyName, Object propertyValue) {
        try {
            // A null property name makes put throw; the catch logs it and nothing is queued.
            JSONObject properties = new JSONObject().put(propertyName, propertyValue);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_set", properties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userSet(JSONObject properties) {
        try {
            final JSONObject cloneProperties = JsonUtils.cloneJsonObject(properties);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_set", cloneProperties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userSetOnce(String profilePropertyName, Object profilePropertyValue) {
        try {
            JSONObject properties = new JSONObject().put(profilePropertyName, profilePropertyValue);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_setOnce", properties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userSetOnce(JSONObject properties) {
        try {
            final JSONObject cloneProperties = JsonUtils.cloneJsonObject(properties);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_setOnce", cloneProperties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userAdd(String profilePropertyName, Number profilePropertyValue) {
        try {
            // org.json rejects NaN or infinite numbers by throwing, which the catch logs without
            // queuing an event.
            JSONObject properties = new JSONObject().put(profilePropertyName, profilePropertyValue);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_add", properties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userAdd(Map<String, ? extends Number> properties) {
        try {
            // A null map or a null key makes the JSONObject constructor throw; the exception is
            // logged and nothing is queued.
            JSONObject myProperties = new JSONObject(properties);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_add", myProperties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userAdd(JSONObject properties) {
        try {
            final JSONObject cloneProperties = JsonUtils.cloneJsonObject(properties);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_add", cloneProperties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userAppend(String propertyName, String propertyValue) {
        try {
            // Wraps one value in a one-element array so the payload has the same shape as the Set
            // overload, e.g. ("tags", "a") becomes {"tags":["a"]}.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(propertyValue);
            JSONObject properties = new JSONObject();
            properties.put(propertyName, jsonArray);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_append", properties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userAppend(JSONObject properties) {
        try {
            final JSONObject cloneProperties = JsonUtils.cloneJsonObject(properties);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_append", cloneProperties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userAppend(String profilePropertyName, Set<String> profilePropertyValues) {
        try {
            JSONArray jsonArray = new JSONArray();
            // Follows the set's iteration order, so a HashSet gives no stable array order; an
            // empty set still sends an empty array, and a null set throws and is logged.
            for (String item : profilePropertyValues) {
                jsonArray.put(item);
            }
            JSONObject properties = new JSONObject();
            properties.put(profilePropertyName, jsonArray);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_append", properties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userUnset(String profilePropertyName) {
        try {
            // Sends the property to unset as a key mapped to true, e.g. userUnset("vip") queues
            // {"vip":true} as user_unset.
            JSONObject properties = new JSONObject().put(profilePropertyName, true);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_unset", properties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void userDelete() {
        try {
            // Sends an empty properties object, so only the event type distinguishes this event.
            JSONObject properties = new JSONObject();
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("", "user_delete", properties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void flush() {
        try {
            // Flushing is queued rather than run inline; the network-listener callback from the
            // constructor and enableSDK reaches this method through getInstance.
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventConsume.getInstance().flush());
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void clear() {
        try {
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventConsume.getInstance().clear());
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void registerCommonProperties(ICommonProperties iCommonProperties) {
        try {
            // With no context the callback is dropped, not kept for later.
            if (mHinaContext != null) {
                mHinaContext.setCommonPropertiesCallBack(iCommonProperties);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public JSONObject getPresetProperties() {
        // Starts from an empty object so the caller never gets null: with no context the next line
        // throws and this empty object is returned.
        JSONObject properties = new JSONObject();
        try {
            properties = mHinaContext.getPresetProperties();
            // isFirstDay can write first_day as a side effect when no value is stored yet.
            properties.put("H_is_first_day", isFirstDay(System.currentTimeMillis()));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return properties;
    }

    @Override
    public String getDeviceUId() {
        try {
            // Lookup order is the stored events_anonymous_id, else the Android ID when allowed and
            // valid, else a random UUID; the chosen value is stored, so later calls return the
            // same id.
            String identifier = HinaLibManager.getInstance().getKv("events_anonymous_id", "");
            // With no context nothing is generated, and the stored value is returned even if it is
            // empty.
            if (mHinaContext != null) {
                if (TextUtils.isEmpty(identifier)) {
                    if (mHinaContext.getHinaConfig().isDisableAndroidId()) {
                        // With isDisableAndroidId set, AndroidIdUtils is never consulted.
                        identifier = UUID.randomUUID().toString();
                    } else {
                        identifier = AndroidIdUtils.getIdentifier(mHinaContext.getContext());
                        if (!AndroidIdUtils.isValidAndroidId(identifier)) {
                            identifier = UUID.randomUUID().toString();
                        }
                    }
                    HinaLibManager.getInstance().putKv("events_anonymous_id", identifier);
                }
            }
            return identifier;
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }
        // Any exception gives an empty string rather than null.
        return "";
    }

    @Override
    public void setDeviceUId(String deviceUId) {
        try {
            // Null or empty ids are ignored, so this method cannot clear the stored id.
            if (TextUtils.isEmpty(deviceUId)) {
                return;
            }
            HinaLibManager.getInstance().putKv("events_anonymous_id", deviceUId);
            // Listeners get no argument; the new id is only available from the store written just
            // above.
            if (mHinaContext != null && mHinaContext.getEventListenerList() != null) {
                for (HinaEventListener listener : mHinaContext.getEventListenerList()) {
                    listener.setDeviceUId();
                }
            }
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }
    }


    @Override
    public void setUserUId(String userId) {
        setUserUId(userId, null);
    }

    @Override
    public void setUserUId(String userId, JSONObject properties) {
        try {
            final JSONObject cloneProperties = JsonUtils.cloneJsonObject(properties);
            // H_SignUp is sent only when the id is non-empty and differs from the stored login id,
            // e.g. calling setUserUId("u1") twice sends it once.
            if (!TextUtils.isEmpty(userId) && !userId.equals(getUserUId())) {
                // The id is stored before H_SignUp is queued, so a getUserUId call that follows on
                // the caller's thread already sees it.
                HinaLibManager.getInstance().putKv("events_login_id", userId);
                HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("H_SignUp", "track_signup", cloneProperties));
                if (mHinaContext != null && mHinaContext.getEventListenerList() != null) {
                    for (HinaEventListener listener : mHinaContext.getEventListenerList()) {
                        listener.setUserUId();
                    }
                }
            }
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }
    }

    @Override
    public String getUserUId() {
        try {
            // An empty string means no login id; cleanUserUId removes the key, so it then reads
            // back as empty.
            return HinaLibManager.getInstance().getKv("events_login_id", "");
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
            return "";
        }
    }

    @Override
    public void cleanUserUId() {
        try {
            // Only removes the stored id; unlike setUserUId it queues no event and does not notify
            // listeners.
            HinaLibManager.getInstance().removeKv("events_login_id");
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void setPushUId(String type, String getui) {
        // Runs entirely on a task and re-sends the push id only when the cached
        // "<uniqueId>-<pushId>" string under pushTypeKey-<type> changes, e.g. login u1 with id abc
        // caches "u1-abc", so a repeat call is skipped while a new login or id calls userSet
        // again.
        HinaEventTaskManager.getInstance().runOnNewTask(() -> {
            String loginId = getUserUId();
            String anonymousId = getDeviceUId();
            // The login id takes precedence over the device id, so a change of user changes the
            // cached string.
            String uniqueId = TextUtils.isEmpty(loginId) ? anonymousId : loginId;
            String pushTypeKey = "pushTypeKey-" + type;
            String cacheGetui = HinaLibManager.getInstance().getKv(pushTypeKey, "");
            String newCacheGetui = uniqueId + "-" + getui;
            if (!TextUtils.isEmpty(newCacheGetui) && !TextUtils.equals(cacheGetui, newCacheGetui)) {
                // userSet queues its own task for the profile event; the cache below is written
                // here whenever that task runs.
                userSet(type, getui);
                HinaLibManager.getInstance().putKv(pushTypeKey, newCacheGetui);
            }
        });
    }

    @Override
    public void unsetPushUId(String type) {
        HinaEventTaskManager.getInstance().runOnNewTask(() -> {
            String loginId = getUserUId();
            String anonymousId = getDeviceUId();
            String uniqueId = TextUtils.isEmpty(loginId) ? anonymousId : loginId;
            String pushTypeKey = "pushTypeKey-" + type;
            String cacheGetui = HinaLibManager.getInstance().getKv(pushTypeKey, "");
            // Unsets only when the cached entry begins with the current unique id, so an entry
            // written under another identity is kept.
            if (!TextUtils.isEmpty(cacheGetui) && cacheGetui.startsWith(uniqueId)) {
                userUnset(type);
                HinaLibManager.getInstance().removeKv(pushTypeKey);
            }
        });
    }

    /**
     * Like the other view helpers, this forwards to the lib_auto_track module through
     * invokeModuleFunction with a string command, track_view_screen or track_view_click.
     */
    public void trackViewScreen(String url, JSONObject properties) {
        try {
            final JSONObject cloneProperties = JsonUtils.cloneJsonObject(properties);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaLibManager.getInstance().invokeModuleFunction("lib_auto_track", "track_view_screen", url, cloneProperties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void trackViewScreen(Activity activity) {
        // The Activity is passed through as is, and the reference is held until the queued task
        // runs.
        HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaLibManager.getInstance().invokeModuleFunction("lib_auto_track", "track_view_screen", activity));
    }

    @Override
    public void trackViewScreen(Object object) {
        HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaLibManager.getInstance().invokeModuleFunction("lib_auto_track", "track_view_screen", object));
    }

    @Override
    public void trackViewAppClick(View view) {
        trackViewAppClick(view, null);
    }

    @Override
    public void trackViewAppClick(View view, JSONObject properties) {
        try {
            final JSONObject cloneProperties = JsonUtils.cloneJsonObject(properties);
            HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaLibManager.getInstance().invokeModuleFunction("lib_auto_track", "track_view_click", view, cloneProperties));
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Setters such as this one change the shared HinaConfig in place, so anything that reads the
     * config afterwards sees the new value; with no context they do nothing.
     */
    @Override
    public void setServerUrl(String serverUrl) {
        try {
            if (mHinaContext != null) {
                mHinaContext.getHinaConfig().setServerUrl(serverUrl);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void setFlushPendSize(int flushPendSize) {
        try {
            if (mHinaContext != null) {
                mHinaContext.getHinaConfig().setFlushPendSize(flushPendSize);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public void setFlushInterval(int flushInterval) {
        try {
            if (mHinaContext != null) {
                mHinaContext.getHinaConfig().setFlushInterval(flushInterval);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Maps onto HinaConfig.setNetworkTypePolicy; the meaning of the int is defined there.
     */
    @Override
    public void setFlushNetworkPolicy(int networkType) {
        try {
            if (mHinaContext != null) {
                mHinaContext.getHinaConfig().setNetworkTypePolicy(networkType);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    @Override
    public boolean isFirstDay(long currentTime) {
        // first_day holds a yyyy-MM-dd string; if none is stored, today is saved and true is
        // returned, and a formatting failure also returns true.
        String firstDay = HinaLibManager.getInstance().getKv("first_day", "");
        if (TextUtils.isEmpty(firstDay)) {
            //set first day
            setFirstDay();
            return true;
        } else {
            try {
                String current = TimeUtils.formatTime(currentTime, "yyyy-MM-dd");
                // Exact string equality only, so any currentTime that formats to a different day
                // from the stored one returns false.
                return firstDay.equals(current);
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
                return true;
            }
        }
    }

    @Override
    public void setFirstDay() {
        // Overwrites any stored value unconditionally.
        String today = TimeUtils.formatTime(System.currentTimeMillis(), "yyyy-MM-dd");
        HinaLibManager.getInstance().putKv("first_day", today);
    }

    @Override
    public void enableSDK() {
        try {
            // Runs before the context check, so LogUtils leaves disabled mode even when there is
            // no context.
            LogUtils.setDisableSdk(false);
            if (mHinaContext != null) {
                mHinaContext.getHinaConfig().enableSDK();
                // Registers the same flush-on-network listener as the constructor, which
                // disableSDK unregisters.
                HinaEventTaskManager.getInstance().runOnNewTask(() -> {
                    if (mHinaContext != null) {
                        NetworkUtils.registerNetworkListener(mHinaContext.getContext(), () -> {
                            HinaCloudSDK.getInstance().flush();
                        });
                    }
                });
                // Resets first_day, so isFirstDay returns true for the rest of the day the SDK is
                // re-enabled.
                setFirstDay();
                HinaLibManager.getInstance().onSdkEnabled();
                HinaLibManager.getInstance().enableLib();
            }
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }
    }

    /**
     * Reverses enableSDK: config disabled, listener removed on a task, timers cleared, libs
     * notified, and LogUtils disabled last, even when there is no context.
     */
    @Override
    public void disableSDK() {
        try {
            if (mHinaContext != null) {
                mHinaContext.getHinaConfig().disableSDK();
                HinaEventTaskManager.getInstance().runOnNewTask(() -> {
                    if (mHinaContext != null) {
                        NetworkUtils.unregisterNetworkListener(mHinaContext.getContext());
                    }
                });
                // Cleared inline, unlike clearTrackTimer, so the timers are gone before this
                // method returns.
                EventTimerManager.getInstance().clearTimers();
                HinaLibManager.getInstance().onSdkDisabled();
                HinaLibManager.getInstance().disableLib();
            }
            LogUtils.setDisableSdk(true);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }


    /**
     * JS listener calls go straight to the lib_h5 module on the caller's thread, without a task.
     */
    public void addJSListener(JSListener jsListener) {
        try {
            HinaLibManager.getInstance().invokeModuleFunction("lib_h5", "add_js_listener", jsListener);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void removeJSListener(JSListener jsListener) {
        try {
            HinaLibManager.getInstance().invokeModuleFunction("lib_h5", "remove_js_listener", jsListener);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Listeners are held by HinaContext; setDeviceUId and setUserUId iterate over them.
     */
    public void addEventListener(HinaEventListener listener) {
        try {
            if (mHinaContext != null) {
                mHinaContext.addEventListener(listener);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void removeEventListener(HinaEventListener listener) {
        try {
            if (mHinaContext != null) {
                mHinaContext.removeEventListener(listener);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }
}
