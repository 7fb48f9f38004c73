package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import com.bridetra.metering.izar.mobile.core.services.impl.device.crypto.AesGcmStreamCipher;

import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource factory for encrypted XMI files. Sets a cipher, an empty line delimiter and UTF-8 encoding as default
 * load and save options of each created resource.
 */
public final class EncryptedXmiResourceFactory extends XMIResourceFactoryImpl {

	private static final Logger LOG = LoggerFactory.getLogger(EncryptedXmiResourceFactory.class);

	/** The encryption key. */
	private final String encryptionKey;

	/**
	 * Creates a new {@link EncryptedXmiResourceFactory} with default encryption key.
	 */
	public EncryptedXmiResourceFactory() {
		this("AES_KEY_PLACEHOLDER");
	}

	/**
	 * Creates a new {@link EncryptedXmiResourceFactory} with the given encryption key.
	 * 
	 * @param encryptionKey
	 *            the encryption key for this resource factory.
	 */
	public EncryptedXmiResourceFactory(final String encryptionKey) {
		super();
		this.encryptionKey = encryptionKey;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl#createResource(org.eclipse.emf.common.util.URI)
	 */
	@Override
	public final Resource createResource(final URI uri) {
		XMIResource result = (XMIResource) super.createResource(uri);
		try {
			// One cipher instance serves both load and save options, so a resource is read back
			// with the same cipher it was written with.
			AesGcmStreamCipher cipher = new AesGcmStreamCipher(encryptionKey);
			Map<Object, Object> loadOptions = result.getDefaultLoadOptions();
			loadOptions.put(XMIResource.OPTION_CIPHER, cipher);
			loadOptions.put(XMIResource.OPTION_LINE_DELIMITER, "");
			loadOptions.put(XMIResource.OPTION_ENCODING, "UTF-8");
			Map<Object, Object> saveOptions = result.getDefaultSaveOptions();
			saveOptions.put(XMIResource.OPTION_CIPHER, cipher);
			saveOptions.put(XMIResource.OPTION_LINE_DELIMITER, "");
			saveOptions.put(XMIResource.OPTION_ENCODING, "UTF-8");
		} catch (Exception e) {
			// A failure here is logged and rethrown, so no resource is returned without its cipher.
			LOG.error(e.getMessage(), e);
			throw new IllegalStateException(e);
		}
		return result;
	}
}
