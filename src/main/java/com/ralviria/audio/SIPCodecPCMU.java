/*
 * Encodes 16-bit PCM as one mu-law byte per sample and decodes back. Each call handles only as
 * many samples as the shorter of the two arrays.
 */
package com.ralviria.audio;

/**
 * G.711 mu-law codec (8 bits per 16-bit sample).
 */
public class SIPCodecPCMU {

    private static final int BIAS = 0x84;
    private static final int CLIP = 32635;

    /** 将PCM编码为u-law，每个采样一个字节 */
    public void pcmToCodec(short[] pcm, byte[] codec) {
        // Extra elements of the longer array are left untouched.
        int n = Math.min(pcm.length, codec.length);
        for (int i = 0; i < n; i++) {
            codec[i] = linearToUlaw(pcm[i]);
        }
    }

    /** 将u-law解码为PCM */
    public void codecToPcm(byte[] codec, short[] pcm) {
        int n = Math.min(pcm.length, codec.length);
        for (int i = 0; i < n; i++) {
            pcm[i] = ulawToLinear(codec[i]);
        }
    }

    static byte linearToUlaw(int sample) {
        // Moves bit 15 of the sample to bit 7, the sign position of the code byte.
        int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        // CLIP plus BIAS is 32767, so the biased value below fits in 15 bits.
        if (sample > CLIP) {
            sample = CLIP;
        }
        sample += BIAS;
        int exponent = 7;
        // Finds the highest set bit among bits 14..7, minus 7. For example, 1000 + 0x84 = 1132 has
        // bit 10 highest, which gives exponent 3. The mantissa is then (1132 >> 6) & 0x0F = 1.
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        int mantissa = (sample >> (exponent + 3)) & 0x0F;
        // The whole code byte is inverted, sign included.
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    static short ulawToLinear(byte ulaw) {
        int u = ~ulaw & 0xFF;
        int sign = u & 0x80;
        int exponent = (u >> 4) & 0x07;
        int mantissa = u & 0x0F;
        // Reverses the encoding. For exponent 3 and mantissa 1 it gives ((8 + 132) << 3) - 132 =
        // 988, close to the 1000 that was encoded.
        int sample = (((mantissa << 3) + BIAS) << exponent) - BIAS;
        return (short) (sign != 0 ? -sample : sample);
    }
}
