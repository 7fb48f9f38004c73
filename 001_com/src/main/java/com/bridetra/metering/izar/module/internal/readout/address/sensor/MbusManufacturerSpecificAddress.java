package com.bridetra.metering.izar.module.internal.readout.address.sensor;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.internal.readout.address.EnumDmIdentificationAddressType;
import com.bridetra.metering.izar.module.internal.readout.address.SensorAddress;

import java.util.Arrays;

/**
 * M-Bus manufacturer specific address according the manual: "M-Bus Global Secondary Addressing".<br>
 * The unique id is built from the manufacturer id and the serial bytes.
 */
public final class MbusManufacturerSpecificAddress extends SensorAddress {

/**********************************************************************************************************************
 * Class members
 *********************************************************************************************************************/

    /** {@link EnumDmIdentificationAddressType the typ code} */
    private static EnumDmIdentificationAddressType ADDRESS_TYPE = EnumDmIdentificationAddressType.MBUS_MANUFACTURER_SPECIFIC;

/**********************************************************************************************************************
 * Instance members
 *********************************************************************************************************************/
    /** Manufacturer code of the device */
    private Manufacturer manufacturer;
    /** Serial bytes of the address */
    private byte[] serialBytes;

/**********************************************************************************************************************
 * Constructors
 *********************************************************************************************************************/

    /**
     * Constructor
     *
     * @param manufacturerCode - code of the manufacturer
     * @param serialBytes - serial bytes of the address
     */
    public MbusManufacturerSpecificAddress(final byte[] manufacturerCode, final byte[] serialBytes) {
        super(ADDRESS_TYPE);

        this.manufacturer = new Manufacturer(manufacturerCode);
        // The array is kept as passed. Later changes by the caller alter serialBytes but not the
        // uid built on the next line.
        this.serialBytes = serialBytes;
        // Example: manufacturer "ABC" and serial hex "1234" give "VABC1234000". idKeys() is not
        // overridden, so no "Z" prefix is added.
        setUid(new StringBuilder("V").append(manufacturer.getManufacturerId()).append(HexString.getString(this.serialBytes)).append("000").toString());
    }

    /**
     * Constructor
     *
     * @param original original instance that needs to be duplicated
     */
    private MbusManufacturerSpecificAddress(final MbusManufacturerSpecificAddress original) {
        // Both arrays are copied, so the duplicate shares no array with the original.
        this(Arrays.copyOf(original.manufacturer.getManufacturerCode(), original.manufacturer.getManufacturerCode().length),
             Arrays.copyOf(original.serialBytes, original.serialBytes.length));
    }

/**********************************************************************************************************************
 * Methods
 *********************************************************************************************************************/

    @Override
    public final Identifiable duplicate() {
        return new MbusManufacturerSpecificAddress(this);
    }

/**********************************************************************************************************************
 * Getters & setters
 *********************************************************************************************************************/
    /**
     * Serial bytes of the address.
     *
     * @return address code
     */
    private byte[] getAddressType() {
        return this.serialBytes;
    }

    /**
     * Returns the manufacturer from the original code.
     *
     * @return manufacturer
     */
    private Manufacturer getManufacturer() {
        return this.manufacturer;
    }

}
