/*
 * Holds what one scan found: the head and protocol used, device identity and version strings,
 * device status, the application layer and the raw telegram. Every field is final and set once in
 * the constructor, then read through getters. Equality and hash code use only the eleven identity
 * fields. Two results with the same device data but different layers, telegrams or status compare
 * equal. disconnect releases the held application layer.
 */
package com.bridetra.metering.izar.module.internal.utils.scan;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IScanResult;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.EnumOpticalHead;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import org.apache.commons.lang3.StringUtils;

/**
 * Scan result informing about the success of a scan.
 *
 * @param <L>
 *            Type of the application layer
 */
public final class ScanResult<L extends IApplicationLayer> implements IScanResult {

	private final EnumOpticalHead opticalHead;

	private final EnumProtocolLayer protocolLayer;

	private final String generation;

	private final String radioModuleType;

	private final String manufacturer;

	private final String mainVersion;

	private final String subVersion;

	private final String patchVersion;

	private final String serialNumber;

	private final String medium;

	private final String fabricationNumber;

	private final String deviceStatus;

	/**
	 * The layer this result holds; disconnect releases it, and equals and hashCode ignore it.
	 */
	private final L applicationLayer;

	/**
	 * Only read by toString, through its private getter.
	 */
	private final HexString rawTelegram;

	/**
	 * Prefers radioModuleType over generation and skips a blank value (null, empty or whitespace
	 * only). For example, radioModuleType " " with generation "G2" returns "G2"; both blank
	 * returns null.
	 */
	@Override
	public final String getGenerationOrRadioModuleType() {
		if (StringUtils.isNotBlank(radioModuleType)) {
			return radioModuleType;
		} else if (StringUtils.isNotBlank(generation)) {
			return generation;
		} else {
			return null;
		}
	}

	/**
	 * Folds the same eleven fields that equals compares, using factor 31 with a null field adding
	 * 0, so equal results get equal codes.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + (fabricationNumber == null ? 0 : fabricationNumber.hashCode());
		result = prime * result + (generation == null ? 0 : generation.hashCode());
		result = prime * result + (mainVersion == null ? 0 : mainVersion.hashCode());
		result = prime * result + (manufacturer == null ? 0 : manufacturer.hashCode());
		result = prime * result + (medium == null ? 0 : medium.hashCode());
		result = prime * result + (opticalHead == null ? 0 : opticalHead.hashCode());
		result = prime * result + (patchVersion == null ? 0 : patchVersion.hashCode());
		result = prime * result + (protocolLayer == null ? 0 : protocolLayer.hashCode());
		result = prime * result + (radioModuleType == null ? 0 : radioModuleType.hashCode());
		result = prime * result + (serialNumber == null ? 0 : serialNumber.hashCode());
		result = prime * result + (subVersion == null ? 0 : subVersion.hashCode());
		return result;
	}

	@SuppressWarnings("squid:S1067")
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact class; the type argument is not checked, so results with different L
		// are equal when their fields are.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ScanResult<?> other = (ScanResult<?>) obj;
		// Each string field follows the same pattern: both null counts as equal, otherwise
		// String.equals decides, and the first mismatch returns false.
		if (fabricationNumber == null) {
			if (other.fabricationNumber != null) {
				return false;
			}
		} else if (!fabricationNumber.equals(other.fabricationNumber)) {
			return false;
		}
		if (generation == null) {
			if (other.generation != null) {
				return false;
			}
		} else if (!generation.equals(other.generation)) {
			return false;
		}
		if (mainVersion == null) {
			if (other.mainVersion != null) {
				return false;
			}
		} else if (!mainVersion.equals(other.mainVersion)) {
			return false;
		}
		if (manufacturer == null) {
			if (other.manufacturer != null) {
				return false;
			}
		} else if (!manufacturer.equals(other.manufacturer)) {
			return false;
		}
		if (medium == null) {
			if (other.medium != null) {
				return false;
			}
		} else if (!medium.equals(other.medium)) {
			return false;
		}
		// Head and protocol layer are compared by reference, not with equals.
		if (opticalHead != other.opticalHead) {
			return false;
		}
		if (patchVersion == null) {
			if (other.patchVersion != null) {
				return false;
			}
		} else if (!patchVersion.equals(other.patchVersion)) {
			return false;
		}
		if (protocolLayer != other.protocolLayer) {
			return false;
		}
		if (radioModuleType == null) {
			if (other.radioModuleType != null) {
				return false;
			}
		} else if (!radioModuleType.equals(other.radioModuleType)) {
			return false;
		}
		if (serialNumber == null) {
			if (other.serialNumber != null) {
				return false;
			}
		} else if (!serialNumber.equals(other.serialNumber)) {
			return false;
		}
		if (subVersion == null) {
			if (other.subVersion != null) {
				return false;
			}
		} else if (!subVersion.equals(other.subVersion)) {
			return false;
		}
		return true;
	}

	/**
	 * Calls release on the layer when one is present and does nothing otherwise. The field is
	 * kept, so a second call releases it again.
	 */
	@Override
	public final void disconnect() {
		final IApplicationLayer applicationLayer = getApplicationLayer();
		if (null != applicationLayer) {
			applicationLayer.release();
		}
	}

