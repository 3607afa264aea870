/*
 * Calls HinaCloudSDK.getInstance() directly after the module's init. It checks timer pause, clear
 * and background handling, push id unset, disable and enable, ID listeners, the string length
 * limit, the first-day check, what starts an upload, the store size limit, crash capture, and
 * calls made before init. The duration helper returns the first received event of a name, so each
 * timed name is ended only once per test.
 */
package com.syvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.alibaba.fastjson.JSONObject;
import com.syvoro.app.wxapi.WXEntryActivity;
import com.zennotec.analytics.HinaCloudSDK;
import com.zennotec.analytics.HinaCloudSDKEmptyImpl;
import com.zennotec.analytics.common.listener.HinaEventListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

/**
 * The SDK's Java API, as an app's code calls it once the plug-in has run init.
 */
public class HinaCloudSDKTest extends SdkTestBase {

    private double duration(String event) {
        return receivedEvent(event).getJSONObject("properties").getDoubleValue("event_duration");
    }

    @Test
    public void pausedTimersStopCountingAndClearedOnesGiveNoDuration() throws Exception {
        init("{}");
        HinaCloudSDK sdk = HinaCloudSDK.getInstance();
        // Both timers start together. "paused" counts 1000 ms, stops through the 5000 ms pause,
        // then counts 1000 ms more, so 2.0 seconds is expected.
        sdk.trackTimerStart("paused");
        sdk.trackTimerStart("cleared");
        host.waitFor(1000);
        sdk.trackTimerPause("paused");
        host.waitFor(5000);
        sdk.trackTimerResume("paused");
        host.waitFor(1000);
        sdk.trackTimerEnd("paused", null);
        // clearTrackTimer drops the running "cleared" timer. Ending it still sends the event, but
        // without event_duration.
        sdk.clearTrackTimer();
        sdk.trackTimerEnd("cleared", null);
        flush();
        assertEquals(2.0, duration("paused"), 0.1);
        assertFalse(receivedEvent("cleared").getJSONObject("properties").containsKey("event_duration"));
    }

    @Test
    public void timersStopCountingInTheBackground() throws Exception {
        init("{}");
        host.open(WXEntryActivity.class);
        HinaCloudSDK.getInstance().trackTimerStart("watch");
        host.waitFor(1000);
        // Closing the only activity sends the app to the background. The 10000 ms spent there are
        // expected to be skipped, leaving 1000 ms before and 1000 ms after, about 2.0 seconds.
        host.close();
        host.waitFor(10000);
        host.open(WXEntryActivity.class);
        host.waitFor(1000);
        HinaCloudSDK.getInstance().trackTimerEnd("watch", null);
        flush();
        assertEquals(2.0, duration("watch"), 0.1);
    }

    @Test
    public void unsetPushIdUnsetsWhatWasSet() throws Exception {
        init("{}");
        HinaCloudSDK.getInstance().setPushUId("jpush", "t1");
        host.drain();
        HinaCloudSDK.getInstance().unsetPushUId("jpush");
        // The first unset sends user_unset with the jpush key. The second finds nothing set and
        // sends nothing.
        HinaCloudSDK.getInstance().unsetPushUId("jpush");
        host.drain();
        flush();
        assertEquals(Arrays.asList("user_set", "user_unset"), receivedNames());
        assertTrue(received().get(1).getJSONObject("properties").containsKey("jpush"));
    }

    @Test
    public void disabledSdkRecordsAndSendsNothing() throws Exception {
        init("{}");
        // While disabled, track stores no row at all. After enableSDK, only the later event goes
        // out.
        HinaCloudSDK.getInstance().disableSDK();
        HinaCloudSDK.getInstance().track("off");
        flush();
        assertEquals(0, storedCount());
        HinaCloudSDK.getInstance().enableSDK();
        HinaCloudSDK.getInstance().track("on");
        host.drain();
        flush();
        assertEquals(Collections.singletonList("on"), receivedNames());
    }

    @Test
    public void listenersHearOfIdChanges() throws Exception {
        init("{}");
        List<String> heard = new ArrayList<>();
        HinaCloudSDK.getInstance().addEventListener(new HinaEventListener() {
            @Override
            public void setDeviceUId() {
                // The listener reads the id back from the SDK, which shows the new value is
                // already set when it is called.
                heard.add("device:" + HinaCloudSDK.getInstance().getDeviceUId());
            }

            @Override
            public void setUserUId() {
                heard.add("user:" + HinaCloudSDK.getInstance().getUserUId());
            }
        });
        HinaCloudSDK.getInstance().setDeviceUId("d1");
        HinaCloudSDK.getInstance().setUserUId("u1");
        // Setting the same user id twice notifies once, so two entries are heard in all.
        HinaCloudSDK.getInstance().setUserUId("u1");
        assertEquals(Arrays.asList("device:d1", "user:u1"), heard);
    }

