package com.bridetra.metering.izar.system.data.devicetype.entity;

import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Describes a device type based on the mbus specification where a device type definition contains the following
 * properties<br/>
 * key <br/>
 * the key is the mbus-key <br/>
 * hexstring<br/>
 * hexstring constructed from the key<br/>
 * norm_string<br/>
 * a string describing the device <br/>
 * major_tag_type / secondary_tag_type / third_tag_type<br/>
 * the tag types which the device can deliver <br/>
 * medium<br/>
 * the medium of the device <br/>
 */

@Root
public final class DeviceTypeDefinition {

	/**
	 * The element name under which DeviceTypeDefinitions reads and writes each entry; changing it
	 * changes which XML can be read.
	 */
	public static final String ROOT_ELEMENT_NAME = "deviceTypeDefinition";

	/**
	 * the key is the mbus-key
	 */
	@Attribute(name = "key")
	private Integer key;

	/**
	 * hexstring constructed from the key
	 */
	@Attribute(name = "hexstring")
	private String hexString;

	/**
	 * a string describing the device
	 */
	@Attribute(name = "norm_string")
	private String normString;

	/**
	 * major tag type
	 */
	@Attribute(name = "major_tag_type", required = false)
	private String majorTagType;

	/**
	 * the secondary tag type
	 */
	@Attribute(name = "secondary_tag_type", required = false)
	private String secondaryTagType;

	/**
	 * the third tag type
	 */
	@Attribute(name = "third_tag_type", required = false)
	private String thirdTagType;

	/**
	 * define the medium
	 */
	@Attribute(name = "medium")
	private EnumDeviceCategory medium;

	/**
	 * @return the key
	 */
	public final Integer getKey() {
		// Key is an Integer and may be null; DeviceTypeIndex skips definitions whose key is null.
		return this.key;
	}

	/**
	 * @param key
	 *            the key to set
	 */
	public final void setKey(Integer key) {
		this.key = key;
	}

	/**
	 * @return the hexString
	 */
	public final String getHexString() {
		// Stored as read; nothing here checks that it agrees with key.
		return this.hexString;
	}

	/**
	 * @param hexString
	 *            the hexString to set
	 */
	public final void setHexString(String hexString) {
		this.hexString = hexString;
	}

	/**
	 * @return the normString
	 */
	public final String getNormString() {
		return this.normString;
	}

	/**
	 * @param normString
	 *            the normString to set
	 */
	public final void setNormString(String normString) {
		this.normString = normString;
	}

	/**
	 * @return the majorTagType
	 */
	public final String getMajorTagType() {
		return this.majorTagType;
	}

	/**
	 * @param majorTagType
	 *            the majorTagType to set
	 */
	public final void setMajorTagType(String majorTagType) {
		this.majorTagType = majorTagType;
	}

	/**
	 * @return the medium
	 */
	public final EnumDeviceCategory getMedium() {
		return this.medium;
	}

	/**
	 * @param medium
	 *            the medium to set
	 */
	public final void setMedium(EnumDeviceCategory medium) {
		this.medium = medium;
	}

	/**
	 * @return the secondaryTagType
	 */
	public final String getSecondaryTagType() {
		return this.secondaryTagType;
	}

	/**
	 * @param secondaryTagType
	 *            the secondaryTagType to set
	 */
	public final void setSecondaryTagType(String secondaryTagType) {
		this.secondaryTagType = secondaryTagType;
	}

	/**
	 * @return the thirdTagType
	 */
	public final String getThirdTagType() {
		return this.thirdTagType;
	}

	/**
	 * @param thirdTagType
	 *            the thirdTagType to set
	 */
	public final void setThirdTagType(String thirdTagType) {
		this.thirdTagType = thirdTagType;
	}

	/**
	 * Covers the same seven fields as equals, so equal definitions hash alike. The setters change
	 * the hash, so a definition must not be modified while it sits in a hash-based set such as the
	 * medium sets of DeviceTypeIndex.
	 */
	@Override
	public final int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((hexString == null) ? 0 : hexString.hashCode());
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((majorTagType == null) ? 0 : majorTagType.hashCode());
		result = prime * result + ((medium == null) ? 0 : medium.hashCode());
		result = prime * result + ((secondaryTagType == null) ? 0 : secondaryTagType.hashCode());
		result = prime * result + ((thirdTagType == null) ? 0 : thirdTagType.hashCode());
		result = prime * result + ((normString == null) ? 0 : normString.hashCode());
		return result;
	}

	/**
	 * Value equality over all seven attributes: two entries with the same key but different norm
	 * strings are distinct.
	 */
	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		DeviceTypeDefinition other = (DeviceTypeDefinition) obj;
		if (hexString == null) {
			if (other.hexString != null) {
				return false;
			}
		} else if (!hexString.equals(other.hexString)) {
			return false;
		}
		if (key == null) {
			if (other.key != null) {
				return false;
			}
		} else if (!key.equals(other.key)) {
			return false;
		}
		if (majorTagType == null) {
			if (other.majorTagType != null) {
				return false;
			}
		} else if (!majorTagType.equals(other.majorTagType)) {
			return false;
		}
		// Medium is an enum, so identity comparison suffices and also covers null on both sides.
		if (medium != other.medium) {
			return false;
		}
		if (secondaryTagType == null) {
			if (other.secondaryTagType != null) {
				return false;
			}
		} else if (!secondaryTagType.equals(other.secondaryTagType)) {
			return false;
		}
		if (thirdTagType == null) {
			if (other.thirdTagType != null) {
				return false;
			}
		} else if (!thirdTagType.equals(other.thirdTagType)) {
			return false;
		}
		if (normString == null) {
			if (other.normString != null) {
				return false;
			}
		} else if (!normString.equals(other.normString)) {
			return false;
		}
		return true;
	}
}
