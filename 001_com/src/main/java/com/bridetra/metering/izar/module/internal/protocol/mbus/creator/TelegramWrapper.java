/*
 * Frames a raw request for sending. A null stored type returns it as is, and HYGROUP_IRDA wraps it
 * in a fixed head and tail. Any other stored type lets the requested type decide, and only
 * SECURITY_INFORMATION_TRANSFER adds an address block.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus.creator;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;

@SuppressWarnings({ "EmptyMethod", "EmptyClass" })
public final class TelegramWrapper {

	// Variation of telegram
	private EnumTelegramType telegramType = EnumTelegramType.OPEN_METERING_LONG;

	private MbusSecondaryAddress secondaryAddress;
	private byte                 accessNumber      = 0;
	
	/**
	 * Sets a copy of the secondary address.
	 *
	 * @return self
	 */
	private TelegramWrapper setSecondaryAddress(final MbusSecondaryAddress secondaryAddress) {

		this.secondaryAddress = new MbusSecondaryAddress(secondaryAddress);

		return this;
	}

	/**
	 * Sets the access number.
	 *
	 * @return self
	 */
	private TelegramWrapper setAccessNumber(final byte accessNumber) {

		this.accessNumber = accessNumber;

		return this;
	}

	// The argument is ignored; setting the stored type to null makes later wrapTelegram calls
	// return the request unchanged.
	public final void clearTelegramType(final EnumTelegramType telegramType) {

		this.telegramType = null;
	}

	public final byte[] wrapTelegram(final EnumTelegramType requestedTelegramType, final byte[] rawRequest) {

		final byte[] result;
		
		if (this.telegramType == null) {
			
			result = rawRequest;
			
			return result;
		}
		else if (this.telegramType == EnumTelegramType.HYGROUP_IRDA) {
			
			// For a 10-byte request, size is 13 and the result is 21 bytes. Bytes 2-3 hold 12 LSB
			// first and are repeated in 4-5, the request fills 8-17, and the last three bytes are
			// 0, 0, 0xEF.
			int size = rawRequest.length + 3;
			
			result = new byte[size + 8];
			
			result[0] = 0;
			result[1] = (byte) 0xBF;
			// Length, written twice
			result[2] = (byte) ((result.length - 9) & 0xff);
			result[3] = (byte) (((result.length - 9) >> 8) & 0xff);
			result[4] = result[2];
			result[5] = result[3];
			result[6] = accessNumber;
			result[7] = 2;
			
			System.arraycopy(rawRequest, 0, result, 8, rawRequest.length);
			
			result[result.length - 1] = (byte) 0xEF;
			result[result.length - 2] = 0;
			result[result.length - 3] = 0;
			
			return result;
		}

		switch (requestedTelegramType) {

		case SECURITY_INFORMATION_TRANSFER:

			// Without a secondary address the result is an empty array, not the bare request.
			if (secondaryAddress == null) {

				result = new byte[] {};
			}
			else {

				// Ten header bytes precede the request, and byte 0 counts the bytes after itself,
				// so a 5-byte request gives 15 bytes with byte 0 set to 14.
				int size = rawRequest.length + 1 + 1 + 4 + 2 + 1 + 1;
				
				result = new byte[size];

				result[0] = (byte) (size - 1);
				result[1] = accessNumber;
				System.arraycopy(secondaryAddress.getSerialNumberLsbFirst(), 0, result, 2, 4); //  Set secondary address
				System.arraycopy(secondaryAddress.getManufacturer().getManufacturerCode(),   0, result, 6, 2); //  Set secondary address
				result[8] = secondaryAddress.getVersion();
				result[9] = secondaryAddress.getType();

				System.arraycopy(rawRequest, 0, result, 10, rawRequest.length);
			}

			break;

		default:

			result = rawRequest;

			break;
		}

		return result;
	}
}
