package com.bridetra.metering.izar.system.data.semantic.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Defines a dimension within the semantic definition model. 
 * In particular it models the combination of "functionField","tariff" and "extension".
 */
@Root
public final class Dimension {
	/**
	 * The list starts empty, so equals, hashCode and the getter use it without a null check.
	 */
	public static final String ROOT_NAME = "dimension";
	@Attribute(name="name")
	private String name;
	@Attribute(name="tariff")
	private int tariff;
	@Attribute(name="functionField")
	private int functionField;
	
	@ElementList(entry="extension", required=false, name="dimensionExtentions")
	private List<String> dimensionExtentions = new ArrayList<String>();

	@Attribute(name="additionalInfo", required=false)
	private String additionalInfo;

	/**
	 * Default constructor required for framework.
	 */
	public Dimension(){
		super();
	}
	
	/**
	 * Complete constructor to initialize all fields on creation.
	 *
	 * @param paramName The name of the dimension.
	 * @param paramTariff The tariff within the dimension.
	 * @param paramFunctionField The function field within the dimension.
	 * @param paramDimensionExtentions The extensions of the basic model. The given entries are copied.
	 */
	public Dimension ( String paramName, int paramTariff, int paramFunctionField, List<String> paramDimensionExtentions){
		name = paramName;
		tariff = paramTariff;
		functionField = paramFunctionField;
		if (paramDimensionExtentions != null){
			// The entries are copied, so later changes to the caller's list do not reach this
			// dimension. A null list leaves the extensions empty.
			dimensionExtentions.addAll(paramDimensionExtentions);
		}
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(final Object paramObj) {
		if (this == paramObj) {
			return true;
		}
		if (paramObj == null) {
			return false;
		}
		if (getClass() != paramObj.getClass()) {
			return false;
		}
		final Dimension other = (Dimension) paramObj;
		// additionalInfo takes part in equality and in the hash even though toString leaves it
		// out, so two dimensions that print the same can still be unequal.
		if (additionalInfo == null) {
			if (other.additionalInfo != null) {
				return false;
			}
		} else if (!additionalInfo.equals(other.additionalInfo)) {
			return false;
		}
		// List equality depends on order, so the same extensions in another order make the
		// dimensions unequal.
		if (!dimensionExtentions.equals(other.dimensionExtentions)) {
			return false;
		}
		if (functionField != other.functionField) {
			return false;
		}
		if (name == null) {
			if (other.name != null) {
				return false;
			}
		} else if (!name.equals(other.name)) {
			return false;
		}
		if (tariff != other.tariff) {
			return false;
		}
		return true;
	}
	/**
	 * @return the additionalInfo
	 */
	public final String getAdditionalInfo() {
		return additionalInfo;
	}
	/**
	 * @return the dimensionExtentions
	 */
	public final List<String> getDimensionExtentions() {
		// This is a read-only view of the current list. Because setDimensionExtentions replaces
		// the list, a view taken earlier keeps showing the old entries.
		return Collections.unmodifiableList(dimensionExtentions);
	}
	/**
	 * @return the functionField
	 */
	public final int getFunctionField() {
		return functionField;
	}
	/**
	 * @return the name
	 */
	public final String getName() {
		return name;
	}
	/**
	 * @return the tariff
	 */
	public final int getTariff() {
		return tariff;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public final int hashCode() {
		// Uses the same five fields as equals, so equal dimensions hash equally. For example, null
		// name and info, no extensions (list hash 1), functionField 2 and tariff 1 give 31, 962,
		// 29824, 924544, then 28660865.
		final int prime = 31;
		int result = 1;
		result = prime * result + (additionalInfo == null ? 0 : additionalInfo.hashCode());
		result = prime * result + dimensionExtentions.hashCode();
		result = prime * result + functionField;
		result = prime * result + (name == null ? 0 : name.hashCode());
		result = prime * result + tariff;
		return result;
	}
	/**
	 * @param paramAdditionalInfo the additionalInfo to set
	 */
	public final void setAdditionalInfo(final String paramAdditionalInfo) {
		this.additionalInfo = paramAdditionalInfo;
	}
	/**
	 * @param paramDimensionExtentions the dimensionExtentions to set
	 */
	@Deprecated
	public final void setDimensionExtentions(final List<String> paramDimensionExtentions) {
		// The list is copied into a fresh one, and null becomes an empty list, so the field is
		// never null after this call.
		List<String> tempDimensionExtentions = new ArrayList<String>();
		if (paramDimensionExtentions != null){
			tempDimensionExtentions.addAll(paramDimensionExtentions);
		}
		
		this.dimensionExtentions = tempDimensionExtentions;
	}
	/**
	 * @param paramFunctionField the functionField to set
	 */
	public final void setFunctionField(final int paramFunctionField) {
		this.functionField = paramFunctionField;
	}
	/**
	 * @param paramName the name to set
	 */
	public final void setName(final String paramName) {
		this.name = paramName;
	}
	/**
	 * @param paramTariff the tariff to set
	 */
	public final void setTariff(final int paramTariff) {
		this.tariff = paramTariff;
	}
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public final String toString() {
		final StringBuilder builder = new StringBuilder();
		builder.append("Dimension{name=");
		builder.append(name);
		builder.append(", tariff=");
		builder.append(tariff);
		builder.append(", functionField=");
		builder.append(functionField);
		builder.append(", dimensionExtentions=");
		builder.append(dimensionExtentions);
		builder.append('}');
		return builder.toString();
	}
	
	
}
