package com.zennotec.analytics.core.exception;

/**
 * A part of the SDK that HinaExceptionHandler tells of an uncaught exception.
 */
public interface ItemExceptionHandler {
    void uncaughtException(Thread t, Throwable e);
}
