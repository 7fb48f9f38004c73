/*
 * Loads device model files into one shared EMF resource set and attaches the loaded model to a
 * device model bean. Model paths come from the module package. If the plain file is absent, the
 * same path with an "aes" suffix is tried and read through an encrypted resource factory built
 * from the module name. loadModels can preload files, and loadDeviceModel then takes the first
 * root object as the IDevice and gives the bean a new command stack and editing domain.
 */
package com.bridetra.metering.izar.mobile.core.services.impl.device.model.initialisation;

import com.bridetra.metering.izar.mobile.core.services.impl.device.model.EncryptedXmiResourceFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.PlainTextXmiResourceFactory;
import com.bridetra.metering.izar.mobile.core.services.impl.device.model.bean.DeviceModelImpl;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.api.IDevice;
import com.bridetra.metering.izar.module.internal.iface.device.devicemodel.impl.DeviceModelPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.device.exception.DeviceModelFileMissingException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ram.impl.RamPackageImpl;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.ui.impl.UiPackageImpl;

import java.net.URL;

import lombok.NonNull;

import org.eclipse.emf.common.command.BasicCommandStack;
import org.eclipse.emf.common.command.CommandStack;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class for loading devicemodel files.
 * 
 */
public class DeviceModelResourceLoader {

    private static final Logger log = LoggerFactory.getLogger(DeviceModelResourceLoader.class);
    /**
     * Shared instance; its constructor registers the EMF packages and owns the resource set, so
     * every load goes through it.
     */
    public static final DeviceModelResourceLoader INSTANCE = new DeviceModelResourceLoader();
    /**
     * Suffix of encrypted model files, and the extension under which the encrypted factory is
     * registered.
     */
    private static String FILE_EXTENSION = "aes";
    /**
     * Single resource set for all loads. EMF returns a resource already in the set when the same
     * URI is requested again, so a model preloaded by loadModels is not read twice.
     */
    private final ResourceSet resourceSet;

    private DeviceModelResourceLoader() {
        // Initialise the singletons for each package
        try {
            // Touching each package's eINSTANCE forces its initialisation and registration, so
            // model classes can be resolved when XMI content is read.
            DeviceModelPackageImpl.eINSTANCE.eClass();
        } catch (NoClassDefFoundError e) {
            DeviceModelPackageImpl.eINSTANCE.eClass();
            log.debug(e.getMessage(), e);
        }
        UiPackageImpl.eINSTANCE.eClass();
        RamPackageImpl.eINSTANCE.eClass();

        resourceSet = new ResourceSetImpl();
        // Unencrypted ".devicemodel" files are read with the plain text XMI factory.
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap()
            .put("devicemodel", new PlainTextXmiResourceFactory()); //$NON-NLS-1$
    }

    /**
     * Loads the device model and creates the necessary classes for invoking instances of the device model.
     * 
     * @param deviceModel the device model.
     * @param deviceModelFile the CML file for the device model.
     * @throws DeviceModelFileMissingException if model cannot be loaded.
     */
    public static void loadDeviceModel(final DeviceModelImpl deviceModel, final String deviceModelFile)
            throws DeviceModelFileMissingException {
        // Throws DeviceModelFileMissingException when neither the plain nor the encrypted file
        // exists.
        Resource resource = INSTANCE.loadResource(deviceModelFile, deviceModel.getDeviceModule());
        // The first root object of the resource must be an IDevice. An empty resource fails with
        // IndexOutOfBoundsException, and another type fails with ClassCastException.
        IDevice model = castFirstContent(IDevice.class, resource);

        // Each call gets its own command stack and editing domain, even when the model resource
        // itself is shared.
        CommandStack commandStack = createCommandStack();
        EditingDomain editingDomain = createEditingDomain(commandStack);
        deviceModel.setStaticDeviceModel(model);

        deviceModel.getObjectCache().setUiCommandStack(commandStack);
        deviceModel.getObjectCache().setUiEditingDomain(editingDomain);
    }

    private static CommandStack createCommandStack() {
        CommandStack commandStack;
        commandStack = new BasicCommandStack();
        return commandStack;
    }

    private static EditingDomain createEditingDomain(CommandStack commandStack) {
        return new AdapterFactoryEditingDomain(new ComposedAdapterFactory(), commandStack);
    }

