/*
 * Checks which automatic events the SDK sends under different autoTrackTypePolicy values, what
 * page and view properties those events carry, and which views and activities the ignore settings
 * leave out. Each test calls init with its options, drives activities through the Host or calls
 * the SDK directly, then calls flush so queued events reach the collector. It then asserts on the
 * names and properties received. Ignore settings are applied by reflection on the config
 * interfaces, through the config helper.
 */
package com.syvoro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.syvoro.app.wxapi.WXEntryActivity;
import com.syvoro.app.wxapi.WXPayEntryActivity;
import com.zennotec.analytics.HinaCloudSDK;
import com.zennotec.analytics.autotrack.annotation.AutoTrackAnnotationIgnoreAppClick;
import com.zennotec.analytics.common.install.HinaLibManager;
import com.zennotec.analytics.core.config.IAutoTrackConfigActivity;
import com.zennotec.analytics.core.config.IAutoTrackConfigView;

import android.view.View;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * lib_auto_track, started by the activities' lifecycle, and its config.
 */
public class AutoTrackTest extends SdkTestBase {

    /**
     * Its only content is the ignore-click annotation, so a View built on an instance of it tests
     * whether that annotation alone stops clicks.
     */
    @AutoTrackAnnotationIgnoreAppClick
    public static class NoClickActivity extends Activity {
    }

    /**
     * Calls a one-argument method by name on a config class through HinaLibManager's reflection
     * call, wrapping arg and its parameter type in one-element arrays. type must be the declared
     * parameter type, not the argument's own class: Class.class for ignoreAutoTrackActivity,
     * View.class for ignoreView.
     */
    private void config(Class<?> config, String method, Object arg, Class<?> type) {
        HinaLibManager.getInstance().reflectInvokeClassMethod(config, method, new Object[]{arg}, new Class[]{type});
    }

    @Test
    public void policyFifteenSendsTheWholeVisit() throws Exception {
        // Policy 15 is expected to yield all four lifecycle events in order, and both durations
        // follow the 2000 ms wait: 2000 ms reads as 2.0 seconds, within 0.1.
        init("{autoTrackTypePolicy: 15}");
        host.open(WXEntryActivity.class);
        host.waitFor(2000);
        host.close();
        flush();
        assertEquals(Arrays.asList("H_AppStart", "H_AppViewScreen", "H_AppPageLeave", "H_AppEnd"), receivedNames());
        assertEquals(WXEntryActivity.class.getCanonicalName(),
                receivedEvent("H_AppViewScreen").getJSONObject("properties").getString("H_screen_name"));
        assertEquals(2.0, receivedEvent("H_AppPageLeave").getJSONObject("properties").getDoubleValue("event_duration"), 0.1);
        assertEquals(2.0, receivedEvent("H_AppEnd").getJSONObject("properties").getDoubleValue("event_duration"), 0.1);
    }

    @Test
    public void policyOneSendsOnlyTheStartAndThePageLeave() throws Exception {
        // The visit is the same as under policy 15, but only the start and the page leave are
        // expected.
        init("{autoTrackTypePolicy: 1}");
        host.open(WXEntryActivity.class);
        host.waitFor(1000);
        host.close();
        flush();
        assertEquals(Arrays.asList("H_AppStart", "H_AppPageLeave"), receivedNames());
    }

    @Test
    public void overlappingActivitiesMakeOneStartAndOneEnd() throws Exception {
        init("{autoTrackTypePolicy: 3}");
        host.open(WXEntryActivity.class);
        // The second activity goes from setup to destroy at once, inside the first activity's
        // visit. The expected names show it adds no start or end of its own, so start and end
        // follow the app's visits, not each activity.
        Robolectric.buildActivity(WXPayEntryActivity.class).setup().pause().stop().destroy();
        host.waitFor(1000);
        host.close();
        // Opening again after the close starts a new visit, which gives the second start, leave
        // and end group.
        host.open(WXEntryActivity.class);
        host.waitFor(1000);
        host.close();
        flush();
        // the second activity was open for no time, so its page leave is dropped
        assertEquals(Arrays.asList("H_AppStart", "H_AppPageLeave", "H_AppEnd",
                "H_AppStart", "H_AppPageLeave", "H_AppEnd"), receivedNames());
    }

