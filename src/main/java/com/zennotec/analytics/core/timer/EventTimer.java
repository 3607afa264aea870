package com.zennotec.analytics.core.timer;

import java.util.concurrent.TimeUnit;

/**
 * Times one event on SystemClock.elapsedRealtime(): the time counted before the last pause, plus
 * the running stretch from startTime to endTime.
 */
public class EventTimer {
    private final TimeUnit mTimeUnit;
    private long mStartTime;
    private long mEndTime;
    private long mAccumulated;
    private boolean mPaused;

    public EventTimer(TimeUnit timeUnit, long startTime) {
        mTimeUnit = timeUnit;
        mStartTime = startTime;
        mEndTime = -1;
    }

    void pause(long time) {
        if (!mPaused) {
            mAccumulated += time - mStartTime;
            mPaused = true;
        }
    }

    void resume(long time) {
        if (mPaused) {
            mStartTime = time;
            mPaused = false;
        }
    }

    /**
     * Leaves out of a running timer the time from `from` (or its start, if later) to `to`.
     */
    void skip(long from, long to) {
        if (!mPaused) {
            mStartTime += to - Math.max(mStartTime, from);
        }
    }

    void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    /**
     * The counted time in this timer's unit, e.g. 2.5 for 2500 ms in seconds.
     */
    public float duration() {
        long millis = mAccumulated;
        if (!mPaused && mEndTime >= 0) {
            millis += mEndTime - mStartTime;
        }
        return (float) millis / mTimeUnit.toMillis(1);
    }
}
