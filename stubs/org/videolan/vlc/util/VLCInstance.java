package org.videolan.vlc.util;

import android.content.Context;
import android.os.Build;

import org.videolan.libvlc.LibVLC;

/**
 * Stand-in for the VLC player's instance holder. The CPU check passes on the ABIs the player's
 * native libraries are built for.
 */
public class VLCInstance {
    private static LibVLC libVLC;

    public static boolean testCompatibleCPU(Context context) {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi.startsWith("arm") || abi.startsWith("x86")) {
                return true;
            }
        }
        return false;
    }

    public static synchronized LibVLC get(Context context) {
        if (libVLC == null) {
            libVLC = new LibVLC();
        }
        return libVLC;
    }
}
