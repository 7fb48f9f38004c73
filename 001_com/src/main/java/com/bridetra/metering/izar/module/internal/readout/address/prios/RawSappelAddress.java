package com.bridetra.metering.izar.module.internal.readout.address.prios;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.internal.readout.address.EnumDmIdentificationAddressType;
import com.bridetra.metering.izar.module.internal.readout.address.SensorAddress;

/**
 * The Class RawSappelAddress.
 */
public final class RawSappelAddress extends SensorAddress {
	/**
	 * Wraps the SappelPriosAddress given to the public constructor; validity and format code are
	 * both read through this wrapper.
	 */
	private SpdeAddress priosAddress;

	private static EnumDmIdentificationAddressType addressType2 = EnumDmIdentificationAddressType.RAW_SAPPEL;

	/**
	 * Instantiates a new raw sappel address.
	 *
	 * @param sappelPriosAddress the sappel prios address
	 */
	public RawSappelAddress(SappelPriosAddress sappelPriosAddress) {
		super(addressType2);

		// Raw Sappel address is created from SPDE address
		this.priosAddress = new SpdeAddress(sappelPriosAddress);

		// Calculate UID with raw address
		byte[] addressBytes = sappelPriosAddress.getAddressBytes();
		String manufacturerId;

		Manufacturer manufacturer = sappelPriosAddress.getManufacturer();
		// A null manufacturer falls back to the id "SAP" for the UID.
		if (manufacturer == null) {
			manufacturerId = "SAP";
		} else {
			manufacturerId = manufacturer.getManufacturerId();
		}

		// Reverses the six stored bytes so the hex string starts with byte 5. getAddressBytes
		// returns a 6-byte copy, so indexes 0..5 always exist.
		byte[] address = new byte[] { addressBytes[5], addressBytes[4], addressBytes[3], addressBytes[2], addressBytes[1], addressBytes[0] };

		// UID layout: "R", manufacturer id, reversed address in hex, then "000".
		setUid("R" + manufacturerId + HexString.getString(address) + "000");
	}

	/**
	 * Instantiates a new raw sappel address.
	 *
	 * @param original the original
	 */
	private RawSappelAddress(RawSappelAddress original) {
		// The copy wraps the same SappelPriosAddress instance; only the SpdeAddress wrapper is
		// new.
		this(original.priosAddress.getAddressType());
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable#duplicate()
	 */
	@Override
	public Identifiable duplicate() {
		return new RawSappelAddress(this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.bridetra.metering.izar.module.internal.readout.address.SensorAddress#idKeys()
	 */
	@Override
	public boolean idKeys() {
		return this.priosAddress.idKeys();
	}

	/**
	 * Gets the address type.
	 *
	 * @return the address type
	 */
	public SpdeAddress getAddressType() {
		return this.priosAddress;
	}

	/**
	 * Gets the format code.
	 *
	 * @return the format code
	 */
	public byte getFormatCode() {
		return this.priosAddress.getAddressType().getFormatCode();
	}
}
