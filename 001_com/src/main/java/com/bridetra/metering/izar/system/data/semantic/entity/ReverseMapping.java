/*
 * Holds one reverse mapping entry that the Simple XML framework fills from attributes: an optional
 * csi dimension name and extension, plus a required tariff and function field. Setters can change
 * any of them afterwards. equals and hashCode both use all four fields, so entries with equal
 * values collide as map keys or set members, and changing a field after insertion into a hashed
 * collection changes its hash.
 */
package com.bridetra.metering.izar.system.data.semantic.entity;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Defines the reverse mapping for a semantic id to a csi dimension.
 */
@Root
public class ReverseMapping {

	public static final String ROOT_NAME = "reverseMapping";
	
	/**
	 * Stays null when the attribute is absent; equals then matches it only against another null.
	 */
	@Attribute(name = "csiDimension", required = false)
	private String csiDimension;

	@Attribute(name = "csiDimensionExtension", required = false)
	private String csiDimensionExtension;

	/**
	 * Required by the framework, unlike the two string attributes; built through setters alone it
	 * stays 0.
	 */
	@Attribute(name = "tariff")
	private int tariff;

	@Attribute(name = "functionField")
	private int functionField;
	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object paramObj) {
		if (this == paramObj) {
			return true;
		}
		if (paramObj == null) {
			return false;
		}
		// Because the class is not final, comparing getClass rather than using instanceof makes a
		// subclass instance never equal a plain ReverseMapping.
		if (getClass() != paramObj.getClass()) {
			return false;
		}
		ReverseMapping other = (ReverseMapping) paramObj;
		if (csiDimension == null) {
			if (other.csiDimension != null) {
				return false;
			}
		} else if (!csiDimension.equals(other.csiDimension)) {
			return false;
		}
		if (csiDimensionExtension == null) {
			if (other.csiDimensionExtension != null) {
				return false;
			}
		} else if (!csiDimensionExtension.equals(other.csiDimensionExtension)) {
			return false;
		}
		if (functionField != other.functionField) {
			return false;
		}
		if (tariff != other.tariff) {
			return false;
		}
		return true;
	}
	/**
	 * @return the csiDimension
	 */
	public String getCsiDimension() {
		return csiDimension;
	}
	/**
	 * @return the csiDimensionExtension
	 */
	public String getCsiDimensionExtension() {
		return csiDimensionExtension;
	}
	/**
	 * @return the functionField
	 */
	public int getFunctionField() {
		return functionField;
	}
	/**
	 * @return the tariff
	 */
	public int getTariff() {
		return tariff;
	}
	/**
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields add 0, in line with equals treating two nulls as equal; with every field
		// null or 0 the result is 923521 (31 to the fourth power).
		result = prime * result + (csiDimension == null ? 0 : csiDimension.hashCode());
		result = prime * result + (csiDimensionExtension == null ? 0 : csiDimensionExtension.hashCode());
		result = prime * result + functionField;
		result = prime * result + tariff;
		return result;
	}
	/**
	 * @param paramCsiDimension the csiDimension to set
	 */
	public void setCsiDimension(String paramCsiDimension) {
		this.csiDimension = paramCsiDimension;
	}
	/**
	 * @param paramCsiDimensionExtension the csiDimensionExtension to set
	 */
	public void setCsiDimensionExtension(String paramCsiDimensionExtension) {
		this.csiDimensionExtension = paramCsiDimensionExtension;
	}
	/**
	 * @param paramFunctionField the functionField to set
	 */
	public void setFunctionField(int paramFunctionField) {
		this.functionField = paramFunctionField;
	}
	/**
	 * @param paramTariff the tariff to set
	 */
	public void setTariff(int paramTariff) {
		this.tariff = paramTariff;
	}
	
	
}
