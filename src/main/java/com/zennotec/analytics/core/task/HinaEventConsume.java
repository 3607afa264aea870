/*
 * Uploads stored analytics events on a dedicated HandlerThread; the public methods post message
 * codes to one shared handler. On its looper a flush reads a batch of up to 50 stored events and
 * gzips it through the zip module. It then sends the batch through the net module and deletes the
 * batch's ids only when the send succeeds. The schedule message posts itself again after each run,
 * which gives a periodic flush at the configured interval. A flush only goes ahead when the SDK is
 * enabled, a server URL is set, the network type is allowed by the policy and the current process
 * is the main one.
 */
package com.zennotec.analytics.core.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zennotec.analytics.HinaContext;
import com.zennotec.analytics.common.install.HinaLibManager;
import com.zennotec.analytics.common.listener.OnSendDataListener;
import com.zennotec.analytics.common.utils.JsonUtils;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.common.utils.NetworkUtils;
import com.zennotec.analytics.common.utils.ProcessUtils;
import com.zennotec.analytics.common.utils.TimeUtils;

import java.util.HashMap;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;

/**
 * 数据发送
 */
public class HinaEventConsume {
    /**
     * Starts the worker thread and binds the handler to its looper, so every flush and delete runs
     * one at a time on that thread.
     */
    private HinaEventConsume() {
        final HandlerThread thread = new HandlerThread("hina_event_consume");
        thread.start();
        mHandler = new ConsumeHandler(thread.getLooper());
    }

    public static HinaEventConsume getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Holder idiom: the JVM builds the instance when getInstance is first called, and this also
     * starts the worker thread.
     */
    private static class Holder {
        private static final HinaEventConsume INSTANCE = new HinaEventConsume();
    }


