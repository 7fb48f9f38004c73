package com.bridetra.metering.izar.mobile.core.services.impl.device.model;

import com.bridetra.metering.izar.mobile.core.services.impl.device.crypto.AesCipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;

/**
 * XMI resource factory whose resources encrypt and decrypt with an AES cipher looked up by key
 * description.
 */
public final class EncryptedResourceFactory extends XMIResourceFactoryImpl {

    /**
     * Local Log object
     */
    private final static Logger LOG = LoggerFactory.getLogger(EncryptedResourceFactory.class);

    /**
     * Name of the Key in the key manager.
     */
    private final String keyDescription;

    /**
     * Create instance.
     */
    public EncryptedResourceFactory() {
        // The default description selects the key used for profiles and snapshots.
        this("Bridetra Metering - IZAR@Mobile - AES Key for Profiles & Snapshots");
    }

    /**
     * Create instance.
     * @param keyDescription
     *            key description in key manager
     */
    public EncryptedResourceFactory(final String keyDescription) {
        this.keyDescription = keyDescription;
    }

    @Override
    public final Resource createResource(final URI uri) {
        final XMIResource xmiResource;
        // The resource is created by a plain XMI factory. The cipher is then attached to its
        // default options.
        xmiResource = (XMIResource) new XMIResourceFactoryImpl().createResource(uri);

        // One cipher instance serves both loading and saving. If it cannot be created, the error
        // is logged and no resource is returned.
        try {
            final AesCipher cipher = new AesCipher(keyDescription);
            xmiResource.getDefaultLoadOptions().put(XMIResource.OPTION_CIPHER, cipher);
            xmiResource.getDefaultSaveOptions().put(XMIResource.OPTION_CIPHER, cipher);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new IllegalStateException("Cipher for encrypted resource could not be created", e);
        }

        return xmiResource;
    }

}
