/*
 * Provides the app-package payment callback activity; all behavior comes from
 * AbsWXPayCallbackActivity.
 */
package com.syvoro.app.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

public class WXPayEntryActivity extends AbsWXPayCallbackActivity {
}
