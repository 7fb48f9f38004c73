/*
 * Holds one decoded M-Bus record as a mutable bean: block coding, description with extensions,
 * function field, exponent, storage number, tariff, subunit, unit, data type, text, enabled flag
 * and value. Parsers fill it through setters. setDescription and setDataType turn null into
 * RESERVED and NONE, so those getters do not return null after a setter call. Byte arrays are
 * copied when set and again when read, and the extension list is copied when read, so callers
 * cannot change stored state through them. equals and hashCode use the same fields, leaving out
 * specMeaning, valueBytes and rawBytes.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

import com.bridetra.metering.izar.module.internal.readout.bean.EnumDataFieldMeaning;
import com.bridetra.metering.izar.module.internal.readout.bean.SpecDataFieldMeaning;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

import java.util.ArrayList;
import java.util.List;

import javax.measure.Unit;

import org.apache.commons.lang3.StringUtils;

/**
 * MBUS data record.
 */
public final class MBusDataRecord {

	/**
	 * Drives isCompactProfile and isDmfb. It also feeds hashCode, which indexes its table with it
	 * and so needs a non-null value.
	 */
	private MBusDataBlockExtType							blockExtType		= MBusDataBlockExtType.SEE_DIF;
	private EnumDataFieldMeaning							meaning				= EnumDataFieldMeaning.NO_DATA;
	private SemanticValueMBus.EnumDescription				description			= SemanticValueMBus.EnumDescription.RESERVED;
	/**
	 * Never replaced, only cleared and refilled, so the getter copies are the only way the list
	 * leaves the object.
	 */
	private final List<SemanticValueMBus.EnumDescriptionExt>	descriptionExts		= new ArrayList<>();
	private SemanticValueMBus.EnumFunctionField				functionField		= SemanticValueMBus.EnumFunctionField.INSTANT;
	/**
	 * Starts at 0. The profile parser adds the profile's decimal exponent to the base record's
	 * value.
	 */
	private int												exponent;
	private SpecDataFieldMeaning							specMeaning			= SpecDataFieldMeaning.USE_DATA_FIELD;
	private int												storageNumber		= 0;
	private int												tariff				= 0;
	private int												subunit				= 0;
	/**
	 * Stays null until set. addUnit multiplies further units into it.
	 */
	private Unit<?>											unit;
	private EnumDataType									dataType			= EnumDataType.NONE;
	private String											text;
	private boolean											enabled				= true;
	/**
	 * Holds Long counts or date objects as the parser produces them. equals compares it with the
	 * value's own equals.
	 */
	private Object											value				= null;
	private byte[]											valueBytes			= null;
	private byte[]											rawBytes			= null;

	/**
	 * Add description extension.
	 */
	public final void addDescriptionExt(SemanticValueMBus.EnumDescriptionExt descriptionExt) {
		// A null extension is dropped rather than stored.
		if (null != descriptionExt) {
			this.descriptionExts.add(descriptionExt);
		}
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (null == obj) {
			return false;
		}
		// Compares exact classes, so only another MBusDataRecord can be equal.
		if (MBusDataRecord.class != obj.getClass()) {
			return false;
		}
		final MBusDataRecord other = (MBusDataRecord) obj;
		if (this.blockExtType != other.blockExtType) {
			return false;
		}
		if (this.meaning != other.meaning) {
			return false;
		}
		if (this.description != other.description) {
			return false;
		}
		// List equality depends on order, so the same extensions added in a different order make
		// records unequal.
		if (!this.descriptionExts.equals(other.descriptionExts)) {
			return false;
		}
		if (this.functionField != other.functionField) {
			return false;
		}
		if (this.exponent != other.exponent) {
			return false;
		}
		if (this.storageNumber != other.storageNumber) {
			return false;
		}
		if (this.tariff != other.tariff) {
			return false;
		}
		if (this.subunit != other.subunit) {
			return false;
		}
		if (null == this.unit) {
			if (null != other.unit) {
				return false;
			}
		} else if (!this.unit.equals(other.unit)) {
			return false;
		}
		if (this.dataType != other.dataType) {
			return false;
		}
		if (null == this.text) {
			if (null != other.text) {
				return false;
			}
		} else if (!this.text.equals(other.text)) {
			return false;
		}
		if (this.enabled != other.enabled) {
			return false;
		}
		if (null == this.value) {
			if (null != other.value) {
				return false;
			}
		} else if (!this.value.equals(other.value)) {
			return false;
		}
		return true;
	}

