/*
 * Converts between raw byte buffers and arrays of 16-bit samples. It reads either byte order but
 * always writes little-endian.
 */
package com.ralviria.audio;

/**
 * 字节数组与16位采样数组的转换
 */
public class BufferUtils {

    /** 从data的offset起取length个字节，两字节一个采样 */
    public static short[] byteToShortArray(byte[] data, int offset, int length, boolean littleEndian) {
        // An odd length drops the last byte, so length 5 gives 2 samples. offset + length must lie
        // inside data.
        short[] out = new short[length / 2];
        for (int i = 0; i < out.length; i++) {
            int a = data[offset + 2 * i] & 0xFF;
            int b = data[offset + 2 * i + 1] & 0xFF;
            // The 0xFF masks above stop sign extension. With littleEndian, the bytes 0x34, 0x12
            // give 0x1234.
            out[i] = (short) (littleEndian ? (b << 8 | a) : (a << 8 | b));
        }
        return out;
    }

    /** 16位采样转为小端字节（AudioTrack的PCM格式） */
    public static byte[] shortsToBytes(short[] data) {
        byte[] out = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The casts keep the low byte first, then the high byte from the shift.
            out[2 * i] = (byte) data[i];
            out[2 * i + 1] = (byte) (data[i] >> 8);
        }
        return out;
    }
}
