/*
 * Holds the SDK's network helpers. One shared connectivity callback reruns a task whenever a
 * default network comes up, and networkType gives a coarse label for the active connection. The
 * HTTP helpers decide which response codes redirect and where they point. The register and
 * unregister methods share the static callback field and both lock on the class, so calls from
 * different threads cannot interleave.
 */
package com.zennotec.analytics.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtils {
    /**
     * Holds the one callback currently registered, or null, so that unregister can hand the same
     * object back to ConnectivityManager.
     */
    private static ConnectivityManager.NetworkCallback sNetworkCallback;

    /**
     * Calls onAvailable each time a network becomes available; a second call replaces the first
     * listener.
     */
    public static synchronized void registerNetworkListener(Context context, Runnable onAvailable) {
        // Removing any earlier callback first keeps at most one registered, so two listeners never
        // run side by side.
        unregisterNetworkListener(context);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        sNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Runs on a thread that ConnectivityManager chooses, not on the caller's thread,
                // so the task must handle its own threading.
                onAvailable.run();
            }
        };
        manager.registerDefaultNetworkCallback(sNetworkCallback);
    }

    public static synchronized void unregisterNetworkListener(Context context) {
        if (sNetworkCallback != null) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            manager.unregisterNetworkCallback(sNetworkCallback);
            sNetworkCallback = null;
        }
    }

    /**
     * "WIFI", "2G" to "5G", or "NULL" when there is no connected network or its kind is unknown.
     */
    @SuppressWarnings("deprecation")
    public static String networkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting counts as no network.
        if (info == null || !info.isConnected()) {
            return "NULL";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // The mobile subtype sets the label: a connected LTE link gives "4G", HSPA+ gives "3G",
        // and any subtype not listed here gives "NULL".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "NULL";
        }
    }

    public static boolean needRedirects(int responseCode) {
        // 301, 302 and 303 use HttpURLConnection constants, while 307 and 308 have none there and
        // are written as numbers. A 304 returns false.
        return responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                || responseCode == HttpURLConnection.HTTP_SEE_OTHER || responseCode == 307 || responseCode == 308;
    }

    /**
     * The Location header, resolved against the url that was asked; null when there is none.
     */
    public static String getLocation(HttpURLConnection connection, String url) {
        try {
            String location = connection.getHeaderField("Location");
            if (TextUtils.isEmpty(location)) {
                return null;
            }
            // Resolves relative values: a Location of "next" against a url ending in "/path/old"
            // gives one ending in "/path/next", and an absolute Location replaces the url. A
            // malformed url throws, and the method returns null.
            return new URL(new URL(url), location).toString();
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return null;
        }
    }
}
