package com.zennotec.analytics.common;

import android.app.Application;

/**
 * The app's Application, set once at init for the SDK's parts that need a context.
 */
public class GlobalApplication {
    private Application mApplication;

    private GlobalApplication() {
    }

    private static class Holder {
        private static final GlobalApplication INSTANCE = new GlobalApplication();
    }

    public static GlobalApplication getInstance() {
        return Holder.INSTANCE;
    }

    public Application getApplication() {
        return mApplication;
    }

    public void setApplication(Application application) {
        mApplication = application;
    }
}
