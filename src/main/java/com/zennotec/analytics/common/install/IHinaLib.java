package com.zennotec.analytics.common.install;

/**
 * A module of the SDK, found by ServiceLoader and called by name through HinaLibManager.
 */
public interface IHinaLib {
    void init();

    <T> T invokeModuleFunction(String method, Object... args);

    String getLibName();

    String getLibDesc();

    default void onSdkEnabled() {
    }

    default void onSdkDisabled() {
    }
}
