package com.syvoro.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.zennotec.analytics.core.task.HinaEventTaskManager;
import com.zennotec.uniplugin.HinaAPIModule;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The uni-app host's part, under Robolectric: it creates HinaAPIModule, hands it the instance
 * whose context is the app's, and calls its @UniJSMethod methods as the runtime does. Android
 * starts and stops the app's activities, and time passes on Robolectric's clock.
 */
public class Host {
    public final HinaAPIModule module = new HinaAPIModule();
    private ActivityController<? extends Activity> mActivity;

    public Host() {
        module.mUniSDKInstance = new UniSDKInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Calls the module's method of that name, each argument converted to its parameter's type.
     */
    public Object call(String name, Object... args) throws Exception {
        JSONArray json = (JSONArray) JSON.toJSON(args);
        for (Method method : HinaAPIModule.class.getMethods()) {
            if (method.getName().equals(name) && method.isAnnotationPresent(UniJSMethod.class)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    values[i] = i < json.size() ? json.getObject(i, method.getGenericParameterTypes()[i]) : null;
                    if (values[i] == null && types[i].isPrimitive()) {
                        values[i] = types[i] == boolean.class ? (Object) false : (Object) 0;
                    }
                }
                return method.invoke(module, values);
            }
        }
        throw new NoSuchMethodException(name + " is no @UniJSMethod of HinaAPIModule");
    }

    /**
     * One line of a calls file: "method [json array of arguments]", "wait MS", "open CLASS" or
     * "close". Gives what the call returned, if anything.
     */
    public Object play(String line) throws Exception {
        String[] parts = line.trim().split("\\s+", 2);
        String rest = parts.length > 1 ? parts[1].trim() : "";
        switch (parts[0]) {
            case "wait":
                waitFor(Long.parseLong(rest));
                return null;
            case "open":
                open(Class.forName(rest).asSubclass(Activity.class));
                return null;
            case "close":
                close();
                return null;
            default:
                return call(parts[0], rest.isEmpty() ? new Object[0] : JSON.parseArray(rest).toArray());
        }
    }

    public void waitFor(long millis) throws Exception {
        // what is queued happens now, before the clock moves and fires delayed flushes
        drain();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        drain();
    }

    public void open(Class<? extends Activity> activity) {
        mActivity = Robolectric.buildActivity(activity).setup();
    }

    public void close() {
        if (mActivity != null) {
            mActivity.pause().stop().destroy();
            mActivity = null;
        }
    }

    /**
     * Lets queued work finish: the SDK's task queue, its upload thread and the main looper.
     */
    public void drain() throws Exception {
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            HinaEventTaskManager.getInstance().runOnNewTask(latch::countDown);
            latch.await(30, TimeUnit.SECONDS);
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof HandlerThread && "hina_event_consume".equals(thread.getName())) {
                    shadowOf(((HandlerThread) thread).getLooper()).idle();
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
