/*
 * Checks the module's methods as called by name through host.call, covering how init options map
 * into HinaConfig, then tracking, timers, profile calls, common properties and IDs. It also covers
 * uploading through a redirecting server, and settings changed after init. Events are stored first
 * and reach the collector only on flush. storedCount counts the rows still waiting, and received
 * shows what was uploaded.
 */
package com.syvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;
import com.zennotec.analytics.HinaConfig;
import com.zennotec.analytics.HinaContext;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

/**
 * The plug-in's methods, called as the uni-app runtime calls them.
 */
public class HinaAPIModuleTest extends SdkTestBase {

    @Test
    public void initTakesEveryOption() throws Exception {
        // Every option is read back from HinaConfig. Policy 9 is expected to turn on start and
        // screen tracking but not app end. maxCacheSizeForAndroid comes back through
        // getMaxCacheSize.
        init("{enableLog: true, autoTrackTypePolicy: 9, enableJSBridge: true, enableTrackAppCrash: true,"
                + " flushPendSize: 7, flushInterval: 3000, networkTypePolicy: 8, maxCacheSizeForAndroid: 4096}");
        HinaConfig config = HinaContext.getInstance().getHinaConfig();
        assertEquals(serverUrl(), config.getServerUrl());
        assertTrue(config.isEnableLog() && config.isEnableTrackAppCrash());
        assertTrue(config.isAutoTrackAppStart() && config.isAutoTrackAppScreen() && !config.isAutoTrackAppEnd());
        assertEquals(7, config.getFlushPendSize());
        assertEquals(3000, config.getFlushInterval());
        assertEquals(8, config.getNetworkTypePolicy());
        assertEquals(4096, config.getMaxCacheSize());
    }

    @Test
    public void initWithoutServerUrlSendsNothingAndKeepsEvents() throws Exception {
        // An explicit empty serverUrl replaces the collector default in init. flush then uploads
        // nothing, and the event stays stored.
        init("{serverUrl: ''}");
        host.call("track", "buy", null);
        flush();
        assertEquals(Collections.emptyList(), received());
        assertEquals(1, storedCount());
    }

    @Test
    public void trackStoresThenUploadsOnce() throws Exception {
        init("{}");
        host.call("track", "buy", JSON.parseObject("{price: 3.5}"));
        // An empty event name is expected to be rejected, so two track calls leave one stored row.
        host.call("track", "", new JSONObject());
        host.drain();
        assertEquals(1, storedCount());
        flush();
        JSONObject event = receivedEvent("buy");
        assertEquals("track", event.getString("type"));
        // anonymous_id equals getDeviceUId. The 3.5 comes back as a BigDecimal because fastjson
        // parses decimal numbers that way by default.
        assertEquals(host.call("getDeviceUId"), event.getString("anonymous_id"));
        assertEquals(new BigDecimal("3.5"), event.getJSONObject("properties").get("price"));
        assertEquals("Android", event.getJSONObject("properties").getString("H_os"));
        // The uploaded row is deleted. So the second flush sends nothing more, and received still
        // holds one event.
        assertEquals(0, storedCount());
        flush();
        assertEquals(1, received().size());
    }

    @Test
    public void timedEventCarriesItsDuration() throws Exception {
        init("{}");
        // Each duration follows its wait: 2500 ms gives 2.5 and 1000 ms gives 1.0. An empty object
        // and null are both accepted as end properties.
        host.call("trackTimerStart", "watch");
        host.waitFor(2500);
        host.call("trackTimerEnd", "watch", new JSONObject());
        host.call("trackTimerStart", "read");
        host.waitFor(1000);
        host.call("trackTimerEnd", "read", null);
        flush();
        assertEquals(2.5, receivedEvent("watch").getJSONObject("properties").getDoubleValue("event_duration"), 0.1);
        assertEquals(1.0, receivedEvent("read").getJSONObject("properties").getDoubleValue("event_duration"), 0.1);
    }

    @Test
    public void presetPropertiesDescribeDeviceAndApp() throws Exception {
        init("{}");
        JSONObject preset = (JSONObject) host.call("getPresetProperties");
        // These values describe the test app itself. H_is_first_day is true because each test
        // starts from fresh state.
        assertEquals("com.syvoro.app", preset.getString("H_app_id"));
        assertEquals("1.0.0", preset.getString("H_app_version"));
        assertTrue(preset.getIntValue("H_screen_width") > 0);
        assertEquals(Boolean.TRUE, preset.getBoolean("H_is_first_day"));
    }

    @Test
    public void commonPropertiesJoinEveryTrackedEventAndGivenOnesWin() throws Exception {
        init("{}");
        // The common price 1 loses to the tracked price 3, while the common channel is added. The
        // userSet event carries only city, so common properties join track events but not profile
        // events.
        host.call("registerCommonProperties", new JSONObject().fluentPut("channel", "store").fluentPut("price", 1));
        host.call("track", "buy", new JSONObject().fluentPut("price", 3));
        host.call("userSet", new JSONObject().fluentPut("city", "x"));
        flush();
        JSONObject properties = receivedEvent("buy").getJSONObject("properties");
        assertEquals("store", properties.getString("channel"));
        assertEquals(3, properties.getIntValue("price"));
        assertEquals(Collections.singleton("city"), received().get(1).getJSONObject("properties").keySet());
    }

