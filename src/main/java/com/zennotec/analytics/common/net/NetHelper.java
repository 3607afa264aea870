/*
 * Sends the listener's event batch as a form-encoded POST and reports the outcome only through the
 * listener's callbacks. send(listener) starts at the listener's server URL. The worker overload
 * builds the body with buildQuery, writes it and reads the status, and follows at most one
 * redirect by calling itself. It then reads the response body and calls onSuccess for 2xx or
 * onError with the code and body otherwise. Any exception becomes onError(-1, message), and
 * closeStream releases the streams and connection in finally.
 */
package com.zennotec.analytics.common.net;

import android.net.Uri;
import android.text.TextUtils;

import com.zennotec.analytics.common.listener.OnSendDataListener;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.common.utils.NetworkUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

class NetHelper {
    private static final String TAG = "NetHelper";

    public void send(OnSendDataListener onSendDataListener) {
        if (null != onSendDataListener) {
            send(onSendDataListener.getServerUrl(), false, onSendDataListener);
        }
    }

    /**
     * isRedirects is true only on the redirect hop, so a second redirect status is not followed.
     * Instead it reaches the body-reading path and is reported through onError with its 3xx code.
     */
    public void send(String url, boolean isRedirects, OnSendDataListener onSendDataListener) {
        BufferedOutputStream out = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        HttpURLConnection conn = null;
        try {
            URL postUrl = new URL(url);
            conn = (HttpURLConnection) postUrl.openConnection();

            if (null == conn) {
                onSendDataListener.onError(-1, String.format("can not connect %s, it shouldn't happen", postUrl));
                return;
            }

            if (onSendDataListener.getSslSocketFactory() != null && conn instanceof HttpsURLConnection) {
                ((HttpsURLConnection) conn).setSSLSocketFactory(onSendDataListener.getSslSocketFactory());
            }

            // Automatic following is off so that redirects go through the branch below, which
            // re-sends the same POST body to the new location.
            conn.setInstanceFollowRedirects(false);

            // The body is built before the length is fixed; an empty or null query aborts with
            // onError before anything is written.
            String encodedData = buildQuery(onSendDataListener);
            if (TextUtils.isEmpty(encodedData)) {
                onSendDataListener.onError(-1, "unknown net error");
                return;
            }

            // Fixed-length mode needs the UTF-8 byte count, not the character count: "é" is one
            // char but two bytes. The same bytes must then be written exactly.
            conn.setFixedLengthStreamingMode(encodedData.getBytes(StandardCharsets.UTF_8).length);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            outputStream = conn.getOutputStream();
            out = new BufferedOutputStream(outputStream);
            out.write(encodedData.getBytes(StandardCharsets.UTF_8));
            out.flush();


            final int responseCode = conn.getResponseCode();
            LogUtils.i(TAG, "responseCode: " + responseCode);

            if (!isRedirects && NetworkUtils.needRedirects(responseCode)) {
                final String location = NetworkUtils.getLocation(conn, url);
                if (!TextUtils.isEmpty(location)) {
                    // Closes this attempt before recursing; no input stream has been opened yet,
                    // hence null.
                    closeStream(out, outputStream, null, conn);
                    // follow the redirect once, re-sending the same POST body
                    send(location, true, onSendDataListener);
                    return;
                }
            }

            try {
                // HttpURLConnection raises FileNotFoundException for some error statuses such as
                // 404. The error stream is read instead, so its body can be passed to onError.
                inputStream = conn.getInputStream();
            } catch (FileNotFoundException e) {
                inputStream = conn.getErrorStream();
            }

            byte[] responseBody = slurp(inputStream);
            inputStream.close();
            // Cleared so the finally block does not close this stream a second time.
            inputStream = null;
            final String result = new String(responseBody, StandardCharsets.UTF_8);
            // Only 200 to 299 counts as success, and the response body is then discarded.
            if (responseCode >= 200 && responseCode < 300) {
                onSendDataListener.onSuccess();
            } else {
                onSendDataListener.onError(responseCode, result);
            }
        } catch (Exception e) {
            onSendDataListener.onError(-1, "Exception: " + e.getMessage());
        } finally {
            closeStream(out, outputStream, inputStream, conn);
        }
    }

    /**
     * Adds each of "data", "gzip" and "instant_event" only when it is non-empty; data goes out as
     * data_list, preceded by crc. crc is String.hashCode of the data text, so for "a" it is 97 and
     * the query is crc=97&data_list=a. If none of the three keys has a value, the encoded query is
     * empty or null, and send treats that as an error.
     */
    private String buildQuery(OnSendDataListener onSendDataListener) {
        Uri.Builder builder = new Uri.Builder();
        HashMap<String, String> map = onSendDataListener.getMap();
        String dataList = map.get("data");
        if (!TextUtils.isEmpty(dataList)) {
            int crc = dataList.hashCode();
            builder.appendQueryParameter("crc", String.valueOf(crc));
            builder.appendQueryParameter("data_list", dataList);
        }
        String gzip = map.get("gzip");
        if (!TextUtils.isEmpty(gzip)) {
            builder.appendQueryParameter("gzip", gzip);
        }
        String instantEvent = map.get("instant_event");
        if (!TextUtils.isEmpty(instantEvent)) {
            builder.appendQueryParameter("instant_event", instantEvent);
        }
        return builder.build().getEncodedQuery();
    }

    /**
     * Each close sits in its own try, so one failure does not skip the rest; the connection is
     * disconnected last.
     */
    private void closeStream(OutputStream out, OutputStream outputStream, InputStream inputStream, HttpURLConnection conn) {
        if (null != out) {
            try {
                out.close();
            } catch (Exception e) {
                LogUtils.i(TAG, e.getMessage());
            }
        }

        if (null != outputStream) {
            try {
                outputStream.close();
            } catch (Exception e) {
                LogUtils.i(TAG, e.getMessage());
            }
        }

        if (null != inputStream) {
            try {
                inputStream.close();
            } catch (Exception e) {
                LogUtils.i(TAG, e.getMessage());
            }
        }

        if (null != conn) {
            try {
                conn.disconnect();
            } catch (Exception e) {
                LogUtils.i(TAG, e.getMessage());
            }
        }
    }

    private static byte[] slurp(final InputStream inputStream) throws IOException {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int nRead;
        byte[] data = new byte[8192];

        // Reads in 8 KB chunks until read returns -1, keeping the whole body in memory.
        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }

        buffer.flush();

        return buffer.toByteArray();
    }
}
