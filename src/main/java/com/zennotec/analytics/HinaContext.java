/*
 * A process-wide singleton, created lazily through a holder class, that keeps what initConfig was
 * given along with the event listeners and the common-properties callback. initConfig must run
 * before getPresetProperties, which reads the stored context. The listener list is copy-on-write,
 * so it can change while other threads iterate it.
 */
package com.zennotec.analytics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.zennotec.analytics.common.listener.HinaEventListener;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.core.task.HinaEventConsume;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Holds what init was given (context and config), the event listeners and the common-properties
 * callback, and builds the preset properties.
 */
public class HinaContext {
    private Context mContext;
    private HinaConfig mHinaConfig;
    private ICommonProperties mCommonProperties;
    /**
     * Iterators see a snapshot, so a listener removed during a loop over this list is still called
     * in that loop.
     */
    private final List<HinaEventListener> mEventListenerList = new CopyOnWriteArrayList<>();

    private HinaContext() {
    }

    private static class Holder {
        private static final HinaContext INSTANCE = new HinaContext();
    }

    public static HinaContext getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Also arms the periodic flush, once per init.
     */
    public void initConfig(Context context, HinaConfig hinaConfig) {
        // The application context is kept instead of the given one, so storing it does not hold on
        // to an Activity.
        mContext = context.getApplicationContext();
        mHinaConfig = hinaConfig;
        HinaEventConsume.getInstance().flushSchedule();
    }

    public Context getContext() {
        return mContext;
    }

    public HinaConfig getHinaConfig() {
        return mHinaConfig;
    }

    /**
     * The live list, not a copy.
     */
    public List<HinaEventListener> getEventListenerList() {
        return mEventListenerList;
    }

    public void addEventListener(HinaEventListener listener) {
        // Null is ignored, and a listener already present (by equals) is not added twice.
        if (listener != null && !mEventListenerList.contains(listener)) {
            mEventListenerList.add(listener);
        }
    }

    public void removeEventListener(HinaEventListener listener) {
        mEventListenerList.remove(listener);
    }

    public ICommonProperties getCommonPropertiesCallBack() {
        return mCommonProperties;
    }

    public void setCommonPropertiesCallBack(ICommonProperties commonProperties) {
        mCommonProperties = commonProperties;
    }

    /**
     * A new object on every call, so callers may add to it.
     */
    public JSONObject getPresetProperties() {
        JSONObject properties = new JSONObject();
        try {
            properties.put("H_os", "Android");
            properties.put("H_os_version", Build.VERSION.RELEASE);
            properties.put("H_manufacturer", Build.MANUFACTURER);
            properties.put("H_model", Build.MODEL);
            // Before initConfig, mContext is null and this line throws; the catch then returns
            // only the four keys already put.
            properties.put("H_app_id", mContext.getPackageName());
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // org.json removes a key put with a null value, so a null versionName leaves
            // H_app_version out.
            properties.put("H_app_version", packageInfo.versionName);
            DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
            properties.put("H_screen_width", metrics.widthPixels);
            properties.put("H_screen_height", metrics.heightPixels);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return properties;
    }
}