    private static final String expandKey(final String deviceModule) {
        StringBuilder combinedKey = new StringBuilder();
        // deviceModule must not be empty, because an empty string makes i % baseLen divide by
        // zero.
        int baseLen = deviceModule.length();
        // repeat the module name up to 47 characters
        for (int i = 0; i < 48 - 1; i++) {
            char part = deviceModule.charAt(i % baseLen);
            combinedKey.append(part);
        }
        // Each integer is appended as its decimal text after the 47 repeated characters.
        combinedKey.append(1739);
        combinedKey.append(1494);
        combinedKey.append(5805);
        combinedKey.append(2352);

        return combinedKey.toString();
    }

    private URL resolveModelUrl(final String modelPath) throws DeviceModelFileMissingException {
        String relPath = modelPath;
        Class<?> myClass = getClass();
        // Class.getResource treats a leading '/' as an absolute classpath path; without one, the
        // path is relative to this class's package.
        URL resourceUrl = myClass.getResource(relPath);
        if (resourceUrl == null) {
            // also check with the encrypted file extension
            relPath = modelPath + "." + FILE_EXTENSION;
            resourceUrl = myClass.getResource(relPath);
        }

        if (resourceUrl == null) {
            log.error("Unable to load {}", relPath); //$NON-NLS-1$
            // The exception names the encrypted path, because that is the last one tried.
            throw new DeviceModelFileMissingException(relPath);
        }
        return resourceUrl;
    }

    /**
     * Returns path to the model by taking the package name from {@link EnumDeviceModule deviceModule} and suffixing 'model/model.devicemodel'.
     * 
     * 
     * @param deviceModule The device module.
     * @return The model path.
     */
    public static String getModelPath(@NonNull final EnumDeviceModule deviceModule) {
        final StringBuilder builder = new StringBuilder();
        builder.append('/');
        // The regex "[.]" matches a literal dot. For example, package "a.b.c" gives
        // "/a/b/c/model/model.devicemodel".
        builder.append(deviceModule.getPackageName().replaceAll("[.]", "/")).append('/');
        builder.append("model/model.devicemodel"); //$NON-NLS-1$
        return builder.toString();
    }

    private ResourceSet getResourceSet() {
        return resourceSet;
    }

    private static <C> C castFirstContent(final Class<C> clazz, final Resource resource) {
        return clazz.cast(resource.getContents().get(0));
    }

    /**
     * Loads device models.
     * 
     * @param deviceModules Names of modules to load.
     */
    public final void loadModels(final EnumDeviceModule... deviceModules) {
        // A missing file is logged and the remaining modules are still loaded; nothing is thrown
        // to the caller.
        for (EnumDeviceModule deviceModule : deviceModules) {
            final String modelPath = getModelPath(deviceModule);
            try {
                loadResource(modelPath, deviceModule);
            } catch (DeviceModelFileMissingException ex) {
                log.error(ex.getMessage(), ex);
            }
        }
    }

    /**
     * Load the resource from the file.
     * 
     * @param relPath a relative path
     * @param module the device module enum
     * @return the {@link Resource}
     * @throws DeviceModelFileMissingException if the file is not available
     */
    private Resource loadResource(String relPath, EnumDeviceModule module) throws DeviceModelFileMissingException {
        String myRelPath = null;
        // A null module is only logged; loading continues, and the encrypted factory is built from
        // "default" instead.
        if (module == null) {
            log.error("Empty device module given");
        } else {
            log.info("Loading EMF model for device {} from model path: {}", module, relPath); //$NON-NLS-1$
        }

        myRelPath = relPath;
        URL modelUrl = null;
        Class<?> myClass = getClass();
        modelUrl = myClass.getResource(myRelPath);
        if (modelUrl == null) {
            // also check with the encrypted file extension
            myRelPath = relPath + "." + FILE_EXTENSION;
            modelUrl = myClass.getResource(myRelPath);
        }
        if (modelUrl == null) {
            log.error("Unable to load {}", myRelPath); //$NON-NLS-1$
            throw new DeviceModelFileMissingException(myRelPath);
        }
        log.info("Load model file from {}", modelUrl);

        URI uri = URI.createURI(modelUrl.toString());
        // The encrypted factory is re-registered on every call with a value built from the current
        // module, replacing the one registered by the previous load. Files with the encrypted
        // suffix are therefore read with the value for the module being loaded.
        resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(FILE_EXTENSION,
            new EncryptedXmiResourceFactory(expandKey(module == null ? "default" : module.getPackageName()))); //$NON-NLS-1$
        // Loads on demand, or returns the resource already held for this URI.
        Resource resource = resourceSet.getResource(uri, true);
        return resource;
    }
}