	/**
	 * Set description + extensions.
	 */
	public final void setDescriptionWithExts(SemanticValueMBus.EnumDescription description,
			List<SemanticValueMBus.EnumDescriptionExt> descriptionExts) {
		// A null description is stored as RESERVED, the same as in setDescription.
		this.description = (description == null) ? SemanticValueMBus.EnumDescription.RESERVED : description;
		// A null list keeps the current extensions. A non-null list replaces them entry by entry,
		// and null entries are copied as they are, unlike in addDescriptionExt.
		if (null != descriptionExts) {
			this.descriptionExts.clear();
			for (SemanticValueMBus.EnumDescriptionExt listItem : descriptionExts) {
				this.descriptionExts.add(listItem);
			}
		}
	}

	/**
	 * Describe this specific reading.
	 */
	private String describe() {
		return description.toString() + "," + StringUtils.join(getDescriptionExts(), ",");
	}

	/**
	 * Get meaning.
	 */
	public final EnumDataFieldMeaning getMeaning() {
		return meaning;
	}

	/**
	 * Get description.
	 */
	public final SemanticValueMBus.EnumDescription getDescription() {
		return description;
	}

	/**
	 * Get list of description extensions.
	 */
	public final List<SemanticValueMBus.EnumDescriptionExt> getDescriptionExts() {
		// Returns a copy, so adding to the result does not change this record.
		return new ArrayList<>(descriptionExts);
	}

	/**
	 * Get value bytes.
	 */
	public final byte[] getValueBytes() {
		// Null when setValueBytes was never called.
		if (null == this.valueBytes) {
			return null;
		}
		return this.valueBytes.clone();
	}

	/**
	 * Get first description extension.
	 */
	public final SemanticValueMBus.EnumDescriptionExt getFirstDescriptionExt() {
		// Null when no extension was added, otherwise the first one in insertion order.
		if (descriptionExts.isEmpty()) {
			return null;
		}
		return descriptionExts.get(0);
	}

	/**
	 * Get function field.
	 */
	public final SemanticValueMBus.EnumFunctionField getFunctionField() {
		return functionField;
	}

	/**
	 * Get exponent.
	 */
	public final int getExponent() {
		return exponent;
	}

	/**
	 * Get spec. meaning.
	 */
	public final SpecDataFieldMeaning getSpecMeaning() {
		return specMeaning;
	}

	/**
	 * Get storage number.
	 */
	public final int getStorageNumber() {
		return storageNumber;
	}

	/**
	 * Get tariff.
	 */
	public final int getTariff() {
		return tariff;
	}

	/**
	 * Get subunit.
	 */
	public final int getSubunit() {
		return subunit;
	}

	/**
	 * Get unit.
	 */
	public final Unit<?> getUnit() {
		return unit;
	}

	/**
	 * Get data type.
	 */
	public final EnumDataType getDataType() {
		return dataType;
	}

	/**
	 * Get text.
	 */
	private String getText() {
		return text;
	}

	/**
	 * Get value.
	 */
	public final Object getValue() {
		return value;
	}

	/**
	 * Get a copy of the raw bytes.
	 */
	public final byte[] getRawBytes() {
		if (null == rawBytes) {
			return null;
		}
		return rawBytes.clone();
	}

