package com.bridetra.metering.izar.module.internal.readout.address.sensor;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.readout.address.EnumDmIdentificationAddressType;
import com.bridetra.metering.izar.module.internal.readout.address.SensorAddress;

import java.util.Objects;

/**
 * M-Bus Address according the manual: "M-Bus Global Secondary Addressing".<br>
 * The unique id is built from manufacturer, version, type and serial number of the secondary address.
 */
public final class MbusAddress extends SensorAddress {

/**********************************************************************************************************************
 * Class members
 *********************************************************************************************************************/
    /** {@link EnumDmIdentificationAddressType the typ code} */
    private static EnumDmIdentificationAddressType ADDRESS_TYPE = EnumDmIdentificationAddressType.MBUS;

/**********************************************************************************************************************
 * Instance members
 *********************************************************************************************************************/
    /** Secondary address according the manual: "M-Bus Global Secondary Addressing" */
    private MbusSecondaryAddress secondaryAddress;
    /** Hex string of the serial number */
    private String serialNumber;

    private final DinAddress dinAddress;

/**********************************************************************************************************************
 * Constructors
 *********************************************************************************************************************/
    /**
     * Constructor
     *
     * @param secondaryAddress - M-Bus secondary address
     * @throws NullPointerException secondaryAddress is null.
     */
    public MbusAddress(final MbusSecondaryAddress secondaryAddress) {
        super(ADDRESS_TYPE);

        // Fails before any field is derived from the address.
        this.secondaryAddress = Objects.requireNonNull(secondaryAddress, "The M-Bus secondary address must not be null.");
        this.serialNumber = HexString.getString(this.secondaryAddress.getSerialNumberMsbFirst());
        // Layout: "U", manufacturer, version byte, type byte, serial, then "000". An invalid
        // secondary address gets the "Z" prefix from setUid.
        setUid(new StringBuilder("U").append(secondaryAddress.getManufacturer().getManufacturerId()).append(HexString.getHumanReadableString((byte)(secondaryAddress.getVersion() & 0xff))).append(HexString.getHumanReadableString((byte)(secondaryAddress.getType() & 0xff))).append(this.serialNumber).append("000").toString());

        // The DIN address uses the same secondary address object and derives its own "I" uid from
        // it.
        dinAddress = new DinAddress(secondaryAddress);
    }

    /**
     * Constructor
     *
     * @param original original instance that needs to be duplicated
     */
    private MbusAddress(final MbusAddress original) {
        // A new secondary address is built, so the duplicate also gets a new DinAddress.
        this(new MbusSecondaryAddress(original.secondaryAddress));
    }

/**********************************************************************************************************************
 * Methods
 *********************************************************************************************************************/

    @Override
    public final Identifiable duplicate() {
        return new MbusAddress(this);
    }

/**********************************************************************************************************************
 * Getters & setters
 *********************************************************************************************************************/
    /**
     * Serial number of the secondary address as hex string, most significant byte first.
     *
     * @return serial number
     */
    public final String getAddressType() {
        // Sub units build their id from this serial string.
        return this.serialNumber;
    }

	public final DinAddress getDinAddress() {
		return dinAddress;
	}

    public final MbusSecondaryAddress getSecondaryAddress() {
		return secondaryAddress;
	}

	@Override
	public final boolean idKeys() {
		return secondaryAddress.isValid();
	}

    @Override
    public final Identifiable createSubDeviceIdentifiable(final int index) {

        // Only this class creates sub units. Sub units refuse further nesting.
        return new MbusSubUnitAddress(this, index);
    }
}
