/*
 * Checks before voice recording that external storage is mounted and has at least 1 MiB (1048576
 * bytes) usable.
 */
package com.ralviria.qqy.util;

import android.os.Environment;

/**
 * 存储空间检查
 */
public class CheckStorageUtil {

    /** 录音所需的最小可用空间 */
    private static final long VOICE_MIN_BYTES = 1024 * 1024;

    /** SD卡已挂载且可用空间足够录音时返回true */
    public static boolean checkStorageForVoice() {
        // Only MEDIA_MOUNTED passes, so read-only, removed or unmounted storage all return false.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return false;
        }
        return Environment.getExternalStorageDirectory().getUsableSpace() >= VOICE_MIN_BYTES;
    }
}