    @Test
    public void pageViewsCarryUrlTitleAndTheReferrerInOrder() throws Exception {
        // trackViewScreen is called three ways, with a URL and properties, with null properties,
        // and with an activity, and the events are then read by their position in received().
        init("{autoTrackTypePolicy: 8}");
        HinaCloudSDK.getInstance().trackViewScreen("page/a", new org.json.JSONObject().put("H_title", "A"));
        HinaCloudSDK.getInstance().trackViewScreen("page/b", null);
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class).get();
        HinaCloudSDK.getInstance().trackViewScreen(activity);
        host.drain();
        flush();
        JSONObject a = received().get(0).getJSONObject("properties");
        JSONObject b = received().get(1).getJSONObject("properties");
        JSONObject c = received().get(2).getJSONObject("properties");
        assertEquals("page/a", a.getString("H_url"));
        // The first page has no page before it, so no referrer key is set at all.
        assertFalse(a.containsKey("H_referrer"));
        // Each page's URL and title become the next page's referrer. page/a with title A becomes
        // the referrer of page/b, and page/b becomes the referrer of the activity page.
        assertEquals("page/a", b.getString("H_referrer"));
        assertEquals("A", b.getString("H_referrer_title"));
        assertEquals("page/b", c.getString("H_referrer"));
        assertEquals(WXEntryActivity.class.getCanonicalName(), c.getString("H_screen_name"));
        assertEquals("Syvoro", c.getString("H_title"));
    }

    @Test
    public void ignoredActivityGetsNoPageViewButItsPageLeave() throws Exception {
        init("{autoTrackTypePolicy: 8}");
        // The activity is ignored before it opens. Its page view disappears, but the page leave
        // still arrives as the only event.
        config(IAutoTrackConfigActivity.class, "ignoreAutoTrackActivity", WXEntryActivity.class, Class.class);
        host.open(WXEntryActivity.class);
        host.waitFor(1000);
        host.close();
        flush();
        assertEquals(Collections.singletonList("H_AppPageLeave"), receivedNames());
    }

    @Test
    public void clickCarriesTheViewAndItsPage() throws Exception {
        init("{}");
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        Button button = new Button(activity);
        button.setText("Pay");
        // setViewId and setViewProperties take two arguments each, so they are invoked here
        // directly rather than through the one-argument config helper.
        HinaLibManager.getInstance().reflectInvokeClassMethod(IAutoTrackConfigView.class, "setViewId",
                new Object[]{button, "pay_button"}, new Class[]{View.class, String.class});
        HinaLibManager.getInstance().reflectInvokeClassMethod(IAutoTrackConfigView.class, "setViewProperties",
                new Object[]{button, new org.json.JSONObject().put("sku", "s1")}, new Class[]{View.class, org.json.JSONObject.class});
        // The expected click merges the view's class, its custom id and text, the hosting
        // activity's name, the properties stored on the view (sku) and those passed with the call
        // (from).
        HinaCloudSDK.getInstance().trackViewAppClick(button, new org.json.JSONObject().put("from", "test"));
        host.drain();
        flush();
        JSONObject properties = receivedEvent("H_AppClick").getJSONObject("properties");
        assertEquals("android.widget.Button", properties.getString("H_element_type"));
        assertEquals("pay_button", properties.getString("H_element_id"));
        assertEquals("Pay", properties.getString("H_element_content"));
        assertEquals(WXEntryActivity.class.getCanonicalName(), properties.getString("H_screen_name"));
        assertEquals("s1", properties.getString("sku"));
        assertEquals("test", properties.getString("from"));
    }

    @Test
    public void ignoredViewsViewTypesAndActivitiesSendNoClick() throws Exception {
        init("{}");
        Activity activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        Button ignoredView = new Button(activity);
        config(IAutoTrackConfigView.class, "ignoreView", ignoredView, View.class);
        config(IAutoTrackConfigView.class, "ignoreViewType", TextView.class, Class.class);
        // All three of these clicks are expected to be dropped. The first view is ignored itself,
        // and TextView is an ignored type. Button extends TextView, so the plain Button is dropped
        // too.
        HinaCloudSDK.getInstance().trackViewAppClick(ignoredView);
        HinaCloudSDK.getInstance().trackViewAppClick(new TextView(activity));
        HinaCloudSDK.getInstance().trackViewAppClick(new Button(activity));
        // Once WXEntryActivity is ignored, a View on it sends nothing. A View on NoClickActivity
        // sends nothing either, because of that activity's annotation.
        config(IAutoTrackConfigActivity.class, "ignoreAutoTrackActivity", WXEntryActivity.class, Class.class);
        HinaCloudSDK.getInstance().trackViewAppClick(new View(activity));
        HinaCloudSDK.getInstance().trackViewAppClick(new View(Robolectric.buildActivity(NoClickActivity.class).setup().get()));
        // Resuming the activity lifts its ignore. So only the click that follows is expected, and
        // its element type is android.view.View.
        config(IAutoTrackConfigActivity.class, "resumeAutoTrackActivity", WXEntryActivity.class, Class.class);
        HinaCloudSDK.getInstance().trackViewAppClick(new View(activity));
        host.drain();
        flush();
        assertEquals(Collections.singletonList("H_AppClick"), receivedNames());
        assertEquals("android.view.View", received().get(0).getJSONObject("properties").getString("H_element_type"));
    }

    @Test
    public void weChatActivitiesAreDeclaredExportedAndStart() throws Exception {
        // Each activity must be declared exported, and opening and closing it by play commands
        // works. init is never called here, so no H_AppStart is expected.
        for (Class<? extends Activity> activity : Arrays.asList(WXEntryActivity.class, WXPayEntryActivity.class)) {
            assertTrue(RuntimeEnvironment.getApplication().getPackageManager()
                    .getActivityInfo(new ComponentName(RuntimeEnvironment.getApplication(), activity), 0).exported);
            host.play("open " + activity.getName());
            host.play("close");
        }
        assertNull(receivedEvent("H_AppStart"));
    }
}