    public void flush() {
        try {
            final Message m = Message.obtain();
            m.what = WHAT_CONSUME_FLUSH_QUEUE;
            sendMessage(m);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Uses the same code as flush, so sendMessageDelayed drops this request while any queue-flush
     * message is still pending.
     */
    public void flushDelayed(long flushInterval) {
        try {
            final Message m = Message.obtain();
            m.what = WHAT_CONSUME_FLUSH_QUEUE;
            sendMessageDelayed(m, flushInterval);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Each schedule message calls this again after it is handled, so once started the periodic
     * flush keeps going at the interval read from the config at that moment.
     */
    public void flushSchedule() {
        try {
            final Message m = Message.obtain();
            m.what = WHAT_CONSUME_FLUSH_SCHEDULE;
            sendMessageDelayed(m, HinaContext.getInstance().getHinaConfig().getFlushInterval());
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void flushInstant() {
        try {
            final Message m = Message.obtain();
            m.what = WHAT_CONSUME_FLUSH_INSTANT;
            sendMessage(m);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void clear() {
        try {
            final Message m = Message.obtain();
            m.what = WHAT_CONSUME_DELETE_ALL;
            sendMessage(m);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    private void sendMessage(Message message) {
        synchronized (mHandlerLock) {
            if (mHandler == null) {
                LogUtils.i(TAG, "Dead Consumer dropping a message: " + message.what);
            } else {
                mHandler.sendMessage(message);
            }
        }
    }

    public void sendMessageDelayed(Message message, long delay) {
        synchronized (mHandlerLock) {
            if (mHandler == null) {
                LogUtils.i(TAG, "Dead Consumer dropping a message: " + message.what);
            } else {
                // Only the message code is checked, not its time, so a pending delay is never
                // moved earlier. For example, flushDelayed(5000) followed by flushDelayed(1000)
                // still fires at 5000.
                if (!mHandler.hasMessages(message.what)) {
                    mHandler.sendMessageDelayed(message, delay);
                }
            }
        }
    }

    /* package */ class ConsumeHandler extends Handler {
        public ConsumeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // The instant batch is sent before the regular batch, each capped at 50
                    // events.
                    case WHAT_CONSUME_FLUSH_QUEUE:
                        handleFlush(true);
                        handleFlush(false);
                        break;
                    case WHAT_CONSUME_FLUSH_SCHEDULE:
                        handleFlush(false);
                        // Re-arms the periodic flush even when the flush just above was not
                        // allowed.
                        flushSchedule();
                        break;
                    case WHAT_CONSUME_FLUSH_INSTANT:
                        handleFlush(true);
                        break;
                    case WHAT_CONSUME_DELETE_ALL:
                        HinaLibManager.getInstance().delete(new String[0]);
                        break;
                    default:
                        LogUtils.i(TAG, "Unexpected message received by event consume: " + msg);
                }
            } catch (final Exception e) {
                LogUtils.i(TAG, "Consume threw an unhandled exception", e);
            }
        }
    }


    public void handleFlush(boolean isInstant) {
        if (flushPermission()) {
            // The result holds the ids as a JSON array string, then the event payload, then the
            // gzip value that is passed on to the server.
            final String[] event = HinaLibManager.getInstance().queryEventData(isInstant, 50);
            if (event != null) {
                final String eventIds = event[0];
                final String eventData = event[1];
                final String gzip = event[2];
                if (TextUtils.isEmpty(eventData) || TextUtils.isEmpty(eventIds)) {
                    LogUtils.i(TAG, "HinaCloudSDK data check failed.");
                    return;
                }

                final String data = HinaLibManager.getInstance().invokeModuleFunction("lib_zip", "gzip_data", eventData);
                if (data == null) {
                    LogUtils.i(TAG, "HinaCloudSDK data zip failed.");
                    // A batch that cannot be compressed is deleted without being sent, so it is
                    // not queried again on every flush.
                    deleteData(eventIds);
                    return;
                }

                final HashMap<String, String> map = new HashMap<>();
                map.put("data", data);
                map.put("gzip", gzip);
                // The key is only added for instant batches; regular batches carry only the data
                // and gzip entries.
                if (isInstant) {
                    map.put("instant_event", "true");
                }
                final String msg = JsonUtils.formatJson(eventData);
                // The listener reads the SSL factory and server URL from the config each time it
                // is asked, so config changes apply to the next send.
                HinaLibManager.getInstance().invokeModuleFunction("lib_net", "send_data", new OnSendDataListener() {
                    @Override
                    public SSLSocketFactory getSslSocketFactory() {
                        return HinaContext.getInstance().getHinaConfig().getSSLSocketFactory();
                    }

                    @Override
                    public String getServerUrl() {
                        return HinaContext.getInstance().getHinaConfig().getServerUrl();
                    }

                    @Override
                    public HashMap<String, String> getMap() {
                        return map;
                    }

                    @Override
                    public void onSuccess() {
                        LogUtils.i(TAG, "valid message: \n" + msg);
                        // Only success removes the batch. On error the rows stay stored and the
                        // next flush queries them again.
                        deleteData(eventIds);
                    }

                    @Override
                    public void onError(int httpCode, String errorMessage) {
                        LogUtils.i(TAG, "invalid message: \n" + msg);
                        // An httpCode of -1 is treated as having no server response, so only the
                        // error message is logged.
                        if (httpCode == -1) {
                            LogUtils.i(TAG, errorMessage);
                        } else {
                            LogUtils.i(TAG, String.format(TimeUtils.SDK_LOCALE, "ret_code: %d", httpCode));
                            LogUtils.i(TAG, String.format(TimeUtils.SDK_LOCALE, "ret_content: %s", errorMessage));
                        }
                    }
                });
            }
        }
    }

    /**
     * Turns the id JSON array text into a String array for delete. Malformed text is logged and
     * nothing is deleted.
     */
    private void deleteData(String idStr) {
        try {
            final JSONArray jsonArray = new JSONArray(idStr);
            final String[] ids = new String[jsonArray.length()];
            for (int i = 0; i < jsonArray.length(); i++) {
                ids[i] = jsonArray.getString(i);
            }
            HinaLibManager.getInstance().delete(ids);
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * 是否可以刷新数据
     * @return true 可刷新；false 不可刷新
     */
    private boolean flushPermission() {
        try {
            if (HinaContext.getInstance().getHinaConfig().isDisableSDK()) {
                LogUtils.i(TAG, "SDK is disabled.");
                return false;
            }

            if (TextUtils.isEmpty(HinaContext.getInstance().getHinaConfig().getServerUrl())) {
                LogUtils.i(TAG, "Server url is null or empty.");
                return false;
            }

            final String networkTypeString = NetworkUtils.networkType(HinaContext.getInstance().getContext());
            if (!isShouldFlush(networkTypeString, HinaContext.getInstance().getHinaConfig().getNetworkTypePolicy())) {
                LogUtils.i(TAG, "Current network type is not permission flush.");
                return false;
            }

            String mainProcessName = ProcessUtils.getMainProcessName(HinaContext.getInstance().getContext());
            // Allows uploads when the main process name cannot be found or this is the main
            // process, which keeps other processes of the app from sending.
            return TextUtils.isEmpty(mainProcessName) || mainProcessName.equals(ProcessUtils.getCurrentProcessName());
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
            return false;
        }
    }

    /**
     * 检查数据是否可以发送
     *
     * @param networkType 网络类型
     * @param networkTypePolicy 网络策略
     * @return true 可发送；false 不可发送
     */
    public static boolean isShouldFlush(String networkType, int networkTypePolicy) {
        // The policy is a bitmask over network types. For example, "4G" maps to 4, and with a
        // policy of 12 (4|8) the test gives 4&12=4, so the flush is allowed. "2G" maps to 1, and
        // 1&12=0 blocks it.
        int networkTypeValue = toNetworkType(networkType);
        return (networkTypeValue & networkTypePolicy) != 0;
    }

    private static int toNetworkType(String networkType) {
        // unknown or missing network types map to all bits
        if ("NULL".equals(networkType)) {
            // 255 sets the low eight bits, so these types pass any policy with a bit among them.
            return 255;
        } else if ("WIFI".equals(networkType)) {
            return 8;
        } else if ("2G".equals(networkType)) {
            return 1;
        } else if ("3G".equals(networkType)) {
            return 2;
        } else if ("4G".equals(networkType)) {
            return 4;
        } else if ("5G".equals(networkType)) {
            return 16;
        }
        return 255;
    }

    private static final String TAG = "HinaEventConsume";
    private final Object mHandlerLock = new Object();
    private final ConsumeHandler mHandler;
    /**
     * Codes identify the message kind; delayed sends are deduplicated per code.
     */
    private static final int WHAT_CONSUME_FLUSH_QUEUE = 1;
    private static final int WHAT_CONSUME_FLUSH_SCHEDULE = 2;
    private static final int WHAT_CONSUME_FLUSH_INSTANT = 3;
    private static final int WHAT_CONSUME_DELETE_ALL = 4;

}
