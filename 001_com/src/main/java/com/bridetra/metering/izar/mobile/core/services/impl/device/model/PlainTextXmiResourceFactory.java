/*
 * Creates XMI resources through the standard EMF factory and sets the same default load and save
 * options on each: an empty line delimiter and UTF-8 encoding, with no cipher. Callers loading or
 * saving through such a resource get these options unless they pass their own.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * Resource factory for non-encrypted XMI files.
 */
public final class PlainTextXmiResourceFactory extends XMIResourceFactoryImpl {
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl#createResource(org.eclipse.emf.common.util.URI)
	 */
	@Override
	public final Resource createResource(final URI uri) {
		// The superclass creates the XMIResource, so the cast holds and its option maps can be
		// filled.
		XMIResource result = (XMIResource) super.createResource(uri);
		Map<Object, Object> loadOptions = result.getDefaultLoadOptions();
		// Load and save get identical values so a file written by this resource is read back with
		// the same settings.
		loadOptions.put(XMIResource.OPTION_LINE_DELIMITER, "");
		loadOptions.put(XMIResource.OPTION_ENCODING, "UTF-8");
		Map<Object, Object> saveOptions = result.getDefaultSaveOptions();
		saveOptions.put(XMIResource.OPTION_LINE_DELIMITER, "");
		saveOptions.put(XMIResource.OPTION_ENCODING, "UTF-8");
		return result;
	}
}
