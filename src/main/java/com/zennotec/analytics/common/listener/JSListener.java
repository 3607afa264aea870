package com.zennotec.analytics.common.listener;

/**
 * A listener for the H5 bridge (lib_h5), which this build does not include.
 */
public interface JSListener {
}
