package com.bridetra.metering.izar.module.common.api.v1r0.bean;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumCrcMode;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumFrameFormat;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import org.apache.commons.lang3.StringUtils;

/**
 * A raw message, i.e. unparsed data.<br>
 */
public class RawMessage {

	/**
	 * The frame itself.
	 */
	private final byte[] rawFrame;

	/**
	 * The reception time in ms
	 */
	private final long receptionInstant;

	/**
	 * The reception time supplement in micro s (0 to 1 ms)
	 */
	private final int receptionInstantMicro;

	/**
	 * Id of the connected Izar module that received the raw data.
	 */
	private int moduleId;

	/**
	 * Type of the module that received the raw data.
	 */
	private EnumModuleType moduleType;

	/**
	 * Coordinate of the reception, if available.
	 */
	private Wgs84Coordinate receptionCoordinate;

	/**
	 * Quality indicator of the reception, if available.
	 */
	private QualityIndicator receptionQualityIndicator;

	/**
	 * The manner in which the frame checksum is computed
	 */
	private EnumCrcMode crcMode = EnumCrcMode.AUTO;

	/**
	 * The manner in which the frame is encoded
	 */
	private EnumFrameFormat frameFormat = EnumFrameFormat.AUTO;

	/**
	 * The reception time (in ms) of the frame to which this raw message is related.
	 */
	private long relatedRecTs;

	/**
	 * Constructor.<br>
	 * 
	 * @param frame
	 *            the frame to store, from its first byte to its last byte
	 * @param receptionInstant
	 *            The reception time
	 */
	public RawMessage(final byte[] frame, final long receptionInstant) {
		// Delegates with a supplement of 0, which toString prints as ".000".
		this(frame, receptionInstant,0);
	}

	/**
	 * Constructor.<br>
	 * 
	 * @param frame
	 *            the frame to store, from its first byte to its last byte
	 * @param receptionInstant
	 *            The reception time in ms
	 * @param receptionInstantMicroInt
	 *            The reception time supplement in micro s (0 to 1 ms)
	 */
	public RawMessage(final byte[] frame, final long receptionInstant, final int receptionInstantMicroInt) {
		super();
		// The array is cloned, so later changes to the caller's array do not reach this message; a
		// null frame stays null.
		this.rawFrame = null == frame ? null : frame.clone();
		this.receptionInstant = receptionInstant;
		// The remainder keeps the supplement below one millisecond, e.g. 1234 becomes 234. Java
		// keeps the sign, so -5 stays -5.
		this.receptionInstantMicro = receptionInstantMicroInt % 1000;
	}

	/**
	 * Get the reception time supplement in micro s (0 to 1 ms).
	 * @return the timestamp in microseconds
	 */	
	public final int getReceptionInstantMicro() {
		return this.receptionInstantMicro;
	}	
 
	/**
	 * Get the reception time.
	 * @return the timestamp
	 */
	public final long getReceptionInstant() {
		return this.receptionInstant;
	}

	/**
	 * @return copy of the original frame
	 */
	public final byte[] getRawFrame() {
		// A message built from a null frame gives null here, not an empty array.
		if (null == this.rawFrame) {
			return null;
		}
		// Returns a clone so callers cannot change the stored frame through the result.
		return this.rawFrame.clone();
	}

	/**
	 * @return the moduleId
	 */
	public final int getModuleId() {
		return this.moduleId;
	}

	/**
	 * @param moduleId
	 *            the moduleId to set
	 */
	public final void setModuleId(final int moduleId) {
		this.moduleId = moduleId;
	}

	/**
	 * @return the moduleType
	 */
	public final EnumModuleType getModuleType() {
		// Null until set; it is not defaulted to UNKNOWN.
		return this.moduleType;
	}

	/**
	 * @param moduleType
	 *            the moduleType to set
	 */
	public final void setModuleType(final EnumModuleType moduleType) {
		this.moduleType = moduleType;
	}

	/**
	 * @return the receptionCoordinate
	 */
	public final Wgs84Coordinate getReceptionCoordinate() {
		return this.receptionCoordinate;
	}

	/**
	 * @param receptionCoordinate
	 *            the receptionCoordinate to set
	 */
	public final void setReceptionCoordinate(final Wgs84Coordinate receptionCoordinate) {
		this.receptionCoordinate = receptionCoordinate;
	}

	/**
	 * @return the receptionQualityIndicator
	 */
	public final QualityIndicator getReceptionQualityIndicator() {
		return this.receptionQualityIndicator;
	}

	/**
	 * @param receptionQualityIndicator
	 *            the receptionQualityIndicator to set
	 */
	public final void setReceptionQualityIndicator(final QualityIndicator receptionQualityIndicator) {
		this.receptionQualityIndicator = receptionQualityIndicator;
	}

	/**
	 * Defaults to AUTO; the setter accepts null without a check.
	 */
	public EnumCrcMode getCrcMode() {
		return crcMode;
	}

	public void setCrcMode(EnumCrcMode crcMode) {
		this.crcMode = crcMode;
	}

	public EnumFrameFormat getFrameFormat() {
		return frameFormat;
	}

	public void setFrameFormat(EnumFrameFormat frameFormat) {
		this.frameFormat = frameFormat;
	}

	@Override
	public String toString() {
		// The timestamp is printed as milliseconds, a dot and the supplement padded to three
		// digits, e.g. 1000 ms and 42 µs give "1000.042". Null quality indicator and module type
		// are left out.
		return 
				new StringBuilder()
				.append("frame=[").append((HexString.getHumanReadableString(',', getRawFrame()))).append(']')
				.append(getReceptionQualityIndicator() == null ? "" : ", " + getReceptionQualityIndicator().toString())
				.append(", timestamp=").append(getReceptionInstant()).append(".").append(StringUtils.leftPad(Integer.toString(getReceptionInstantMicro()),3,'0'))
				.append(", moduleId=").append(getModuleId())
				.append(getModuleType() == null ? "" : ", moduleType=" + getModuleType())
				.toString()
				;
	}

	/**
	 * Not set by any constructor, so it is 0 until setRelatedRecTs is called.
	 */
	public long getRelatedRecTs() {
		return relatedRecTs;
	}

	public void setRelatedRecTs(long relatedTs) {
		this.relatedRecTs = relatedTs;
	}

}