	/**
	 * Hash code.
	 */
	@Override
	public final int hashCode() {
		// Combines the same fields that equals compares, in 31-based steps. For the block type,
		// hashCode % 19 lies in -18..18, so Math.abs yields an index of 0..18 into the 19-entry
		// table.
		final int prime = 31;
		int result = 1;
		// the block type selects one of a fixed set of primes
		result = prime
				* result
				+ (new int[] { 1231, 1237, 1249, 1259, 1277, 1279, 1283, 1289, 1291, 1297, 1301, 1303, 1307, 1319,
						1321, 1327, 1361, 1367, 1373 })[Math.abs(blockExtType.hashCode() % 19)];
		result = prime * result + (meaning == null ? 0 : meaning.hashCode());
		result = prime * result + (description == null ? 0 : description.hashCode());
		result = prime * result + descriptionExts.hashCode();
		result = prime * result + (functionField == null ? 0 : functionField.hashCode());
		result = prime * result + exponent;
		result = prime * result + storageNumber;
		result = prime * result + tariff;
		result = prime * result + subunit;
		result = prime * result + (unit == null ? 0 : unit.hashCode());
		result = prime * result + (dataType == null ? 0 : dataType.hashCode());
		result = prime * result + (text == null ? 0 : text.hashCode());
		// The enabled flag adds one of two different constants, so flipping it changes the hash.
		result = prime * result + (enabled ? 0x4cf : 0x4d5);
		result = prime * result + (value == null ? 0 : value.hashCode());
		return result;
	}

	/**
	 * Is this a profile?
	 */
	public final boolean isCompactProfile() {
		if (MBusDataBlockExtType.COMPACT_PROFILE == blockExtType) {
			return true;
		}
		return false;
	}

	private boolean isDateType() {
		if (MBusDataBlockExtType.DATE_TYPE == blockExtType) {
			return true;
		}
		return false;
	}

	public final boolean isDmfb() {
		if (MBusDataBlockExtType.DMFB == blockExtType) {
			return true;
		}
		return false;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	public final void addUnit(Unit<?> unit) {
		// The first unit is stored as given. Later calls multiply into the product, so adding
		// metres and then seconds gives their product unit.
		if (null == this.unit) {
			this.unit = unit;
		} else {
			this.unit = this.unit.multiply(unit);
		}
	}

	public final void setBlockExtType(MBusDataBlockExtType blockExtType) {
		this.blockExtType = blockExtType;
	}

	public final void setMeaning(EnumDataFieldMeaning meaning) {
		this.meaning = meaning;
	}

	public final void setDescription(SemanticValueMBus.EnumDescription description) {
		this.description = (description == null) ? SemanticValueMBus.EnumDescription.RESERVED : description;
	}

	public final void setFunctionField(SemanticValueMBus.EnumFunctionField functionField) {
		this.functionField = functionField;
	}

	/**
	 * Set value bytes.
	 */
	public final void setValueBytes(byte[] vifSequence, int off, int len) {
		// Copies exactly len bytes from off. Unlike MBusByteSlice it does not shorten the length,
		// so a range past the end makes arraycopy throw.
		valueBytes = new byte[len];
		System.arraycopy(vifSequence, off, valueBytes, 0, len);
	}

	public final void setExponent(int exponent) {
		this.exponent = exponent;
	}

	public final void setSpecMeaning(SpecDataFieldMeaning specMeaning) {
		this.specMeaning = specMeaning;
	}

	public final void setStorageNumber(int storageNumber) {
		this.storageNumber = storageNumber;
	}

	public final void setTariff(int tariff) {
		this.tariff = tariff;
	}

	public final void setSubunit(int subunit) {
		this.subunit = subunit;
	}

	public final void setUnit(Unit<?> unit) {
		this.unit = unit;
	}

	public final void setDataType(EnumDataType dataType) {
		// A null type becomes NONE, keeping the field non-null.
		this.dataType = (dataType == null) ? EnumDataType.NONE : dataType;
	}

	public final void setText(String text) {
		this.text = text;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Set raw bytes.
	 */
	public final void setRawBytes(byte[] data, int off, int len) {
		// Same copying rule as setValueBytes: the range must lie inside data.
		rawBytes = new byte[len];
		System.arraycopy(data, off, rawBytes, 0, len);
	}

}
