/*
 * A compound view that wraps VlcVideoView with a title overlay, a loading layer and a
 * MediaController. Player events arrive through MediaListenerEvent. Delayed UI work goes through a
 * Handler that calls back into this view's own handleMessage. Tapping the video toggles both the
 * controller and the overlay, and the overlay hides itself after 5 s. Stop and error events are
 * forwarded to the VlcPlayNotifyCallBack. That callback is called without a null check, so it must
 * be set before playback starts or the back arrow is tapped.
 */
package direction.video.vlcplayer;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import direction.gaoguantong.R;

import org.videolan.libvlc.Media;
import org.videolan.vlc.VlcVideoView;
import org.videolan.vlc.listener.MediaListenerEvent;
import org.videolan.vlc.util.VLCInstance;

public class VlcPlayerView extends RelativeLayout implements MediaListenerEvent, Handler.Callback{

	private MediaController controller;
	private VlcVideoView vlcVideoView;
	private View rlLoading;
	private TextView tvBuffer;
	private TextView tvTitle;
	private TextView tvLength;
	private TextView tvTime;
	private View rlOverlayTitle;
	private Handler mHandler;
	private VlcPlayNotifyCallBack vlcPlayNotifyCallBack;
	private String tag = VlcPlayerView.class.getSimpleName();
	/**
	 * Set in eventPlay so that eventVout can log how long the first frame took.
	 */
	private long time = 0;
	private static final int SHOW_PROGRESS = 0;
	private static final int ON_LOADED = 1;
	private static final int HIDE_OVERLAY = 2;
	/**
	 * Stays false until the first video output; eventBuffing keeps the loading layer visible until
	 * then.
	 */
	private boolean hasVout = false;

	public VlcPlayerView(Context context) {
		super(context);
		init();
	}

	public VlcPlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VlcPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public VlcPlayerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setOnNotifyListener(VlcPlayNotifyCallBack vlcPlayNotifyCallBack) {
		this.vlcPlayNotifyCallBack = vlcPlayNotifyCallBack;
	}

	public VlcPlayNotifyCallBack getVlcPlayNotifyCallBack() {
		return vlcPlayNotifyCallBack;
	}

	private void init() {
		// Passing this as the root attaches the inflated children directly to this RelativeLayout.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.vlc_fragment_video, this);
		vlcVideoView = view.findViewById(R.id.player);
		rlLoading = view.findViewById(R.id.rl_loading);
		tvBuffer = view.findViewById(R.id.tv_buffer);
		tvTitle = view.findViewById(R.id.tv_title);
		rlOverlayTitle = view.findViewById(R.id.rl_title);
		// Handler(this) delivers every posted message to handleMessage below.
		mHandler = new Handler(this);
		controller = new MediaController(getContext());
		controller.setMediaPlayer(vlcVideoView);
		// The controller is anchored only when the stream supports control; before any media is
		// loaded that is only known once it plays.
		if (vlcVideoView.canControl()) {
			controller.setAnchorView(vlcVideoView);
		}
		vlcVideoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!controller.isShowing()) {
					controller.show();
				} else {
					controller.hide();
				}
				// The overlay is toggled by its own visibility, separately from whether the
				// controller is showing.
				if (rlOverlayTitle.getVisibility() == View.VISIBLE) {
					hideOverlay();
				} else {
					showOverlay();
				}
			}
		});
		vlcVideoView.setMediaListenerEvent(this);
		ImageView titleBack = view.findViewById(R.id.title_back);
		titleBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vlcPlayNotifyCallBack.onBack();
			}
		});
	}

	/**
	 * Removing any pending HIDE_OVERLAY before posting it again restarts the 5 s timer, so each
	 * tap gives the overlay a full 5 s.
	 */
	private void showOverlay() {
		rlOverlayTitle.setVisibility(View.VISIBLE);
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		mHandler.removeMessages(HIDE_OVERLAY);
		mHandler.sendEmptyMessageDelayed(HIDE_OVERLAY, 5000);
	}

	private void hideOverlay() {
		rlOverlayTitle.setVisibility(View.GONE);
		// Removing SHOW_PROGRESS ends its 20 ms self-reposting loop; a pending HIDE_OVERLAY only
		// hides the overlay again.
		mHandler.removeMessages(SHOW_PROGRESS);
	}

	private void showLoading() {
		if (rlLoading.getVisibility() != View.VISIBLE) {
			rlLoading.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (rlLoading.getVisibility() != View.GONE) {
			rlLoading.setVisibility(View.GONE);
		}
	}

	public void startPlay(String url, String camName) {
		tvTitle.setText(camName);
		vlcVideoView.startPlay(url);
	}

	/**
	 * Hides the overlay first, which also stops the progress loop, then stops the player.
	 */
	public void stop() {
		hideOverlay();
		vlcVideoView.onStop();
	}

	private void startPlayWithMedia(String url, String camName) {
		Media media = new Media(VLCInstance.get(getContext()), Uri.parse(url));
		media.setHWDecoderEnabled(true, false);
		vlcVideoView.setMedia(media);
		vlcVideoView.startPlay(null);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case SHOW_PROGRESS:
				// keeps re-posting itself while the overlay is visible
				mHandler.sendEmptyMessageDelayed(SHOW_PROGRESS, 20);
				break;
			case ON_LOADED:
				showOverlay();
				break;
			case HIDE_OVERLAY:
				hideOverlay();
				break;
		}
		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

	@Override
	public void eventBuffing(int event, float index) {
		// At 100 before any video output, only the ready text is set and the loading layer stays.
		// After output, the layer is hidden and the code falls through to show 100%. Below 100 the
		// layer is shown.
		if (index >= 100) {
			if (!hasVout) {
				tvBuffer.setText("缓冲完毕，准备播放...");
				return;
			}
			hideLoading();
		} else {
			showLoading();
		}
		if (index <= 0) {
			tvBuffer.setText(vlcVideoView.canControl() ? "正在努力加载视频文件..." : "正在努力连接视频服务器...");
		} else {
			// The cast truncates the value, so an index of 42.7 displays as 42%.
			tvBuffer.setText("正在缓冲中..." + (int) index + "%");
		}
	}

	@Override
	public void eventPlay() {
		time = System.currentTimeMillis();
		Log.i(tag, "加载");
	}

	@Override
	public void eventPause() {
		Log.i(tag, "暂停");

	}

	@Override
	public void eventStop(boolean isError) {
		Log.i(tag, "停止" + (isError ? "播放出错了" : ""));
		// PlayerActivity closes on either branch; the flag only picks which callback runs and
		// whether a message is passed.
		if (isError) {
			getVlcPlayNotifyCallBack().onError("播放出错了");
		} else {
			getVlcPlayNotifyCallBack().onEnd();
		}
	}

	@Override
	public void eventError(int error, boolean isHardWareError) {
		Log.i(tag, "地址 出错了 error=" + error);
		getVlcPlayNotifyCallBack().onError("地址出错了error="+error);
	}

	@Override
	public void eventPlaying() {
		// Controllability is known once media is playing, so the anchor skipped in init is set
		// here before the controller is shown.
		if (vlcVideoView.canControl()) {
			controller.setAnchorView(vlcVideoView);
		}
		controller.show();
	}

	@Override
	public void eventVout(int voutCount) {
		Log.i(tag, "voutCount=" + voutCount);
		// If eventPlay never ran, time is still 0 and this logs the current epoch millis.
		Log.i(tag, "加载耗时  time=" + (System.currentTimeMillis() - time));
		hasVout = true;
		hideLoading();
	}
}
