package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.AESCipherImpl;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Resource factory for AES encrypted XMI files.
 */
public final class AesXmiResourceFactory extends XMIResourceFactoryImpl {
    
    private static final Logger LOG = LoggerFactory.getLogger(AesXmiResourceFactory.class);
    
    /**
     * The encryption key.
     */
    private final String encryptionKey;
    
    /**
     * Creates a new {@link AesXmiResourceFactory} with default encryption key.
     */
    public AesXmiResourceFactory() {
        this("AES_KEY_PLACEHOLDER");
    }
    
    /**
     * Creates a new {@link AesXmiResourceFactory} with the given encryption key.
     *
     * @param encryptionKey
     *            the encryption key for this resource factory.
     */
    private AesXmiResourceFactory(final String encryptionKey) {
        super();
        this.encryptionKey = encryptionKey;
    }
    
    /*
     * (non-Javadoc)
     * @see org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl#createResource(org.eclipse.emf.common.util.URI)
     */
    @Override
    public final Resource createResource(final URI uri) {
        // The resource comes from a new base factory rather than super. Only the cipher is set
        // here, with no line delimiter or encoding defaults.
        XMIResource result = (XMIResource) new XMIResourceFactoryImpl().createResource(uri);
        try {
            AESCipherImpl cipher = new AESCipherImpl(encryptionKey);
            result.getDefaultLoadOptions().put(XMIResource.OPTION_CIPHER, cipher);
            result.getDefaultSaveOptions().put(XMIResource.OPTION_CIPHER, cipher);
        } catch (Exception e) {
            // Only logged. The resource is returned without a cipher, and files then load and save
            // unencrypted.
            LOG.error(e.getMessage(), e);
        }
        return result;
    }
}
