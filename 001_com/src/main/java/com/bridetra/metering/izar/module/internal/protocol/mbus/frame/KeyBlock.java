package com.bridetra.metering.izar.module.internal.protocol.mbus.frame;

import java.util.Arrays;

@SuppressWarnings({ "NonConstantFieldWithUpperCaseName", "ReturnToCurrent", "FieldNotUsedInToString" })
public final class KeyBlock {

	/** The buffer. */
	private byte[] bytes;

	/**
	 * Constructor.
	 *
	 * @param bytes
	 *            a parameter.
	 */
	public KeyBlock(final byte[] bytes) {

		super();

		// The buffer always holds exactly 4 bytes. Shorter input is padded with zeros and longer
		// input is cut, so {1, 2} becomes {1, 2, 0, 0}.
		this.bytes = new byte[] { 0, 0, 0, 0 };

		if (bytes != null) {

			System.arraycopy(bytes, 0, this.bytes, 0, (bytes.length > 4) ? 4 : bytes.length);
		}
	}

	/**
	 * Constructor.
	 *
	 * @param b0
	 *            a parameter.
	 * @param b1
	 *            a parameter.
	 * @param b2
	 *            a parameter.
	 * @param b3
	 *            a parameter.
	 */
	private KeyBlock(final byte b0, final byte b1, final byte b2, final byte b3) {

		this.bytes = new byte[] { b0, b1, b2, b3 };
	}

	/**
	 * Copy constructor.
	 *
	 * @param template
	 *            the block from which the content is copied.
	 */
	public KeyBlock(final KeyBlock template) {

		super();

		if (template != null) {

			// The copy always has length 4, whatever the template holds.
			this.bytes = Arrays.copyOf(template.bytes, 4);
		}
	}

	/**
	 * @return the bytes.
	 */
	public final byte[] getBytes() {

		// This returns a copy, so callers cannot change the block's content through the returned
		// array.
		return Arrays.copyOf(this.bytes, this.bytes.length);
	}

	/**
	 * @return a copy
	 */
	private KeyBlock copy() {

		return new KeyBlock(this);
	}

	/**
	 *
	 * @return a copy.
	 *
	 * @throws CloneNotSupportedException
	 *             can never be.
	 *
	 * @see Cloneable
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {

		// This goes through the copy constructor rather than Object.clone, which does not apply
		// here because the class does not implement Cloneable.
		return new KeyBlock(this);
	}
}