    @Test
    public void profileCallsSendTheirTypesWithGivenPropertiesOnly() throws Exception {
        init("{}");
        // Seven calls are expected to send six events. The userAdd with the string "five" sends
        // nothing, and userAppend keeps only two of the three tags, so the repeated "a" is
        // dropped.
        host.call("userSet", new JSONObject().fluentPut("city", "x"));
        host.call("userSetOnce", new JSONObject().fluentPut("first", "y"));
        host.call("userAdd", JSON.parseObject("{coins: 5.5}"));
        host.call("userAdd", new JSONObject().fluentPut("coins", "five"));
        host.call("userAppend", "tags", Arrays.asList("a", "b", "a"));
        host.call("userUnset", "city");
        host.call("userDelete");
        flush();
        assertEquals(Arrays.asList("user_set", "user_setOnce", "user_add", "user_append", "user_unset", "user_delete"), receivedNames());
        assertEquals(new BigDecimal("5.5"), received().get(2).getJSONObject("properties").get("coins"));
        assertEquals(2, received().get(3).getJSONObject("properties").getJSONArray("tags").size());
    }

    @Test
    public void flushKeepsRowsUntilA2xxAndFollowsOneRedirect() throws Exception {
        // A local server on a free port answers /gone with 404 and any other path with a 307 whose
        // Location is the collector's URL.
        HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        moved.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Location", serverUrl());
            // A length of -1 tells HttpServer to send no response body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/gone") ? 404 : 307, -1);
            exchange.close();
        });
        moved.start();
        try {
            String base = "http://127.0.0.1:" + moved.getAddress().getPort();
            init("{serverUrl: '" + base + "/gone'}");
            host.call("track", "buy", null);
            // A 404 is not a 2xx answer, so the row stays stored for a later try.
            flush();
            assertEquals(1, storedCount());
            // /moved answers 307, so this flush follows the one redirect to the collector. The
            // event arrives there, and the row is then deleted.
            host.call("setServerUrl", base + "/moved");
            flush();
            assertEquals(Collections.singletonList("buy"), receivedNames());
            assertEquals(0, storedCount());
        } finally {
            // Stopping with no delay in finally frees the port even when an assertion fails.
            moved.stop(0);
        }
    }

    @Test
    public void clearDeletesEveryStoredEvent() throws Exception {
        // No server URL is set, so both rows stay stored until clear deletes them without
        // uploading.
        init("{serverUrl: ''}");
        host.call("track", "a", null);
        host.call("track", "b", null);
        host.drain();
        assertEquals(2, storedCount());
        host.call("clear");
        host.drain();
        assertEquals(0, storedCount());
    }

    @Test
    public void userIdSignsUpAndMarksLaterEventsUntilCleaned() throws Exception {
        init("{}");
        // setUserUId first sends H_SignUp with type track_signup. Events after it carry account_id
        // until cleanUserUId, and after that the key is absent.
        host.call("setUserUId", "u-1");
        host.drain();
        host.call("track", "with", null);
        host.drain();
        host.call("cleanUserUId");
        host.call("track", "without", null);
        flush();
        assertEquals(Arrays.asList("H_SignUp", "with", "without"), receivedNames());
        assertEquals("track_signup", received().get(0).getString("type"));
        assertEquals("u-1", receivedEvent("with").getString("account_id"));
        assertNull(receivedEvent("without").getString("account_id"));
    }

    @Test
    public void deviceIdIsKeptAndCanBeSet() throws Exception {
        init("{}");
        // The device id is non-empty and stays the same between calls. setDeviceUId replaces it
        // both in getDeviceUId and in the anonymous_id of later events.
        Object first = host.call("getDeviceUId");
        assertFalse(first.toString().isEmpty());
        assertEquals(first, host.call("getDeviceUId"));
        host.call("setDeviceUId", "device-9");
        host.call("track", "buy", null);
        flush();
        assertEquals("device-9", host.call("getDeviceUId"));
        assertEquals("device-9", receivedEvent("buy").getString("anonymous_id"));
    }

    @Test
    public void pushIdIsSentOncePerIdAndToken() throws Exception {
        init("{}");
        // Repeating the same id and token sends nothing, and a new token sends again. So two
        // user_set events are expected, and the last one carries t2.
        host.call("setPushUId", "jpush", "t1");
        host.call("setPushUId", "jpush", "t1");
        host.call("setPushUId", "jpush", "t2");
        host.drain();
        flush();
        assertEquals(Arrays.asList("user_set", "user_set"), receivedNames());
        assertEquals("t2", received().get(1).getJSONObject("properties").getString("jpush"));
    }

    @Test
    public void serverUrlAndNetworkPolicyCanChangeAfterInit() throws Exception {
        init("{serverUrl: ''}");
        host.call("track", "buy", null);
        host.call("setServerUrl", serverUrl());
        // Network policy 0 holds the upload back even though a server URL is now set. Policy 31
        // lets it through, and the event carries a nonzero send_time.
        host.call("setFlushNetworkPolicy", 0);
        flush();
        assertEquals(1, storedCount());
        host.call("setFlushNetworkPolicy", 31);
        flush();
        assertEquals(Collections.singletonList("buy"), receivedNames());
        assertNotEquals(0, received().get(0).getLongValue("send_time"));
    }
}
