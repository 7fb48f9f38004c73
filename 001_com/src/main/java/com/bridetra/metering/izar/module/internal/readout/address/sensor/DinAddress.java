/*
 * Builds a DIN sensor identifier from an M-Bus secondary address. The device type byte is mapped
 * to a one-character type letter. That letter is joined with the manufacturer id, the version and
 * the serial number into addressCode. The uid is "I" + addressCode + "000", and
 * SensorAddress.setUid puts a "Z" in front when the secondary address is not valid.
 */
package com.bridetra.metering.izar.module.internal.readout.address.sensor;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.internal.readout.address.EnumDmIdentificationAddressType;
import com.bridetra.metering.izar.module.internal.readout.address.SensorAddress;

import java.util.Objects;

/**
 * Address of the connected meter
 */
public final class DinAddress extends SensorAddress {

/**********************************************************************************************************************
 * Class members
 *********************************************************************************************************************/

    /** {@link EnumDmIdentificationAddressType the typ code} */
    private static EnumDmIdentificationAddressType ADDRESS_TYPE = EnumDmIdentificationAddressType.DIN;

/**********************************************************************************************************************
 * Instance members
 *********************************************************************************************************************/
    private final MbusSecondaryAddress secondaryAddress;
	/**
	 * Holds the result of typeLetterOf, or "-" when the device type has no mapping.
	 */
	private final String typeLetter;
	/**
	 * Holds the uid without its leading "I" and trailing "000".
	 */
	private final String addressCode;

/**********************************************************************************************************************
 * Constructors
 *********************************************************************************************************************/

    /**
     * Secondary Constructor
     *
     * @param secondaryAddress secondary M-Bus address
     */
    public DinAddress(final MbusSecondaryAddress secondaryAddress) {
        super(ADDRESS_TYPE);
        // This must stay before setUid, since setUid calls idKeys, which reads secondaryAddress. A
        // null argument throws a NullPointerException here.
        this.secondaryAddress = Objects.requireNonNull(secondaryAddress);
        this.typeLetter = typeLetterOf(secondaryAddress.getType());
        final String manufacturerId = secondaryAddress.getManufacturer().getManufacturerId();
        // Only the low eight bits of the version are kept before they are formatted.
        final String version = HexString.getHumanReadableString((byte) (secondaryAddress.getVersion() & 0xff));
        final String serialNumber = HexString.getString(secondaryAddress.getSerialNumberMsbFirst());
        addressCode = typeLetter+manufacturerId+version+serialNumber;

        // Example: a valid address gives "I" + addressCode + "000". An invalid one gives "ZI" +
        // addressCode + "000".
        setUid(new StringBuilder("I").append(typeLetter).append(manufacturerId).append(version).append(serialNumber).append("000").toString());
    }
    
    private DinAddress(final DinAddress original) {
        // Copies the secondary address and runs the main constructor again, so all derived fields
        // and the uid are rebuilt.
        this(new MbusSecondaryAddress(original.secondaryAddress));
    }    

/**********************************************************************************************************************
 * Methods
 *********************************************************************************************************************/

    /**
     * @param secondaryAddressType M-Bus device type of the secondary address
     * @return the DIN type letter of the device type, "-" if the type is not mapped
     */
    private static String typeLetterOf(final byte secondaryAddressType) {

    	// This default is returned for every type value not listed below. That includes every
    	// negative byte, i.e. every raw value of 0x80 or more.
    	String typeLetter =  "-";
		
    	// Example: type 0x07 gives "8", 0x02 gives "1", and 0x10 falls through to default, giving
    	// "-".
    	switch (secondaryAddressType) {

			case 0x00:
			case 0x01:
			case 0x05:
			case 0x09:
			case 0x0F:
			case 0x14:
			case 0x18:
			case 0x19:
			case 0x1A:
			case 0x1B:
			case 0x1C:
			case 0x20:
			case 0x21:
			case 0x25:
			case 0x28:
			case 0x29:
			case 0x2A:
				typeLetter =  "F";
				break;
		
			case 0x02:
				typeLetter =  "1";
				break;
		
			case 0x03:
				typeLetter =  "7";
				break;
				
			case 0x04:
			case 0x0C:
			case 0x0D:
				typeLetter =  "6";
				break;
		
			case 0x06:
			case 0x15:
			case 0x17:
				typeLetter =  "9";
				break;

			case 0x07:
			case 0x16:
				typeLetter =  "8";
				break;
		
			case 0x08:
				typeLetter =  "4";
				break;
		
			case 0x0A:
			case 0x0B:
				typeLetter =  "5";
				break;

			case 0x0E:
			case 0x30:
			case 0x31:
			case 0x32:
			case 0x33:
			case 0x34:
			case 0x35:
			case 0x36:
			case 0x37:
			case 0x38:
			case 0x39:
			case 0x3A:
			case 0x3B:
			case 0x3C:
			case 0x3D:
			case 0x3E:
			case 0x3F:
				typeLetter =  "E";
				break;
			default:
				break;
    	}
    	return typeLetter;
	}

    private MbusSecondaryAddress getSecondaryAddress() {
		return secondaryAddress;
	}

    private Manufacturer getManufacturer() {
        return secondaryAddress.getManufacturer();
    }

	private String getTypeLetter() {
		return typeLetter;
	}

    /**
     * Returns addressCode, not an EnumDmIdentificationAddressType.
     */
    public final String getAddressType() {
    	return addressCode;
    }

	@Override
    public final Identifiable duplicate() {
        return new DinAddress(this);
    }
	
	@Override
	public final boolean idKeys() {
		// A false result here makes setUid add the "Z" prefix to the uid.
		return secondaryAddress.isValid();
	}
}
