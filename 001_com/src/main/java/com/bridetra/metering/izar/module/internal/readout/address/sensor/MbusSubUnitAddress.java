package com.bridetra.metering.izar.module.internal.readout.address.sensor;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.internal.readout.address.EnumDmIdentificationAddressType;
import com.bridetra.metering.izar.module.internal.readout.address.SensorAddress;

/**
 * Address of a sub unit of an M-Bus device.<br>
 * The unique id is derived from the unique id of the parent {@link MbusAddress} and the sub unit index.
 */
public final class MbusSubUnitAddress extends SensorAddress {

/**********************************************************************************************************************
 * Class members
 *********************************************************************************************************************/
    /** {@link EnumDmIdentificationAddressType the typ code} */
    private static EnumDmIdentificationAddressType ADDRESS_TYPE = EnumDmIdentificationAddressType.MBUS;

/**********************************************************************************************************************
 * Instance members
 *********************************************************************************************************************/
	private final String subUnitId;
	private final int index;

/**********************************************************************************************************************
 * Constructors
 *********************************************************************************************************************/
    /**
     * Constructor
     *
     * @param parent - address of the parent device
     * @param index - index of the sub unit
     */
	public MbusSubUnitAddress(final MbusAddress parent, final int index) {
        super(ADDRESS_TYPE);

        // Example: serial "12345678" and index 2 give "12345678_2". It must be assigned before
        // setUid, because idKeys() reads it.
        this.subUnitId = parent.getAddressType()+'_'+index;
		this.index = index;
        // The parent is set before the uid. duplicate() later casts it back to MbusAddress.
        setParent(parent);
        // Derived from the parent's uid, so a "Z" on the parent carries over. Example: "U1" and 3
        // give "U1_3".
        setUid(SensorAddress.deriveSubUid(parent.getUid(), index));
    }

    /**
     * Constructor
     *
     * @param original original instance that needs to be duplicated
     */
    private MbusSubUnitAddress(final MbusSubUnitAddress original) {
        // The duplicate points to the same parent instance, not a copy. A parent of another type
        // makes the cast throw ClassCastException.
        this((MbusAddress)original.getParent(), original.index);
    }

/**********************************************************************************************************************
 * Methods
 *********************************************************************************************************************/

    @Override
    public final Identifiable duplicate() {
        return new MbusSubUnitAddress(this);
    }

    @Override
	public final boolean idKeys() {
    	// True only when the parent serial is non-empty, because then '_' sits after position 0.
    	// When false, setUid prefixes "Z".
    	final int separatorIndex = subUnitId.indexOf('_');
    	//contains both parts (internal id and sub unit index)
		return separatorIndex > 0;
	}

    @Override
    public final Identifiable createSubDeviceIdentifiable(final int index) {
        // Sub units cannot have sub units of their own.
        throw new UnsupportedOperationException("No sub units creatable from a sub unit.");
    }

/**********************************************************************************************************************
 * Getters & setters
 *********************************************************************************************************************/
    /**
     * contains the serial number of the parent device and the unit index.
     *
     * @return serial number of the associated device and the internal unit index
     */
    private String getAddressType() {
        return this.subUnitId;
    }

    /**
     * the device internal unit index.
     *
     * @return index
     */
    private int getIndex() {
		return this.index;
	}

}
