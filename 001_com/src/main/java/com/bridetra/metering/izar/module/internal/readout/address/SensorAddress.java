/*
 * Serves as the base for sensor identifiers of group SENSOR, keeping their address type. When a
 * subclass reports through idKeys that its keys do not hold, setUid prefixes the uid with "Z".
 * deriveSubUid builds sub-unit uids from a root uid.
 */
package com.bridetra.metering.izar.module.internal.readout.address;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumIdentifiableGroup;
import com.bridetra.metering.izar.module.internal.readout.bean.MeterIdentifier;

public abstract class SensorAddress extends MeterIdentifier {

	private static final String UID_PREFIX = "Z";

    private final EnumDmIdentificationAddressType addressType;

    public SensorAddress(final EnumDmIdentificationAddressType addressType) {
        super(EnumIdentifiableGroup.SENSOR);
        this.addressType = addressType;
    }

    /**
     * Getter for the {@link EnumDmIdentificationAddressType address type}.
     *
     * @return address type
     */
    private EnumDmIdentificationAddressType getAddressType() {
        return addressType;
    }

    @Override
    public final void setUid(final String uid) {
    	// The uid is stored first; it is overwritten below only when a prefix is needed.
    	super.setUid(uid);
    	
    	// The base idKeys returns true, so the prefix is added only by subclasses that override
    	// it, such as DinAddress.
    	if (!this.idKeys()) {
    		// This check stops a uid that already starts with "Z" from getting a second prefix.
    		if (!uid.startsWith(UID_PREFIX)) {
    			super.setUid(new StringBuilder(UID_PREFIX).append(uid).toString());
    		}
    	}
    }

 	public boolean idKeys() {return true;}

    /**
     * Example: root "U123" with index 2 gives "U123_2".
     */
    public static String deriveSubUid(final String rootUid, final int index) {
    	return new StringBuilder(rootUid).append('_').append(index).toString();
    }
}