	@Override
	public final EnumOpticalHead getOpticalHead() {
		return opticalHead;
	}

	@Override
	public final EnumProtocolLayer getProtocolLayer() {
		return protocolLayer;
	}

	public final String getGeneration() {
		return generation;
	}

	public final String getRadioModuleType() {
		return radioModuleType;
	}

	@Override
	public final String getManufacturer() {
		return manufacturer;
	}

	@Override
	public final String getMainVersion() {
		return mainVersion;
	}

	@Override
	public final String getSubVersion() {
		return subVersion;
	}

	@Override
	public final String getPatchVersion() {
		return patchVersion;
	}

	@Override
	public final String getSerialNumber() {
		return serialNumber;
	}

	@Override
	public final String getMedium() {
		return medium;
	}

	@Override
	public final String getFabricationNumber() {
		return fabricationNumber;
	}

	public final String getDeviceStatus() {
		return deviceStatus;
	}

	@Override
	public final L getApplicationLayer() {
		return applicationLayer;
	}

	private HexString getRawTelegram() {
		return rawTelegram;
	}

	/**
	 * Stores every argument as given, with no null checks or copies, so any field may be null and
	 * the getters return the very objects passed in.
	 */
	public ScanResult(final EnumOpticalHead opticalHead, final EnumProtocolLayer protocolLayer, final String generation,
			final String radioModuleType, final String manufacturer, final String mainVersion,
			final String subVersion, final String patchVersion, final String serialNumber, final String medium,
			final String fabricationNumber, final String deviceStatus, final L applicationLayer,
			final HexString rawTelegram) {
		super();
		this.opticalHead = opticalHead;
		this.protocolLayer = protocolLayer;
		this.generation = generation;
		this.radioModuleType = radioModuleType;
		this.manufacturer = manufacturer;
		this.mainVersion = mainVersion;
		this.subVersion = subVersion;
		this.patchVersion = patchVersion;
		this.serialNumber = serialNumber;
		this.medium = medium;
		this.fabricationNumber = fabricationNumber;
		this.deviceStatus = deviceStatus;
		this.applicationLayer = applicationLayer;
		this.rawTelegram = rawTelegram;
	}

	/**
	 * Lists every field, including the application layer and raw telegram, each through its
	 * getter; a null field prints as "null".
	 */
	@SuppressWarnings("squid:S1192")
	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("ScanResult(opticalHead=").append(getOpticalHead()).append(", protocolLayer=")
				.append(getProtocolLayer()).append(", generation=").append(getGeneration())
				.append(", radioModuleType=").append(getRadioModuleType()).append(", manufacturer=")
				.append(getManufacturer()).append(", mainVersion=").append(getMainVersion()).append(", subVersion=")
				.append(getSubVersion()).append(", patchVersion=").append(getPatchVersion()).append(", serialNumber=")
				.append(getSerialNumber()).append(", medium=").append(getMedium()).append(", fabricationNumber=")
				.append(getFabricationNumber()).append(", deviceStatus=").append(getDeviceStatus())
				.append(", applicationLayer=").append(getApplicationLayer()).append(", rawtelegram=")
				.append(getRawTelegram()).append(")");
		return builder.toString();
	}

}
