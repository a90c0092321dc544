package org.videolan.vlc;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;

/** Stand-in of the VLC app's Util: gives the libVLC player singleton. */
public class Util {
    public static LibVLC getLibVlcInstance() throws LibVlcException {
        return LibVLC.getInstance();
    }
}
