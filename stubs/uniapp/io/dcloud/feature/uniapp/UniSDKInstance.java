/*
 * Stand-in for the uni-app runtime's page instance (DCloud's SDK, not on any registry): the host
 * hands one to each module as mUniSDKInstance, and the module asks it only for the app's context.
 */
package io.dcloud.feature.uniapp;

import android.content.Context;

public class UniSDKInstance {
    private final Context mContext;

    public UniSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
