/*
 * Mutable record of one device-list entry, the element type that IApplicationLayerMBusCenter reads
 * and writes. It holds primary and secondary addresses, customer and fabrication data, readout
 * baud rate and interval, owning center id, configurability, key, description, list index and a
 * data selection telegram. Setters store references without checks, so a null or shared
 * Identifiable or HexString passes straight through to the getters and to toString.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

@ApiBeanMarker public final class SlaveDevice {
    private Identifiable primaryAddress;
    private Identifiable secondaryAddress;
    private String customerAddress;
    private String customerNumber;
    private String fabricationNumber;
    /**
     * Stays 0 until set, which toString prints as "MBus baudrate=0".
     */
    private int mBusReadoutBaudrate;
    private Identifiable centerDeviceId;
    /**
     * Defaults to N, so an entry never given a status counts as not configurable;
     * ComparatorEnumConfigureAbleStatus orders it after both Y and U.
     */
    private EnumConfigureAbleStatus configureAble = EnumConfigureAbleStatus.N;
    private String deviceKey;
    private String description;

    /**
     * Defaults to 0 and is not range-checked; toString leaves it out.
     */
    private long index;
    /**
     * Defaults to 60; toString labels this value as minutes, so a fresh entry prints "Readout
     * interval in minutes=60".
     */
    private long readoutInterval = 60;

    private HexString dataSelectionTelegram;

    public final Identifiable getPrimaryAddress() {
        return primaryAddress;
    }

    public final void setPrimaryAddress(Identifiable primaryAddress) {
        this.primaryAddress = primaryAddress;
    }

    public final Identifiable getSecondaryAddress() {
        return secondaryAddress;
    }

    public final void setSecondaryAddress(Identifiable secondaryAddress) {
        this.secondaryAddress = secondaryAddress;
    }

    public final int getMBusReadoutBaudrate() {
        return mBusReadoutBaudrate;
    }

    public final void setMBusReadoutBaudrate(int mBusReadoutBaudrate) {
        this.mBusReadoutBaudrate = mBusReadoutBaudrate;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    public final Identifiable getCenterDeviceId() {
        return centerDeviceId;
    }

    public final void setCenterDeviceId(final Identifiable centerDeviceId) {
        this.centerDeviceId = centerDeviceId;
    }

    public final String getDeviceKey() {
        return deviceKey;
    }

    public final void setDeviceKey(final String deviceKey) {
        this.deviceKey = deviceKey;
    }

    public final EnumConfigureAbleStatus getConfigureAble() {
        return configureAble;
    }

    /**
     * Accepts null, which replaces the N default and is returned as is by getConfigureAble.
     */
    public final void setConfigureAble(
            final EnumConfigureAbleStatus configureAble) {
        this.configureAble = configureAble;
    }

    
	public final long getIndex() {
		return index;
	}

	public final void setIndex(long index) {
		this.index = index;
	}

	public final long getReadoutInterval() {
		return readoutInterval;
	}

	public final void setReadoutInterval(long readoutInterval) {
		this.readoutInterval = readoutInterval;
	}

	
	public final HexString getDataSelectionTelegram() {
		return dataSelectionTelegram;
	}

	public final void setDataSelectionTelegram(HexString dataSelectionTelegram) {
		this.dataSelectionTelegram = dataSelectionTelegram;
	}

	
	public final String getCustomerAddress() {
		return customerAddress;
	}

	public final void setCustomerAddress(String customerAddress) {
		this.customerAddress = customerAddress;
	}

	
	public final String getCustomerNumber() {
		return customerNumber;
	}

	public final void setCustomerNumber(String customerNumber) {
		this.customerNumber = customerNumber;
	}

	
	public final String getFabricationNumber() {
		return fabricationNumber;
	}

	public final void setFabricationNumber(final String fabricationNumber) {
		this.fabricationNumber = fabricationNumber;
	}

	/**
	 * Builds a brace-wrapped block with one "label=value" line per field and a trailing newline.
	 * Null fields print as "null" through StringBuilder.append. centerDeviceId, configureAble and
	 * index are not included.
	 */
	@Override
    public final String toString(){
        final StringBuilder sb = new StringBuilder();

        sb.append('{')
        .append("Secondary address=").append(secondaryAddress).append('\n')
        .append("Primary address=").append(primaryAddress).append('\n')
        .append("Customer number=").append(customerNumber).append('\n')
        .append("Customer address=").append(customerAddress).append('\n')
        .append("Fabrication number=").append(fabricationNumber).append('\n')
        .append("Description=").append(description).append('\n')
        .append("Device key=").append(deviceKey).append('\n')
        .append("Data selcetion telegramm=").append(dataSelectionTelegram).append('\n')
        .append("MBus baudrate=").append(mBusReadoutBaudrate).append('\n')
        .append("Readout interval in minutes=").append(readoutInterval).append('\n')
        .append('}').append('\n');

        return sb.toString();
    }
}
