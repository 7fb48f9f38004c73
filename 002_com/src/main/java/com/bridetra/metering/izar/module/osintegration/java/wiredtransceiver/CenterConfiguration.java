package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

/**
 * This class stores all basic configuration relevant data.
 *
 */
public final class CenterConfiguration {

	/**
	 * The telegram counter used for the communication with the center.
	 *
	 */
	private final Fcb fcb = new Fcb();

	/**
	 * The Identification of the Center.
	 */
	private AbstractIdentifiable identification;

	/**
	 * if the Center has a memory.
	 */
	private Boolean hasMemory;

	/**
	 * the baudrate reported by the center
	 */
	private Integer mBusBaudrate;

	/**
	 * true if the center sends maintenance repair numbers.
	 */
	private Boolean isMaintenanceModeActive;

	/**
	 * getter for the identification of the center.
	 *
	 * @return the identification of the center.
	 */
	public AbstractIdentifiable getIdentification() {
		// This is null until set. The select and identify methods throw NO_IZARCENTER_DEFINED
		// while it is null.
		return identification;
	}

	/**
	 * setter for the identification of the center.
	 *
	 * @param identification the new identification.
	 */
	public void setIdentification(AbstractIdentifiable identification) {
		this.identification = identification;
	}

	/**
	 * if the Center has a memory.
	 *
	 * @return true if it has a memory
	 */
	public Boolean getHasMemory() {
		// This is null until a center has been identified. It is then taken from bit 0x40 of the
		// error flags.
		return hasMemory;
	}

	/**
	 * setter for hasMemory
	 *
	 * @param hasMemory if the Center has a memory. true=has memory
	 */
	public void setHasMemory(Boolean hasMemory) {
		this.hasMemory = hasMemory;
	}

	/**
	 * Baudrate to comunicate with the center.
	 *
	 * @return the baudrate
	 */
	public Integer getMBusBaudrate() {
		// This is null until identification and holds the rate the center reported. setICBaudrate
		// changes the link settings, not this value.
		return mBusBaudrate;
	}

	/**
	 * setter for the baudrate.
	 *
	 * @param mBusBaudrate the baudrate to set
	 */

	public void setMBusBaudrate(Integer mBusBaudrate) {
		this.mBusBaudrate = mBusBaudrate;
	}

	/**
	 * @return true if center sends maintenance repair numbers, false if not, null if unknown
	 */
	public Boolean getIsMaintenanceModeActive() {
		// This comes from bit 0x100 of the ANY_VIF value at identification.
		return isMaintenanceModeActive;
	}

	/**
	 * Sets if center sends maintenance repair numbers (Maintenance Mode) or not.
	 *
	 * @param isMaintenanceModeActive true if center is in maintenance mode
	 */
	public void setIsMaintenanceModeActive(Boolean isMaintenanceModeActive) {
		this.isMaintenanceModeActive = isMaintenanceModeActive;
	}

	/**
	 * Getter of the telegram counter. The communication library is designed in a way
	 * that the library increments this counter.
	 *
	 * @return the Fcb object
	 */
	public Fcb getFcb() {
		// The counter belongs to this instance. Replacing the configuration starts a new counter
		// at 0.
		return fcb;
	}

}
