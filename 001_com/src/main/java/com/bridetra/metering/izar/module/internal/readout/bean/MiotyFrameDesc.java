package com.bridetra.metering.izar.module.internal.readout.bean;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumIdentifiableGroup;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSeverity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMioty;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * MiOTY frame data.
 */
public final class MiotyFrameDesc extends AbstractFrameDescMioty {

	private EUI64 epEui;
	private EUI64 bsEui;
	private boolean biDi;
	private int packetCntRx;
	private int packetCntTx;
	private String manufacturerCode;
	/**
	 * Integer, so an absent MPF byte stays null.
	 */
	private Integer mpfByte;

	private final Set<EnumErrorFlag> errorFlags = EnumSet.noneOf(EnumErrorFlag.class);
	private final List<DeviceErrorDesc> errorDescs = new LinkedList<>();

	/** MBusFrame */
	private EmbeddedFrame embeddedMBusFrame;

	/** Constructor. */
	public MiotyFrameDesc() {
		super();
	}

	/**
	 * Constructor
	 *
	 * @param epEui            the EUI64 of the UE (if present)
	 * @param bsEui            the EUI64 of the BS (if present)
	 * @param biDi             the bidirectional UE type?
	 * @param packetCntRx      actual received packet counter of the UE
	 * @param packetCntTx      actual transmitted packet counter of the UE
	 * @param manufacturerCode the manufacturer code
	 * @param mpfByte          the optional manufacturer data of MPF byte
	 * @param embeddedMBusFrame the optional embedded M-Bus Frame
	 */
	private MiotyFrameDesc(EUI64 epEui, EUI64 bsEui, boolean biDi, int packetCntRx, int packetCntTx,
			String manufacturerCode, Integer mpfByte, EmbeddedFrame embeddedMBusFrame) {
		this.epEui = epEui;
		this.bsEui = bsEui;
		this.biDi = biDi;
		this.packetCntRx = packetCntRx;
		this.packetCntTx = packetCntTx;
		this.manufacturerCode = manufacturerCode;
		this.mpfByte = mpfByte;
		this.embeddedMBusFrame = embeddedMBusFrame;
	}

	/** @return the epEui */
	@Override
	public EUI64 getEpEui() {
		return this.epEui;
	}

	/** @param epEui the epEui to set */
	public void setEpEui(EUI64 epEui) {
		this.epEui = epEui;
		// The meter id is "M", the device id, then "000". A null EUI keeps any earlier meter id.
		if (epEui != null) {
			super.setMeterId(new MeterIdentifier(EnumIdentifiableGroup.SENSOR, ("M" + epEui.getDeviceId() + "000")));
		}
	}

	/** @param bsEui the bsEui to set */
	public void setBsEui(EUI64 bsEui) {
		// Only the endpoint EUI sets the meter id; the base station EUI is stored as is.
		this.bsEui = bsEui;
	}

	/** @return the bsEui */
	@Override
	public EUI64 getBsEui() {
		return this.bsEui;
	}

	/** @param biDi the biDi to set */
	public void setBiDi(boolean biDi) {
		this.biDi = biDi;
	}

	/** @return the biDi */
	@Override
	public boolean isBiDi() {
		return this.biDi;
	}

	/** @param packetCntRx the packetCntRx to set */
	public void setPacketCntRx(int packetCntRx) {
		this.packetCntRx = packetCntRx;
	}

	/** @return the packetCntRx */
	@Override
	public int getPacketCntRx() {
		return this.packetCntRx;
	}

	/** @param packetCntTx the packetCntTx to set */
	public void setPacketCntTx(int packetCntTx) {
		this.packetCntTx = packetCntTx;
	}

	/** @return the packetCntTx */
	@Override
	public int getPacketCntTx() {
		return this.packetCntTx;
	}

	/** @return the manufacturerCode */
	@Override
	public String getManufacturerCode() {
		return this.manufacturerCode;
	}

	/** @param manufacturerCode the manufacturerCode to set */
	public void setManufacturerCode(String manufacturerCode) {
		this.manufacturerCode = manufacturerCode;
	}

	/** @return the manufacturer specific data of MPF byte */
	@Override
	public Integer getMpfByte() {
		return this.mpfByte;
	}

	/** @param mpfByte the manufacturer specific data of MPF byte to set */
	public void setMpfByte(Integer mpfByte) {
		this.mpfByte = mpfByte;
	}

	@Override
	public boolean hasEmbeddedMBusFrame() {
		// True only while a frame is set. Passing null to setEmbeddedMBusFrame makes this false
		// again.
		return null != this.embeddedMBusFrame;
	}

	@Override
	public EmbeddedFrame getEmbeddedMBusFrame() {
		return this.embeddedMBusFrame;
	}

	/**
	 * Set the EmbeddedFrame.
	 *
	 * @param embeddedMBusFrame the embedded frame or null if none is used
	 */
	@Override
	public void setEmbeddedMBusFrame(EmbeddedFrame embeddedMBusFrame) {
		// null means no embedded frame is used.
		this.embeddedMBusFrame = embeddedMBusFrame;
	}

	@Override
	public Set<EnumErrorFlag> getErrorFlags() {
		// Read-only views over the live collections, so later setErrorDescs calls show through
		// them.
		return Collections.unmodifiableSet(errorFlags);
	}

	@Override
	public List<DeviceErrorDesc> getErrorDesc() {
		return Collections.unmodifiableList(errorDescs);
	}

	@Override
	public void setErrorDescs(List<DeviceErrorDesc> errorDescs) {
		// errorDescs must not be null. The collections are cleared before addAll, so a null list
		// throws after the old descriptors are gone.
		this.errorDescs.clear();
		this.errorFlags.clear();
		this.errorDescs.addAll(errorDescs);
		EnumSeverity maxSeverity = EnumSeverity.INFO;
		for (DeviceErrorDesc deviceError : errorDescs) {
			this.errorFlags.addAll(deviceError.getErrorFlags());
			EnumSeverity currentSeverity = deviceError.getSeverity();
			// An ALARM is kept as the maximum; flags from later entries are still collected.
			if (currentSeverity == EnumSeverity.ALARM) {
				maxSeverity = EnumSeverity.ALARM;
				continue;
			} else if (currentSeverity == EnumSeverity.ERROR && maxSeverity != EnumSeverity.ALARM) {
				maxSeverity = EnumSeverity.ERROR;
			}
		}
		// withError is true for ERROR or ALARM; withAlarm is true only for ALARM.
		setWithAlarm(maxSeverity == EnumSeverity.ALARM);
		setWithError(maxSeverity != EnumSeverity.INFO);
	}
}
