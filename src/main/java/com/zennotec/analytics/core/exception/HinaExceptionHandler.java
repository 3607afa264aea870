/*
 * Hooks into the JVM's uncaught-exception path. On a crash it may queue an H_AppCrashed event and
 * then notifies each registered ItemExceptionHandler. It then blocks for up to three seconds while
 * the event queue drains. Finally it hands the crash to the default handler that was installed
 * before it.
 */
package com.zennotec.analytics.core.exception;

import com.zennotec.analytics.HinaConfig;
import com.zennotec.analytics.HinaContext;
import com.zennotec.analytics.common.utils.LogUtils;
import com.zennotec.analytics.core.factory.HinaEventFactory;
import com.zennotec.analytics.core.task.HinaEventTaskManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Records H_AppCrashed (with enableTrackAppCrash), tells the registered items, waits for queued
 * events to be stored, then passes the crash on to the handler that was there before.
 */
public class HinaExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final List<ItemExceptionHandler> sItemHandlers = new CopyOnWriteArrayList<>();
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public HinaExceptionHandler() {
        // Captures the default handler present at construction, so create this object before
        // installing it as the default. If it were created afterwards, it would capture itself and
        // call itself without end.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static void addExceptionHandler(ItemExceptionHandler handler) {
        // Null handlers and handlers already registered are ignored. The copy-on-write list lets a
        // crash iterate over it while another thread adds to it.
        if (handler != null && !sItemHandlers.contains(handler)) {
            sItemHandlers.add(handler);
        }
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            HinaConfig config = HinaContext.getInstance().getHinaConfig();
            if (config != null && config.isEnableTrackAppCrash()) {
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                JSONObject properties = new JSONObject().put("H_app_crashed_reason", writer.toString());
                // The stack trace is taken on the crashing thread, but the event itself is built
                // on the task thread, queued behind any events already pending.
                HinaEventTaskManager.getInstance().runOnNewTask(() -> HinaEventFactory.getInstance().newEvent("H_AppCrashed", "track", properties));
            }
            for (ItemExceptionHandler handler : sItemHandlers) {
                handler.uncaughtException(t, e);
            }
            // The task queue runs in order, so once this marker runs every event above is stored.
            CountDownLatch latch = new CountDownLatch(1);
            HinaEventTaskManager.getInstance().runOnNewTask(latch::countDown);
            latch.await(3, TimeUnit.SECONDS);
        } catch (Exception ex) {
            LogUtils.printStackTrace(ex);
        }
        // This sits outside the try, so the previous handler gets the crash even when recording or
        // waiting failed.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(t, e);
        }
    }
}
