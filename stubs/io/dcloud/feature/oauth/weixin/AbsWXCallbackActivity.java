package io.dcloud.feature.oauth.weixin;

import android.app.Activity;

/** Stand-in for the DCloud HTML5+ runtime's WeChat callback activity. */
public class AbsWXCallbackActivity extends Activity {
}
