/*
 * Holds SDK settings in plain fields. Builder fills one private instance, and build hands out that
 * same object. After that, HinaConfig's own setters and the enable/disable pair change it in
 * place. Since nothing is copied, anyone holding the reference, such as HinaContext after
 * initConfig, sees every later change. Auto-track choices live in one bitmask that the isAutoTrack
 * getters test bit by bit.
 */
package com.zennotec.analytics;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocketFactory;

/**
 * SDK settings, made by Builder. Upload settings stay changeable through HinaCloudSDK after init.
 */
public class HinaConfig {
    private String mServerUrl;
    private boolean mEnableLog;
    /**
     * Bits: 1 app start, 2 app end, 4 click, 8 page view.
     */
    private int mAutoTrackEventType;
    private boolean mEnableJSBridge;
    private boolean mEnableTrackAppCrash;
    /**
     * Default 100 when the Builder leaves it unset.
     */
    private int mFlushPendSize = 100;
    /**
     * 15 * 1000, that is 15000 by default.
     */
    private int mFlushInterval = 15 * 1000;
    /**
     * Bits as in HinaEventConsume.toNetworkType; 31 allows every network.
     */
    private int mNetworkTypePolicy = 31;
    /**
     * 32 * 1024 * 1024 = 33,554,432; the L suffix makes the last multiplication long.
     */
    private long mMaxCacheSize = 32 * 1024 * 1024L;
    private boolean mDisableSDK;
    private boolean mDisableAndroidId;
    private SSLSocketFactory mSSLSocketFactory;
    /**
     * Final and handed out live by getIgnorePageLeave, so entries are added to this list directly;
     * no Builder method fills it.
     */
    private final List<Class<?>> mIgnorePageLeave = new ArrayList<>();

    /**
     * Private, so instances come only from Builder.
     */
    private HinaConfig() {
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public boolean isEnableLog() {
        return mEnableLog;
    }

    public int getAutoTrackEventType() {
        return mAutoTrackEventType;
    }

    public boolean isAutoTrackAppStart() {
        // Example: a type of 9 (1 | 8) makes this and isAutoTrackAppScreen true and
        // isAutoTrackAppEnd false.
        return (mAutoTrackEventType & 1) != 0;
    }

    public boolean isAutoTrackAppEnd() {
        return (mAutoTrackEventType & 2) != 0;
    }

    public boolean isAutoTrackAppScreen() {
        return (mAutoTrackEventType & 8) != 0;
    }

    public boolean isEnableTrackAppCrash() {
        return mEnableTrackAppCrash;
    }

    public int getFlushPendSize() {
        return mFlushPendSize;
    }

    public void setFlushPendSize(int flushPendSize) {
        mFlushPendSize = flushPendSize;
    }

    public int getFlushInterval() {
        return mFlushInterval;
    }

    public void setFlushInterval(int flushInterval) {
        mFlushInterval = flushInterval;
    }

    public int getNetworkTypePolicy() {
        return mNetworkTypePolicy;
    }

    public void setNetworkTypePolicy(int networkTypePolicy) {
        mNetworkTypePolicy = networkTypePolicy;
    }

    public long getMaxCacheSize() {
        return mMaxCacheSize;
    }

    public boolean isDisableSDK() {
        return mDisableSDK;
    }

    public void enableSDK() {
        mDisableSDK = false;
    }

    /**
     * Sets the flag only; whatever reads isDisableSDK decides what being disabled means.
     */
    public void disableSDK() {
        mDisableSDK = true;
    }

    public boolean isDisableAndroidId() {
        return mDisableAndroidId;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return mSSLSocketFactory;
    }

    public List<Class<?>> getIgnorePageLeave() {
        return mIgnorePageLeave;
    }

    public static class Builder {
        /**
         * Created together with the Builder, so every setter writes into the one object that build
         * returns.
         */
        private final HinaConfig mConfig = new HinaConfig();

        public Builder setServerUrl(String serverUrl) {
            mConfig.mServerUrl = serverUrl;
            return this;
        }

        public Builder enableLog(boolean enableLog) {
            mConfig.mEnableLog = enableLog;
            return this;
        }

        public Builder setAutoTrackEventType(int autoTrackEventType) {
            mConfig.mAutoTrackEventType = autoTrackEventType;
            return this;
        }

        public Builder enableJSBridge(boolean enableJSBridge) {
            mConfig.mEnableJSBridge = enableJSBridge;
            return this;
        }

        public Builder enableTrackAppCrash() {
            mConfig.mEnableTrackAppCrash = true;
            return this;
        }

        public Builder setFlushPendSize(int flushPendSize) {
            mConfig.mFlushPendSize = flushPendSize;
            return this;
        }

        public Builder setFlushInterval(int flushInterval) {
            mConfig.mFlushInterval = flushInterval;
            return this;
        }

        public Builder setNetworkTypePolicy(int networkTypePolicy) {
            mConfig.mNetworkTypePolicy = networkTypePolicy;
            return this;
        }

        public Builder setMaxCacheSize(long maxCacheSize) {
            mConfig.mMaxCacheSize = maxCacheSize;
            return this;
        }

        /**
         * Returns that same object, not a copy. Calling build twice gives one instance, and
         * Builder calls made after build still change it.
         */
        public HinaConfig build() {
            return mConfig;
        }
    }
}
