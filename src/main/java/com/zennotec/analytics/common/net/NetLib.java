/*
 * Exposes the network module through IHinaLib. init must run before invokeModuleFunction, because
 * send_data uses the NetHelper created there. invokeModuleFunction always returns null.
 */
package com.zennotec.analytics.common.net;

import com.zennotec.analytics.common.install.IHinaLib;
import com.zennotec.analytics.common.listener.OnSendDataListener;

/**
 * lib_net: "send_data" posts one batch through NetHelper, on the caller's thread.
 */
public class NetLib implements IHinaLib {
    private NetHelper mNetHelper;

    @Override
    public void init() {
        mNetHelper = new NetHelper();
    }

    @Override
    public <T> T invokeModuleFunction(String method, Object... args) {
        if ("send_data".equals(method)) {
            // args[0] must be an OnSendDataListener, and the outcome arrives through its
            // callbacks, not through the return value.
            mNetHelper.send((OnSendDataListener) args[0]);
        }
        return null;
    }

    @Override
    public String getLibName() {
        return "lib_net";
    }

    @Override
    public String getLibDesc() {
        return "uploads event batches";
    }
}
