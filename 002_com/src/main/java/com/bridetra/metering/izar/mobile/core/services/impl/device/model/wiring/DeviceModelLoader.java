package com.bridetra.metering.izar.mobile.core.services.impl.device.model.wiring;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.EncryptedResourceFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.base.DeviceAccessor;
import com.bridetra.metering.izar.module.internal.iface.device.exception.ModelNotFoundException;
import com.bridetra.metering.izar.module.internal.iface.device.DeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl.DeviceModelPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.impl.RamPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.impl.UiPackageImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import lombok.NonNull;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.XMLResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceFactoryImpl;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

/**
 * Loads the EMF devicemodel from a device module.
 *
 */
public class DeviceModelLoader {
	/** The logger */
	private static final Logger logger = LoggerFactory.getLogger(DeviceModelLoader.class);

	/** Singleton instance. */
	public static final DeviceModelLoader instance = new DeviceModelLoader();

	/** The resourceSet to load the models into */
	private final ResourceSet resourceSet;

	/**
	 * Standard Ctor. Initialized the package registries and also additional factories.
	 */
	private DeviceModelLoader() {
		// init package registries at once
		try {
			// Touching eClass() forces the package to register with EMF's global package registry.
			// This must happen before any load, or the XMI parser cannot resolve the model's
			// namespace URIs.
			DeviceModelPackageImpl.eINSTANCE.eClass();
		} catch (NoClassDefFoundError err) {
			// retry the initialization once
			DeviceModelPackageImpl.eINSTANCE.eClass();
			// Reached only if the retry succeeded. A second NoClassDefFoundError propagates out of
			// the constructor and so out of the initialization of the singleton.
			final String errMsg = err.getMessage();
			logger.debug(errMsg, err);
		}
		// These packages get no retry, so an error here fails the class initialization.
		UiPackageImpl.eINSTANCE.eClass();
		RamPackageImpl.eINSTANCE.eClass();

		this.resourceSet = new ResourceSetImpl();

		// if debug level is enabled it shall be tracked
		if (logger.isDebugEnabled()) {
			// The debug level is checked once, when the singleton is built. Changing it later does
			// not switch the factory or the URI handler.
			this.resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
					.put("devicemodel", new LoggingResourceFactory());

			// register URI handler with debug logging
			this.resourceSet.getLoadOptions().put(XMLResource.OPTION_URI_HANDLER, new ModelUriHandler());
		} else {
			// ..otherwise a plain resource factory shall be used!
			this.resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
					.put("devicemodel", new XMIResourceFactoryImpl());
		}
	}

	/**
	 * Loads the device model from a model path into the given device model context.
	 * 
	 * @param devAcc
	 *            the target device model context
	 * @param modelPath
	 *            from where to load; ".aes" is appended if no plain resource exists
	 * @throws ModelNotFoundException
	 *             in case the model could not be found at {@code modelPath}
	 */
	public static void loadModel(DeviceAccessor devAcc, String modelPath) throws ModelNotFoundException {
		final DeviceModelLoader loader = instance;
		final DeviceModule deviceModule = devAcc.getDeviceModel();

		if (deviceModule != null) {
			logger.info("Loading EMF model for device {} from model path: {}", deviceModule, modelPath);
		} else {
			logger.error("Empty device module given");
		}

		// A path starting with '/' is resolved from the classpath root, which is the form
		// modelPath produces.
		final Class<? extends DeviceModelLoader> modelClass = loader.getClass();
		URL url = modelClass.getResource(modelPath);
		if (url == null) {
			// try with .aes extension
			modelPath = modelPath + ".aes";
			url = modelClass.getResource(modelPath);
		}
		if (url == null) {
			logger.error("Unable to load {}", modelPath);
			throw new ModelNotFoundException(modelPath);
		}

		logger.info("Load model file from {}", url);

		// load EMF container
		final URI uri = URI.createURI(url.toString());

		// derive a device related key from the module name
		final Map<String, Object> extensionToFactoryMap = loader.resourceSet.getResourceFactoryRegistry()
				.getExtensionToFactoryMap();
		// A missing device module was only logged above. The load still continues, with a key
		// built from "default".
		final String dynamicVal = deviceModule == null ? "default" : deviceModule.moduleName;
		final String factoryKey = buildFactoryKey(dynamicVal);
		final EncryptedResourceFactory resourceFactory = new EncryptedResourceFactory(factoryKey);
		// This is registered again on every call so the key follows the module being loaded. The
		// factory map belongs to the one shared resource set.
		extensionToFactoryMap.put("aes", resourceFactory);

		// A resource already loaded under the same URI is returned from the resource set rather
		// than read again.
		final Resource resource = loader.resourceSet.getResource(uri, true);
		// This throws if the resource has no contents or if its first root is not an IDevice.
		final IDevice device = IDevice.class.cast(resource.getContents().get(0));

		// create command stack and editing domain
		final BasicCommandStack stack = new BasicCommandStack();
		final AdapterFactoryEditingDomain domain = new AdapterFactoryEditingDomain(new ComposedAdapterFactory(), stack);

		devAcc.setDevice(device);
		devAcc.setCommandStack(stack);
		devAcc.setEditingDomain(domain);
	}

