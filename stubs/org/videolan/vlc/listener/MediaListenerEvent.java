package org.videolan.vlc.listener;

/** Stand-in for the VLC player's event listener: what the renderer reports. */
public interface MediaListenerEvent {
    void eventBuffing(int event, float index);

    void eventPlay();

    void eventPause();

    void eventStop(boolean isError);

    void eventError(int error, boolean isHardWareError);

    void eventPlaying();

    void eventVout(int voutCount);
}
