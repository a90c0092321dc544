package org.videolan.libvlc;

/** Stand-in of the libVLC start-up failure. */
public class LibVlcException extends Exception {
}
