package com.bridetra.metering.izar.module.internal.iface.device.enums;

import com.bridetra.metering.izar.annotation.MarkerTag;

/**
 * Base interface which extends the enumeration interface for {@link com.bridetra.metering.izar.module.internal.utils.xml
 * .v2r0.bean.dmrent.TypeParameter} and {@link com.bridetra.metering.izar.module.internal.utils.xml.v2r0.bean.dmrent
 * .TypeParameterBit}.
 * 
 * 
 */
@MarkerTag
public interface IEnumParameters {
	/**
	 * Gets the unique identifier, which is equal to {@link com.bridetra.metering.izar.module.internal.utils.xml.v2r0.bean
	 * .dmrent.TypeBaseCommon#getUniqueId()} of the xml data model.
	 * 
	 * @return the unique id of the parameter
	 */
	String getUniqueId();
}
