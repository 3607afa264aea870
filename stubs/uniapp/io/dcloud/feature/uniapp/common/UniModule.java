/*
 * Stand-in for the uni-app runtime's module base class (DCloud's SDK, not on any registry): the
 * host creates the module, sets mUniSDKInstance and calls its @UniJSMethod methods.
 */
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
