/*
 * Discovers plug-in libraries through ServiceLoader, initialises each one and indexes it by the
 * name it reports, then routes calls to them by library name and function name. It is one
 * process-wide instance, and installLibs must run before getLib or any call can reach a library.
 * Every helper below goes through invokeModuleFunction, so a disabled flag, an unknown library or
 * a thrown exception all come back as null. The helpers then turn that null into their fallback
 * value: the given default, false, 0 or null.
 */
package com.zennotec.analytics.common.install;

import com.zennotec.analytics.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

public class HinaLibManager {
    private boolean mDisableLib;
    /**
     * Keyed by getLibName(); if two loaded libraries report the same name, the one loaded later
     * replaces the earlier entry.
     */
    private final Map<String, IHinaLib> mLibMap = new HashMap<>();

    private HinaLibManager() {

    }

    /**
     * Lazy holder: INSTANCE is built on the first getInstance call, and JVM class initialisation
     * runs that exactly once.
     */
    private static class Holder {
        private static final HinaLibManager INSTANCE = new HinaLibManager();
    }

    public static HinaLibManager getInstance() {
        return Holder.INSTANCE;
    }

    public void installLibs() {
        try {
            // One try wraps the whole loop, so an exception in any init stops loading all later
            // libraries. The library that threw is not added because init runs before put, while
            // libraries already put stay registered.
            for (IHinaLib hinaLib : ServiceLoader.load(IHinaLib.class)) {
                if (null != hinaLib) {
                    hinaLib.init();
                    mLibMap.put(hinaLib.getLibName(), hinaLib);
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public IHinaLib getLib(String libName) {
        return mLibMap.get(libName);
    }

    public <T> T invokeModuleFunction(String libName, String function, Object... args) {
        try {
            // The flag only blocks this dispatch path; getLib, onSdkDisabled and onSdkEnabled
            // still reach the libraries while it is set.
            if (mDisableLib) {
                return null;
            }
            IHinaLib lib = getLib(libName);
            if (null != lib) {
                // The cast to T is erased at run time, so a result of the wrong type fails with
                // ClassCastException in the caller's assignment, outside this try.
                return (T) lib.invokeModuleFunction(function, args);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
        return null;
    }

    public void onSdkDisabled() {
        try {
            // A lib that throws ends the loop, so libs after it in map order miss the
            // notification.
            for (IHinaLib lib: mLibMap.values()) {
                if (null != lib) {
                    lib.onSdkDisabled();
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void onSdkEnabled() {
        try {
            for (IHinaLib lib: mLibMap.values()) {
                if (null != lib) {
                    lib.onSdkEnabled();
                }
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public void disableLib() {
        mDisableLib = true;
    }

    public void enableLib() {
        mDisableLib = false;
    }

    public <T> void putKv(String key, T value) {
        HinaLibManager.getInstance().invokeModuleFunction("lib_store", "kv_put", key, value);
    }

    public <T> T getKv(String key, T defaultValue) {
        // The default is passed to the lib as well, and is also returned here when the call yields
        // null.
        Object object = HinaLibManager.getInstance().invokeModuleFunction("lib_store", "kv_get", key, defaultValue);
        if (null != object) {
            return (T) object;
        }
        return defaultValue;
    }

    public void removeKv(String key) {
        HinaLibManager.getInstance().invokeModuleFunction("lib_store", "kv_remove", key);
    }

    public void delete(String[] ids) {
        // Casting to Object passes the array as one argument instead of spreading it as the
        // varargs array.
        HinaLibManager.getInstance().invokeModuleFunction("lib_store", "delete_data", (Object) ids);
    }

    public boolean insertEventData(String eventDataJsonString, int protocol, long timeStamp) {
        Boolean result = HinaLibManager.getInstance().invokeModuleFunction("lib_store", "insert_data", eventDataJsonString, protocol, timeStamp);
        // A null result counts as false, so a disabled or missing store reads as a failed insert.
        return null != result && result;
    }

    public int queryEventCount(int protocolType) {
        Object object = HinaLibManager.getInstance().invokeModuleFunction("lib_store", "query_count", protocolType);
        if (null != object) {
            // Unboxes the Integer; no result at all is reported as a count of 0.
            return (int) object;
        }
        return 0;
    }

    public String[] queryEventData(boolean unCompress, int lastId) {
        Object object = HinaLibManager.getInstance().invokeModuleFunction("lib_store", "query_data", unCompress, lastId);
        if (null != object) {
            return (String[]) object;
        }
        return null;
    }

    public <T> T reflectInvokeClassMethod(Class<?> clazz, String methodName, Object[] args,
                                          Class<?>[] typeParameterClassArray) {
        // Null args selects the two-argument form; otherwise both arrays are forwarded, giving
        // four arguments.
        if (null == args) {
            return HinaLibManager.getInstance().invokeModuleFunction("lib_auto_track", "auto_track_config",
                    clazz, methodName);
        } else {
            return HinaLibManager.getInstance().invokeModuleFunction("lib_auto_track", "auto_track_config",
                    clazz, methodName, args, typeParameterClassArray);
        }
    }

    public String getReferrerTitle() {
        return HinaLibManager.getInstance().invokeModuleFunction("lib_auto_track", "get_referrer_title");
    }
}
