/*
 * Writes the 44-byte RIFF/WAVE header for uncompressed samples, with every number little-endian.
 * It consists of a 16-byte "fmt " chunk followed by the "data" chunk header.
 */
package com.ralviria.audio;

import java.io.IOException;
import java.io.OutputStream;

/**
 * WAV文件头（44字节，小端）
 */
public class WaveHeader {

    private final short format;
    private final short channels;
    private final int rate;
    private final short bits;
    /** RIFF块大小 = 数据长度 + 36（调用方传入的值） */
    private final int riffLength;

    public WaveHeader(short format, short channels, int rate, short bits, int riffLength) {
        this.format = format;
        this.channels = channels;
        this.rate = rate;
        this.bits = bits;
        this.riffLength = riffLength;
    }

    public void write(OutputStream out) throws IOException {
        writeId(out, "RIFF");
        // riffLength must already include the 36 header bytes that follow this field. The data
        // size written at the end subtracts them again.
        writeInt(out, riffLength);
        writeId(out, "WAVE");
        writeId(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, format);
        writeShort(out, channels);
        writeInt(out, rate);
        // Byte rate. For example, 8000 Hz with 1 channel at 16 bits gives 16000.
        writeInt(out, rate * channels * bits / 8);
        // Block align, the bytes per frame: 2 for mono 16-bit.
        writeShort(out, (short) (channels * bits / 8));
        writeShort(out, bits);
        writeId(out, "data");
        writeInt(out, riffLength - 36);
    }

    private static void writeId(OutputStream out, String id) throws IOException {
        for (int i = 0; i < id.length(); i++) {
            // Each char is written as its low byte, so ids must be ASCII.
            out.write(id.charAt(i));
        }
    }

    private static void writeInt(OutputStream out, int val) throws IOException {
        // OutputStream.write keeps only the low 8 bits, so each call emits one byte, lowest byte
        // first.
        out.write(val);
        out.write(val >> 8);
        out.write(val >> 16);
        out.write(val >> 24);
    }

    private static void writeShort(OutputStream out, short val) throws IOException {
        out.write(val);
        out.write(val >> 8);
    }
}
