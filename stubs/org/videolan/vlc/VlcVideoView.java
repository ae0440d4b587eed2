package org.videolan.vlc;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;

import org.videolan.libvlc.Media;
import org.videolan.vlc.listener.MediaListenerEvent;

/**
 * Stand-in for the VLC player's video view (a native renderer, not rebuilt): it takes what to
 * play, logs it and keeps the play state; the renderer's events reach the listener from the host.
 * A live stream (a URL) can't be paused or sought; a local file can.
 */
public class VlcVideoView extends View implements MediaController.MediaPlayerControl {
    private static final String TAG = "VlcVideoView";
    private MediaListenerEvent mediaListenerEvent;
    private Media media;
    private boolean playing;
    private String path;

    public VlcVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canControl() {
        return path != null && path.startsWith("file:");
    }

    public void setMediaListenerEvent(MediaListenerEvent mediaListenerEvent) {
        this.mediaListenerEvent = mediaListenerEvent;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public void startPlay(String path) {
        Log.i(TAG, "startPlay " + (path != null ? path : media));
        this.path = path;
        playing = true;
        mediaListenerEvent.eventPlay();
    }

    public void onStop() {
        playing = false;
    }

    @Override
    public void start() {
        playing = true;
    }

    @Override
    public void pause() {
        playing = false;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public int getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(int pos) {
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return canControl();
    }

    @Override
    public boolean canSeekBackward() {
        return canControl();
    }

    @Override
    public boolean canSeekForward() {
        return canControl();
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
