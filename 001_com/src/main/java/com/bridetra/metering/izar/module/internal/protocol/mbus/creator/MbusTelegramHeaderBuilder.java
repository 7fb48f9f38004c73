package com.bridetra.metering.izar.module.internal.protocol.mbus.creator;

import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.protocol.mbus.EnumHeaderType;

/**
 * Configurable builder for M-Bus telegram headers. Supports long/short frame headers and optional encryption.
 */
public final class MbusTelegramHeaderBuilder {

	private boolean pendingFlag;

	private byte ciField;

	private MbusSecondaryAddress secondaryAddress;
	private byte status;
	private byte accessNumber;
	private int encryptionMode = 7;
	private boolean headerEnabled = true;

	/**
	 * Construct a header without MBusSecondaryAddress.
	 */

	public MbusTelegramHeaderBuilder() {
	}

	/**
	 * Sets accessNumber.
	 *
	 * @param accessNumber
	 */
	public final void setAccessNumber(final byte accessNumber) {
		this.accessNumber = accessNumber;
	}

	/**
	 * Sets secondary address
	 *
	 * @param mBusSecondaryAddress
	 * @return MbusTelegramHeaderBuilder
	 */
	public final MbusTelegramHeaderBuilder setSecondaryAddress(final MbusSecondaryAddress mBusSecondaryAddress) {
		this.secondaryAddress = new MbusSecondaryAddress(mBusSecondaryAddress);
		return this;
	}

	/**
	 * Sets encryption mode
	 *
	 * @param mode the mode
	 * @return MbusTelegramHeaderBuilder
	 */
	public final MbusTelegramHeaderBuilder setEncryptionMode(final int mode) {
		this.encryptionMode = mode;
		return this;
	}

	/**
	 * @param status Status byte to be used in long and short header
	 * @return MbusTelegramHeaderBuilder
	 */
	private MbusTelegramHeaderBuilder setStatus(final byte status) {
		this.status = status;
		return this;
	}

	/**
	 * @return MbusSecondaryAddress
	 */
	public final MbusSecondaryAddress getSecondaryAddress() {
		return secondaryAddress;
	}

	/**
	 * Gets mode.
	 *
	 * @return int
	 */
	public final int getEncryptionMode() {
		return encryptionMode;
	}

	/**
	 * @param ciField
	 *            Control information field to be used in long and short header
	 */
	public final void setCiField(final byte ciField) {
		this.ciField = ciField;
	}

	/**
	 * @return the pendingFlag
	 */
	private boolean isPendingFlag() {
		return pendingFlag;
	}

	/**
	 * @param pendingFlag
	 *            the pendingFlag to set
	 */
	public final void setPendingFlag(boolean pendingFlag) {
		this.pendingFlag = pendingFlag;
	}

	/**
	 * Layout: optional CI, 4-byte serial number LSB first, 2-byte manufacturer code, version,
	 * type, access number, status, then the payload; 10 header bytes, or 11 with CI. Without a
	 * secondary address an empty array is returned and the payload is dropped.
	 */
	private byte[] buildLongHeader(final Byte ciField, final byte[] payload) {
		if (secondaryAddress == null) {
			return new byte[0];
		}

		int offset = 0;
		byte[] headerWithPayload;

		if (ciField == null) {
			headerWithPayload = new byte[payload.length + 10];
			offset = 0;
		} else {
			headerWithPayload = new byte[payload.length + 11];
			headerWithPayload[offset++] = ciField.byteValue();
		}

		System.arraycopy(secondaryAddress.getSerialNumberLsbFirst(), 0, headerWithPayload, offset, 4);
		offset += 4;
		System.arraycopy(secondaryAddress.getManufacturer().getManufacturerCode(), 0, headerWithPayload, offset, 2);
		offset += 2;
		headerWithPayload[offset++] = secondaryAddress.getVersion();
		headerWithPayload[offset++] = secondaryAddress.getType();
		headerWithPayload[offset++] = accessNumber;
		headerWithPayload[offset++] = status;

		System.arraycopy(payload, 0, headerWithPayload, offset, payload.length);
		return headerWithPayload;
	}

