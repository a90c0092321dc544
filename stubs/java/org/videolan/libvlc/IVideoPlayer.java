package org.videolan.libvlc;

/** Stand-in of libVLC's IVideoPlayer: what the player tells the screen that shows its video. */
public interface IVideoPlayer {
    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
