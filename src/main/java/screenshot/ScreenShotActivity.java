package screenshot;

import android.app.Activity;

import io.dcloud.common.DHInterface.IWebview;

/**
 * 截图分享窗口.
 */
public class ScreenShotActivity extends Activity {
	/* 分享内容所在的页面 */
	public static IWebview showShareHtmlView;
}
