/*
 * Gives each Robolectric test a reset SDK, a fresh collector and Host, and helpers that init and
 * flush through the module and read back what was received or stored. setUp restores the SDK's
 * static and singleton fields by reflection before every test. tearDown runs queued work out and
 * stops the collector. Received events are parsed from the text the collector prints, one JSON
 * object per line.
 */
package com.syvoro.app;

import android.database.Cursor;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.syvoro.example.Host;
import com.zennotec.analytics.HinaCloudSDK;
import com.zennotec.analytics.HinaContext;
import com.zennotec.analytics.autotrack.utils.ReferrerDataUtils;
import com.zennotec.analytics.common.install.HinaLibManager;
import com.zennotec.analytics.common.utils.EventDataUtils;
import com.zennotec.analytics.common.utils.NetworkUtils;
import com.zennotec.analytics.core.exception.HinaExceptionHandler;
import com.zennotec.analytics.core.task.HinaEventConsume;
import com.zennotec.analytics.core.timer.EventTimerManager;
import com.zennotec.collector.CollectorServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import android.os.Handler;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets the app as Android starts it, a Host playing the uni-app runtime, and the
 * collection server on a free port. The SDK's singletons outlive a test, so they start afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected Host host;
    protected CollectorServer collector;
    /**
     * Holds all the collector has printed in this test. received() parses it afresh on each call,
     * so results only grow within a test.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    @Before
    public void setUp() throws Exception {
        set(HinaCloudSDK.class, null, "instance", null);
        set(HinaLibManager.class, HinaLibManager.getInstance(), "mDisableLib", false);
        ((Map<?, ?>) get(HinaLibManager.class, HinaLibManager.getInstance(), "mLibMap")).clear();
        // Listeners and the common-properties callback live on the HinaContext singleton and would
        // otherwise reach the next test.
        HinaContext.getInstance().getEventListenerList().clear();
        HinaContext.getInstance().setCommonPropertiesCallBack(null);
        ((Handler) get(HinaEventConsume.class, HinaEventConsume.getInstance(), "mHandler")).removeCallbacksAndMessages(null);
        // mBackgroundTime is set back to -1, the value appBecomeActive treats as never
        // backgrounded, so a test that ends in the background skips no time in the next.
        EventTimerManager.getInstance().clearTimers();
        set(EventTimerManager.class, EventTimerManager.getInstance(), "mBackgroundTime", -1L);
        // Null referrer fields make the first page of each test have no referrer, as the page view
        // test expects.
        for (String field : new String[]{"sCurrentScreenUrl", "sReferrerUrl", "sCurrentScreenTitle", "sReferrerTitle"}) {
            set(ReferrerDataUtils.class, null, field, null);
        }
        // Resets the length limit, which longStringValuesAreCut lowers to 5.
        EventDataUtils.setLimitLength(1024);
        set(NetworkUtils.class, null, "sNetworkCallback", null);
        ((List<?>) get(HinaExceptionHandler.class, null, "sItemHandlers")).clear();
        Thread.setDefaultUncaughtExceptionHandler(null);
        // The collector is given port 0, and serverUrl reads its real port through getPort. The
        // PrintStream flushes on each line, in UTF-8, into received.
        collector = new CollectorServer(0, new PrintStream(received, true, "UTF-8"));
        collector.start();
        host = new Host();
    }

    @After
    public void tearDown() throws Exception {
        // work a test left queued would otherwise run in the next one
        host.drain();
        collector.stop();
    }

    protected String serverUrl() {
        return "http://127.0.0.1:" + collector.getPort() + "/sa";
    }

    /**
     * init through the module, with serverUrl pointing at the collector unless options name one.
     */
    protected void init(String options) throws Exception {
        JSONObject json = JSON.parseObject(options);
        // putIfAbsent keeps any serverUrl the options name, even an empty one, which is how tests
        // turn uploading off.
        json.putIfAbsent("serverUrl", serverUrl());
        host.call("init", json);
        // Draining lets init's queued work finish before the test goes on.
        host.drain();
    }

    protected void flush() throws Exception {
        // Draining after flush lets the upload finish before any assertion reads received or
        // storedCount.
        host.call("flush");
        host.drain();
    }

    /**
     * Every event the collector has received so far.
     */
    protected List<JSONObject> received() {
        List<JSONObject> events = new ArrayList<>();
        // Splits the output on newlines and skips blank lines, such as the one after the final
        // newline.
        for (String line : new String(received.toByteArray(), StandardCharsets.UTF_8).split("\n")) {
            if (!line.trim().isEmpty()) {
                events.add(JSON.parseObject(line));
            }
        }
        return events;
    }

    protected List<String> receivedNames() {
        List<String> names = new ArrayList<>();
        for (JSONObject event : received()) {
            // Profile events have no event key, so their type, for example user_set, stands in as
            // the name.
            names.add(event.containsKey("event") ? event.getString("event") : event.getString("type"));
        }
        return names;
    }

    /**
     * Returns the first event whose event field matches, or null. Profile events never match
     * because they lack that key.
     */
    protected JSONObject receivedEvent(String name) {
        for (JSONObject event : received()) {
            if (name.equals(event.getString("event"))) {
                return event;
            }
        }
        return null;
    }

    protected int storedCount() {
        // Counts the rows still in the app's event content provider, that is, events stored and
        // not yet uploaded.
        Uri uri = Uri.parse("content://com.syvoro.app.EventContentProvider/events");
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Reads a possibly private field by reflection; target is null for static fields.
     */
    private static Object get(Class<?> type, Object target, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /**
     * Writes a possibly private field by reflection; target is null for static fields.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
