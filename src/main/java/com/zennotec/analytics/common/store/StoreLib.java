/*
 * Exposes the event store through a string-keyed command dispatcher so callers need no direct
 * reference to the helper. init must run first to create the helper; every command routes to one
 * helper method, with arguments taken by position from args.
 */
package com.zennotec.analytics.common.store;

import com.zennotec.analytics.common.install.IHinaLib;
import com.zennotec.analytics.common.utils.LogUtils;

public class StoreLib implements IHinaLib {
    StoreHelper mStoreHelper;

    @Override
    public void init() {
        mStoreHelper = new StoreHelper();
    }

    @Override
    public <T> T invokeModuleFunction(String method, Object... args) {
        try {
            switch (method) {
                case "insert_data":
                    // Arguments must be boxed as String, Integer and Long; any other type throws
                    // ClassCastException, which is caught below and gives null.
                    return (T) Boolean.valueOf(mStoreHelper.providerInsert((String) args[0], (int) args[1], (long) args[2]));
                case "delete_data":
                    mStoreHelper.providerDelete((String[]) args[0]);
                    break;
                case "query_count":
                    return (T) Integer.valueOf(mStoreHelper.providerQueryCount((int) args[0]));
                case "query_data":
                    return (T) mStoreHelper.providerQuery((boolean) args[0], (int) args[1]);
                case "kv_put":
                    mStoreHelper.putKv((String) args[0], args[1]);
                    break;
                case "kv_get":
                    return (T) mStoreHelper.getKv((String) args[0], args[1]);
                case "kv_remove":
                    mStoreHelper.removeKv((String) args[0]);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        // Commands with no result, unknown names and any failure, including calls made before
        // init, all return null.
        return null;
    }

    @Override
    public String getLibName() {
        return "lib_store";
    }

    @Override
    public String getLibDesc() {
        return null;
    }
}
