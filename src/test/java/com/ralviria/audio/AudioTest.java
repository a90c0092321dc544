/*
 * Checks the μ-law codec against G.711 sample values and the 44-byte WAV header written for a
 * mono, 8 kHz, 8-bit μ-law clip.
 */
package com.ralviria.audio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

public class AudioTest {

	@Test
	public void muLawHasTheG711Values() {
		byte[] ulaw = new byte[5];
		new SIPCodecPCMU().pcmToCodec(new short[] { 0, -1, 32767, -32768, 1000 }, ulaw);
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0x7F, (byte) 0x80, (byte) 0x00, (byte) 0xCE }, ulaw);
		short[] pcm = new short[4];
		new SIPCodecPCMU().codecToPcm(new byte[] { (byte) 0xFF, (byte) 0x80, (byte) 0x00, (byte) 0xCE }, pcm);
		// Decoding is not exact: 1000 encodes to 0xCE and 0xCE decodes to 988, and the two
		// extremes come back as 32124 and -32124.
		assertArrayEquals(new short[] { 0, 32124, -32124, 988 }, pcm);
	}

	@Test
	public void waveHeaderDescribesAMuLawClip() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// as copyWaveFile passes it: the clip's length + 36 (the RIFF chunk size)
		new WaveHeader((short) 7, (short) 1, 8000, (short) 8, 1600 + 36).write(out);
		ByteBuffer h = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
		// 44 bytes: 12 for the RIFF header, 8 plus 16 for the fmt chunk, and 8 for the data chunk
		// header.
		assertEquals(44, h.capacity());
		assertEquals("RIFF", new String(out.toByteArray(), 0, 4, "US-ASCII"));
		// The RIFF chunk size as passed in: 1600 + 36 = 1636.
		assertEquals(1636, h.getInt(4));
		assertEquals("WAVEfmt ", new String(out.toByteArray(), 8, 8, "US-ASCII"));
		assertEquals(16, h.getInt(16));
		assertEquals(7, h.getShort(20));
		assertEquals(1, h.getShort(22));
		assertEquals(8000, h.getInt(24));
		// Byte rate = 8000 samples per second × 1 channel × 8 bits / 8 = 8000.
		assertEquals(8000, h.getInt(28));
		// Block align = 1 channel × 8 bits / 8 = 1 byte per frame.
		assertEquals(1, h.getShort(32));
		assertEquals(8, h.getShort(34));
		assertEquals("data", new String(out.toByteArray(), 36, 4, "US-ASCII"));
		// 1600 is not passed in, so the header derives the data size as the RIFF size minus 36:
		// 1636 − 36.
		assertEquals(1600, h.getInt(40));
	}
}
