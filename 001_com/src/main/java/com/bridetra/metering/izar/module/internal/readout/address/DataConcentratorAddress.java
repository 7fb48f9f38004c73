/*
 * Identifies a data concentrator as a MeterIdentifier of group DATA_CONCENTRATOR. The identifier
 * also carries a FrameBuilder and an IdentificationInitLetter. The constructor taking a uid sets
 * only the group and the uid, so both extra fields stay null until their setters run. duplicate
 * goes through the copy constructor, which rebuilds the FrameBuilder instead of sharing it.
 */
package com.bridetra.metering.izar.module.internal.readout.address;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumIdentifiableGroup;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.internal.protocol.radioreceiver.FrameBuilder;
import com.bridetra.metering.izar.module.internal.readout.bean.MeterIdentifier;

/**
 * Identifiable bean of a data concentrator.
 */
public final class DataConcentratorAddress extends MeterIdentifier {

/**********************************************************************************************************************
 * Instance members
 *********************************************************************************************************************/

    private FrameBuilder radioReceiver;
    /**
     * Holds M or S, or null if setIdKeys has not been called.
     */
    private IdentificationInitLetter idKeys;

/**********************************************************************************************************************
 * Constructors
 *********************************************************************************************************************/

    /**
     * Copy constructor
     *
     * @param original instance that needs to be duplicated
     */
    private DataConcentratorAddress(final DataConcentratorAddress original) {
    	// The base class copies the common identifier state before the fields of this class are
    	// filled in.
    	super(original);
    	// Sharing the reference is enough here, since each enum constant exists only once.
    	this.idKeys = original.idKeys;
        // Builds a new FrameBuilder from the original's address, so the copy and the original
        // never share one receiver object. The original's radioReceiver must already be set;
        // otherwise this line throws a NullPointerException.
        this.radioReceiver = new FrameBuilder(original.radioReceiver.getAddress());
    }

    /**
     * Constructor
     *
     * @param uid unique id
     */
    private DataConcentratorAddress(final String uid) {
        super(EnumIdentifiableGroup.DATA_CONCENTRATOR, uid);
    }

/**********************************************************************************************************************
 * Methods
 *********************************************************************************************************************/
    @Override
    public final Identifiable duplicate() {
        // Each copy is an independent object, built field by field through the copy constructor.
        return new DataConcentratorAddress(this);
    }

/**********************************************************************************************************************
 * Getters & setters
 *********************************************************************************************************************/
    private IdentificationInitLetter idKeys() {
		return idKeys;
	}

	/**
	 * @return the radioReceiver
	 */
	private FrameBuilder getRadioReceiver() {
		return radioReceiver;
	}

	/**
	 * @param idKeys the idKeys to set
	 */
	private void setIdKeys(final IdentificationInitLetter idKeys) {
		this.idKeys = idKeys;
	}

	/**
	 * @param radioReceiver the radioReceiver to set
	 */
	private void setRadioReceiver(final FrameBuilder radioReceiver) {
		this.radioReceiver = radioReceiver;
	}
}
