/*
 * Stand-in for the uni-app runtime's WeChat login callback activity (DCloud's SDK, not on any
 * registry): a plain activity; the host does the WeChat work.
 */
package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

public class AbsWXCallbackActivity extends Activity {
}
