/*
 * Keeps a two-step history of page url and title in static fields. Each set call moves the current
 * value into the referrer slot, so the referrer is whatever was set just before.
 */
package com.zennotec.analytics.autotrack.utils;

/**
 * The current and the previous page's url and title: the previous one is the referrer.
 */
public class ReferrerDataUtils {
    private static String sCurrentScreenUrl;
    private static String sReferrerUrl;
    private static String sCurrentScreenTitle;
    private static String sReferrerTitle;

    public static synchronized void setCurrentScreenUrl(String url) {
        // The old value must move before it is overwritten: setting A and then B leaves url B with
        // referrer A.
        sReferrerUrl = sCurrentScreenUrl;
        sCurrentScreenUrl = url;
    }

    public static synchronized String getReferrerUrl() {
        return sReferrerUrl;
    }

    public static synchronized void setCurrentScreenTitle(String title) {
        sReferrerTitle = sCurrentScreenTitle;
        sCurrentScreenTitle = title;
    }

    public static synchronized String getReferrerTitle() {
        return sReferrerTitle;
    }
}
