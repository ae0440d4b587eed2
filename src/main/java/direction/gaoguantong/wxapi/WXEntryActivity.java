/*
 * Takes the weixin OAuth callback handling unchanged from its base class and adds nothing of its
 * own.
 */
package direction.gaoguantong.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
