/*
 * Events VlcPlayerView reports to its host: error, end, back tap.
 */
package direction.video.vlcplayer;

public interface VlcPlayNotifyCallBack {
	void onError(String message);
	void onEnd();
	void onBack();
}
