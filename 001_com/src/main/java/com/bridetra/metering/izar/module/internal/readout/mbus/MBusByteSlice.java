/*
 * Copies a window of a byte array, shortening the length when off plus len runs past the end, and
 * returns a fresh copy on each read.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

/**
 * MBUS Byte Slice.
 */
public final class MBusByteSlice {

	private final byte[] data;

	public MBusByteSlice(byte[] sequence, int off, int len) {
		int lastByteIndex = off + len;
		if (sequence.length < lastByteIndex) {
			len = sequence.length - off;
		}
		data = new byte[len];
		System.arraycopy(sequence, off, data, 0, len);
	}

	public final byte[] getData() {
		return data.clone();
	}

}
