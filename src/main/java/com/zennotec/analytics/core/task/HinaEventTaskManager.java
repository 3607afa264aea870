package com.zennotec.analytics.core.task;

import com.zennotec.analytics.common.utils.LogUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs SDK work off the caller's thread, one task at a time in the order given, so events are
 * built and stored in call order.
 */
public class HinaEventTaskManager {
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "hina_event_task");
        thread.setDaemon(true);
        return thread;
    });

    private HinaEventTaskManager() {
    }

    private static class Holder {
        private static final HinaEventTaskManager INSTANCE = new HinaEventTaskManager();
    }

    public static HinaEventTaskManager getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A task that throws is logged and does not stop the tasks after it.
     */
    public void runOnNewTask(Runnable runnable) {
        mExecutor.execute(() -> {
            try {
                runnable.run();
            } catch (Exception e) {
                LogUtils.printStackTrace(e);
            }
        });
    }
}