	/**
	 * Layout: optional CI, access number, status, then the payload; 2 header bytes, or 3 with CI.
	 */
	private byte[] buildShortHeader(final Byte ciFieldBuffer, final byte[] payload) {
		byte[] headerWithPayload;

		if (ciFieldBuffer == null) {
			headerWithPayload = new byte[payload.length + 2];
			headerWithPayload[0] = accessNumber;
			headerWithPayload[1] = status;
			System.arraycopy(payload, 0, headerWithPayload, 2, payload.length);
		} else {
			headerWithPayload = new byte[payload.length + 3];
			headerWithPayload[0] = ciFieldBuffer.byteValue();
			headerWithPayload[1] = accessNumber;
			headerWithPayload[2] = status;
			System.arraycopy(payload, 0, headerWithPayload, 3, payload.length);
		}
		return headerWithPayload;
	}

	/**
	 * @return the payload, prefixed with the CI field if a CI field is given
	 */
	private byte[] buildCiHeader(final Byte ciFieldBuffer, final byte[] payload) {
		// Cloned so the caller never gets its own array back, even when nothing is prefixed.
		if (ciFieldBuffer == null) {
			return payload.clone();
		}

		final byte[] headerWithPayload = new byte[payload.length + 1];
		headerWithPayload[0] = ciField;
		System.arraycopy(payload, 0, headerWithPayload, 1, payload.length);
		return headerWithPayload;
	}

	/** Create the header out of the configuration. */
	public final byte[] createHeader(EnumHeaderType headerType, byte[] payload) {
		// After disableHeader the CI byte is left out of every header type.
		Byte ciFieldBuffer = isHeaderEnabled() ? ciField : null;

		// A null or any other header type yields only the optional CI byte before the payload.
		if (headerType != null) {
			switch (headerType) {
			case LONG:
				return buildLongHeader(ciFieldBuffer, payload);
			case SHORT:
				return buildShortHeader(ciFieldBuffer, payload);
			default:
				break;
			}
		}

		return buildCiHeader(ciFieldBuffer, payload);
	}

	/** Prefixes the payload with the configuration word of the encryption mode, encrypting it for mode 7. */
	public final byte[] buildPayload(byte payload[], SecurityFrameBuilder securityFrameBuilder,
			TelegramEncryptor[] encryptors) {
		byte[] payloadOut;
		switch (encryptionMode) {
		// Mode 0 prefixes two zero bytes; the OR below leaves them zero.
		case 0:
			payloadOut = new byte[payload.length + 2];
			payloadOut[0] = (byte) 0;
			payloadOut[1] = (byte) 0;
			System.arraycopy(payload, 0, payloadOut, 2, payload.length);
			break;

		case 0x07:
			// Without an encryptor for mode 7 the plaintext follows the bytes 0x00 and 0x07.
			if (encryptors[encryptionMode] == null) {
				payloadOut = new byte[payload.length + 2];
				System.arraycopy(payload, 0, payloadOut, 2, payload.length);
				break;

			} else {
				payloadOut = new byte[payload.length + 3];
				byte[] encryptedPayload = encryptors[encryptionMode].encrypt(payload, this, securityFrameBuilder);
				// The upper nibble takes the number of whole 16-byte blocks of the plaintext: 32
				// bytes give 2, so the byte is 0x28.
				payloadOut[0] = (byte) (0x08 | ((payload.length / 16) << 4));
				payloadOut[1] = (byte) 0x00;
				payloadOut[2] = (byte) 0x10;
				System.arraycopy(encryptedPayload, 0, payloadOut, 3, encryptedPayload.length);
			}
			break;

		default:
			// Any other mode returns the same array, with no prefix.
			return payload;
		}
		// The low 5 bits of the second byte carry the mode, so mode 7 turns 0x00 into 0x07.
		payloadOut[1] |= ((byte) encryptionMode) & 0x1f;

		return payloadOut;
	}

	public final byte[] buildAuthenticatedPayload(byte payload[], int headerType,
			TelegramEncryptor[] encryptors) {
		// Only mode 7 with an encryptor pads; every other case returns the same array.
		if (encryptionMode == 7)
		{
			if (encryptors[encryptionMode] == null) {
				return payload;
			}

			return encryptors[encryptionMode].padPayload(payload, -1);
		}
			return payload;
	}

	/**
	 * @return the headerEnabled
	 */
	private boolean isHeaderEnabled() {
		return headerEnabled;
	}

	/**
	 * Disables the header; the argument is ignored.
	 *
	 * @param headerEnabled ignored
	 */
	public final void disableHeader(boolean headerEnabled) {
		this.headerEnabled = false;
	}

}