    @Test
    public void longStringValuesAreCut() throws Exception {
        init("{}");
        // A limit of 5 cuts "abcdefgh" to "abcde". The number 123456789 passes whole, so only
        // string values are cut.
        HinaCloudSDK.getInstance().setLimitLength(5);
        HinaCloudSDK.getInstance().track("buy", new org.json.JSONObject().put("note", "abcdefgh").put("n", 123456789));
        flush();
        JSONObject properties = receivedEvent("buy").getJSONObject("properties");
        assertEquals("abcde", properties.getString("note"));
        assertEquals(123456789, properties.getIntValue("n"));
    }

    @Test
    public void firstDayIsTheDayItWasFirstAskedOrSet() throws Exception {
        init("{}");
        long now = System.currentTimeMillis();
        assertTrue(HinaCloudSDK.getInstance().isFirstDay(now));
        assertTrue(HinaCloudSDK.getInstance().isFirstDay(now));
        // Two days ahead is 2 * 24 * 3600 * 1000L = 172,800,000 ms. The L makes the product a
        // long.
        assertFalse(HinaCloudSDK.getInstance().isFirstDay(now + 2 * 24 * 3600 * 1000L));
    }

    @Test
    public void uploadsStartAtPendSizeOnIntervalAndWhenNetworkReturns() throws Exception {
        // With a pend size of 2, event a waits and event b uploads both. Event c waits for the
        // 60000 ms interval. Event d goes out only when each registered network callback reports a
        // network available.
        init("{flushPendSize: 2, flushInterval: 60000}");
        HinaCloudSDK sdk = HinaCloudSDK.getInstance();
        sdk.track("a");
        host.drain();
        assertEquals(0, received().size());
        sdk.track("b");
        host.drain();
        assertEquals(Arrays.asList("a", "b"), receivedNames());

        sdk.track("c");
        host.waitFor(60000);
        assertEquals(Arrays.asList("a", "b", "c"), receivedNames());

        sdk.track("d");
        host.drain();
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(manager).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        host.drain();
        assertEquals(Arrays.asList("a", "b", "c", "d"), receivedNames());
    }

    @Test
    public void aFullStoreDropsItsOldestEvents() throws Exception {
        // With no server URL and a cache size of 1, one event fits. Adding a second leaves zero
        // stored rows, not one.
        init("{serverUrl: '', maxCacheSizeForAndroid: 1}");
        HinaCloudSDK.getInstance().track("oldest");
        host.drain();
        assertEquals(1, storedCount());
        HinaCloudSDK.getInstance().track("newer");
        host.drain();
        assertEquals(0, storedCount());
    }

    @Test
    public void crashIsRecordedWithOpenPagesThenPassedOn() throws Exception {
        List<Throwable> passedOn = new ArrayList<>();
        // A default handler is set before init so the SDK's crash handler has one to pass the
        // exception on to. The handler read back after init is then called directly.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        init("{enableTrackAppCrash: true}");
        host.open(WXEntryActivity.class);
        host.waitFor(1000);
        RuntimeException crash = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        flush();
        assertEquals(Collections.singletonList(crash), passedOn);
        assertTrue(receivedEvent("H_AppCrashed").getJSONObject("properties").getString("H_app_crashed_reason").contains("boom"));
        // The open page's leave is recorded when the crash happens, with the 1000 ms it was open.
        assertEquals(1.0, duration("H_AppPageLeave"), 0.1);
    }

    @Test
    public void callsBeforeInitDoNothing() throws Exception {
        // Before init, getInstance gives the empty implementation. Calls do nothing and
        // getDeviceUId returns an empty string. The early event is never stored, so nothing
        // arrives after init and flush.
        assertTrue(HinaCloudSDK.getInstance() instanceof HinaCloudSDKEmptyImpl);
        host.call("track", "early", null);
        host.call("setUserUId", "u1");
        assertEquals("", host.call("getDeviceUId"));
        init("{}");
        // After init, repeated getInstance calls return one shared instance.
        assertSame(HinaCloudSDK.getInstance(), HinaCloudSDK.getInstance());
        assertEquals("", HinaCloudSDK.getInstance().getUserUId());
        flush();
        assertEquals(0, received().size());
        assertNull(receivedEvent("early"));
    }
}
