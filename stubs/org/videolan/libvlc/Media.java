package org.videolan.libvlc;

import android.net.Uri;

/** Stand-in for the VLC player's media: the address to play. */
public class Media {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    /**
     * This is ignored here, whereas libVLC adds decoder options to the media.
     */
    public void setHWDecoderEnabled(boolean enabled, boolean force) {
    }

    @Override
    public String toString() {
        return String.valueOf(uri);
    }
}