	/**
	 * Builds a key of 47 characters repeating the source string, followed by a fixed numeric suffix.
	 * 
	 * @param sourceString
	 *            original string for the key
	 * @return the key for the source string
	 */
	private static final String buildFactoryKey(final String sourceString) {
		// repeat the source string up to 47 characters
		final StringBuilder uniqueKeyBuilder = new StringBuilder();
		final int length = sourceString.length();
		for (int cnt = 0; cnt < 47; cnt++) {
			// "%" wraps the index back to the start. Example: source "ab" gives "abab...a", 47
			// characters.
			final char letter = sourceString.charAt(cnt % length);
			uniqueKeyBuilder.append(letter);
		}

		// extend with special marker
		uniqueKeyBuilder.append(1739);
		uniqueKeyBuilder.append(1494);
		uniqueKeyBuilder.append(5805);
		uniqueKeyBuilder.append(2352);

		return uniqueKeyBuilder.toString();
	}

	/**
	 * Retrieves the device model module path.
	 * 
	 * @param deviceModule
	 *            the origin device module
	 * @return the model path to load
	 */
	public static String modelPath(@NonNull final DeviceModule deviceModule) {
		final StringBuilder builder = new StringBuilder();
		// "[.]" is a character class matching a literal dot; a bare "." would match every
		// character. Example: "a.b.c" becomes "/a/b/c/model/model.devicemodel".
		final String packagePath = deviceModule.moduleName.replaceAll("[.]", "/");
		builder.append('/').append(packagePath).append("/model/model.devicemodel");
		return builder.toString();
	}

	/**
	 * Special resource factory with logging
	 *
	 */
	private final class LoggingResourceFactory extends XMIResourceFactoryImpl {

		@Override
		public Resource createResource(final URI uri) {
			final XMIResource resource = new XMIResourceImpl(uri) {
				@Override
				public void doLoad(final InputStream inputStream, final Map<?, ?> options) throws IOException {
					logger.info("InputStream has {} chars", inputStream.available());
					try {
						super.doLoad(inputStream, options);
					} catch (final IOException err) {
						// The exception is rethrown after logging, so the caller still sees the
						// failed load.
						logger.info("Got IOException", err);
						throw err;
					}
				}

			};
			return resource;
		}

	}

	/**
	 * Special URI handler for our models. Relative URIs are resolved against the base URI set via
	 * {@code setBaseURI}; each step is logged.
	 * 
	 *
	 */
	private final class ModelUriHandler implements XMLResource.URIHandler {
		/** Stores the base URI from currently visited resources. */
		private URI baseUri;

		@Override
		public void setBaseURI(final URI uri) {
			this.baseUri = uri;
			logger.debug("Set base URI {}", uri);
		}

		@Override
		public URI resolve(final URI uri) {
			URI result;
			// Only relative URIs with a relative path are resolved against the base. Absolute
			// URIs, and any URI seen before setBaseURI, pass through unchanged.
			if (this.baseUri != null && uri.isRelative() && uri.hasRelativePath()) {
				logger.debug("Resolve relative URI {}", uri);
				result = uri.resolve(this.baseUri);
			} else {
				logger.debug("Resolve URI {}", uri);
				result = uri;
			}
			logger.debug("Resulting URI {}", result);
			return result;
		}

		@Override
		public URI deresolve(final URI uri) {
			// no deresolving, always null
			return null;
		}

	}
}
