package org.videolan.libvlc;

/** Stand-in for the VLC player's native library handle (a native renderer, not rebuilt). */
public class LibVLC {
}
