package com.bridetra.metering.izar.module.internal.readout.address.prios;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.internal.readout.address.EnumDmIdentificationAddressType;
import com.bridetra.metering.izar.module.internal.readout.address.SensorAddress;

import java.util.Objects;

/**
 * The Class SpdeAddress.
 */
public final class SpdeAddress extends SensorAddress {
	/**
	 * Held by reference as passed in; duplicate() re-decodes a fresh copy instead of sharing it.
	 */
	private SappelPriosAddress priosAddress;
	private static EnumDmIdentificationAddressType addressType3 = EnumDmIdentificationAddressType.SPDE;

	/**
	 * Instantiates a new spde address.
	 *
	 * @param sappelprios the sappelprios
	 */
	public SpdeAddress(SappelPriosAddress sappelprios) {
		super(addressType3);

		// Rejects null before the manufacturer is read for the UID.
		Objects.requireNonNull(sappelprios, "The Sappel PRIOS address must not be null.");
		// UID layout: "P", manufacturer id, format index in decimal without padding, formatted
		// address, then "000". Index 3 puts "3" right before the address.
		this.priosAddress = sappelprios;
		// Calculate UID from format index and formatted address
		setUid("P" + sappelprios.getManufacturer().getManufacturerId() + sappelprios.getFormatIndex() + sappelprios.getFormattedAddress() + "000");
	}

	/**
	 * Instantiates a new spde address.
	 *
	 * @param original the original
	 */
	private SpdeAddress(SpdeAddress original) {
		this(new SappelPriosAddress(original.priosAddress));
	}

	/**
	 * Gets the address type.
	 *
	 * @return the address type
	 */
	public SappelPriosAddress getAddressType() {
		return this.priosAddress;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.bridetra.metering.izar.module.internal.readout.address.SensorAddress#idKeys()
	 */
	@Override
	public boolean idKeys() {
		// Reports whether the wrapped address decoded as valid.
		if (this.priosAddress == null) {
			return false;
		} else {
			return this.priosAddress.isValid();
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable#duplicate()
	 */
	@Override
	public Identifiable duplicate() {
		return new SpdeAddress(this);
	}

}
