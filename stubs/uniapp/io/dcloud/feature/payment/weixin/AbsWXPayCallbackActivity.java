/*
 * Stand-in for the uni-app runtime's WeChat pay callback activity (DCloud's SDK, not on any
 * registry): a plain activity; the host does the WeChat work.
 */
package io.dcloud.feature.payment.weixin;

import android.app.Activity;

public class AbsWXPayCallbackActivity extends Activity {
}
