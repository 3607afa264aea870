package com.zennotec.analytics.core.timer;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * The running event timers by event name. Timers stop counting while the app is in the
 * background.
 */
public class EventTimerManager {
    private final Map<String, EventTimer> mTimers = new HashMap<>();
    private long mBackgroundTime = -1;

    private EventTimerManager() {
    }

    private static class Holder {
        private static final EventTimerManager INSTANCE = new EventTimerManager();
    }

    public static EventTimerManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A second start for the same name starts it again.
     */
    public synchronized void addEventTimer(String eventName, EventTimer eventTimer) {
        mTimers.put(eventName, eventTimer);
    }

    /**
     * Ending a timer consumes it: the timer is taken out, so a second end finds none.
     */
    public synchronized EventTimer getEventTimer(String eventName) {
        return mTimers.remove(eventName);
    }

    public synchronized void updateEndTime(String eventName, long endTime) {
        EventTimer timer = mTimers.get(eventName);
        if (timer != null) {
            timer.setEndTime(endTime);
        }
    }

    /**
     * isPause true pauses the timer at time, false resumes it from time.
     */
    public synchronized void updateTimerState(String eventName, long time, boolean isPause) {
        EventTimer timer = mTimers.get(eventName);
        if (timer == null) {
            return;
        }
        if (isPause) {
            timer.pause(time);
        } else {
            timer.resume(time);
        }
    }

    public synchronized void clearTimers() {
        mTimers.clear();
    }

    public synchronized void appEnterBackground() {
        mBackgroundTime = SystemClock.elapsedRealtime();
    }

    public synchronized void appBecomeActive() {
        if (mBackgroundTime < 0) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        for (EventTimer timer : mTimers.values()) {
            timer.skip(mBackgroundTime, now);
        }
        mBackgroundTime = -1;
    }
}
