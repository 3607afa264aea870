/*
 * Provides the app-package callback activity, inheriting all behavior from AbsWXCallbackActivity.
 */
package com.syvoro.app.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {
}
