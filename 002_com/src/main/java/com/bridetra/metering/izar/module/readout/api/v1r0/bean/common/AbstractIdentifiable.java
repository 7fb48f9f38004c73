package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

/**
 * Base for beans with a uid, a parent link and a character identifier that depends on a code page.
 */
public abstract class AbstractIdentifiable
{

	public abstract String getUid();

	public abstract void setUid(String uid);

	public abstract AbstractIdentifiable getParent();

	/**
	 * @param idCodePage
	 *            Identifier of the code page to be applied for the character-based identifier.
	 */
	public abstract String getId(String idCodePage);

	/**
	 * The code page is passed the same way as for getId.
	 */
	public abstract void setId(String id,String idCodePage);

}
