package com.bridetra.metering.izar.module.osintegration.java.utils;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.IApplicationLayerMBus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;
import com.bridetra.metering.izar.module.osintegration.java.optical.ApplicationLayerHygroupIrda;
import com.bridetra.metering.izar.module.osintegration.java.optical.ApplicationLayerPrios;
import com.bridetra.metering.izar.module.osintegration.java.radioreceiver.ApplicationLayerBtrImpl;

import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class responsible for the creation of communication services.
 * This is an abstract class with several abstract method that need platform specific implementation.
 */
public abstract class AbstractConnectionFactoryService implements IConnectionFactoryService {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(AbstractConnectionFactoryService.class);

    /** the last IApplicationHygroupIrda Service which was created by createAppLayer. */
    private IApplicationHygroupIrda lastHygroupIrdaService;

    /** the last IApplicationPrios Service which was created by createAppLayer. */
    private IApplicationPrios lastPriosService;

    /** the last IApplicationLayerMBus Service. */
    private IApplicationLayerMBus lastMbusService;

    /** the last IApplicationLayerBtr Service which was created by createBTRService or createAppLayer. */
    private IApplicationLayerBtr lastBtrService;

    /** set of all listeners for Prios and IrDa. */
    private final Set<IApplicationLayerStatusListener> listeners = new HashSet<IApplicationLayerStatusListener>();

    /** set of all listeners for MBus. */
    private final Set<IApplicationLayerStatusListener> listenersMBus = new HashSet<IApplicationLayerStatusListener>();

    /** set of all listeners for BTR. */
    private final Set<IApplicationLayerStatusListener> listenersBtr = new HashSet<IApplicationLayerStatusListener>();

    /**
     * {@inheritDoc}
     */
    @Override
    public final IApplicationLayerBtr createBTRService() {
        // Created only once and then reused until deleteBtrService clears it. Listeners are copied
        // from listenersBtr at creation only, so listeners registered later never reach this
        // instance.
        if (lastBtrService == null) {
            lastBtrService = new ApplicationLayerBtrImpl();
            lastBtrService.setPhysicalWriterReader(createPhysicalBtrService());
            addListeners(lastBtrService, listenersBtr);
        }
        return lastBtrService;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void deleteHygroupIrdaService() {
        // Delete shuts the service down, while clearHygroupIrdaService only releases it. Listeners
        // are detached either way so they stop getting status from the dropped instance.
        if (lastHygroupIrdaService != null) {
            lastHygroupIrdaService.shutDown();
            removeListeners(lastHygroupIrdaService, listeners);
        }
        lastHygroupIrdaService = null;

    }

    /**
     * Clears the HygroupIrdaService.
     */
    private void clearHygroupIrdaService() {
        // Called before a new instance is built, so at most one Hygroup IrDA layer is held. It
        // calls release() rather than shutDown().
        if (lastHygroupIrdaService != null) {
            lastHygroupIrdaService.release();
            removeListeners(lastHygroupIrdaService, listeners);
        }
        lastHygroupIrdaService = null;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void deletePriosService() {
        if (lastPriosService != null) {
            lastPriosService.shutDown();
            removeListeners(lastPriosService, listeners);
        }
        lastPriosService = null;

    }

    /**
     * Clears the PriosService.
     */
    private void clearPriosService() {
        // Unlike the Hygroup IrDA and BTR clear methods, this one calls shutDown(), the same as
        // deletePriosService.
        if (lastPriosService != null) {
            lastPriosService.shutDown();
            removeListeners(lastPriosService, listeners);
        }
        lastPriosService = null;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void registerListener(final IApplicationLayerStatusListener listener, final EnumListenerType listenerType) {

        // Any type other than OPTO or BTR, including null, is stored as an MBus listener.
        // Registering only fills the set and is not pushed to layers that already exist.
        if (listenerType == EnumListenerType.OPTO) {
            // A HashSet would ignore a duplicate anyway. The check is there only to log a warning,
            // and duplicates are found by equals/hashCode.
            if (listeners.contains(listener)) {
                LOG.warn("registerListener(): already registered listener will not be added");
            } else {
                listeners.add(listener);
            }
        } else if (listenerType == EnumListenerType.BTR) {
            if (listenersBtr.contains(listener)) {
                LOG.warn("registerListener(): already registered listener will not be added");
            } else {
                listenersBtr.add(listener);
            }
        } else {
            if (listenersMBus.contains(listener)) {
                LOG.warn("registerListener(): already registered listener will not be added");
            } else {
                listenersMBus.add(listener);
            }
        }
    }

    /**
     * {@inheritDoc}.
     */
    @Override
    public final void unregisterListener(final IApplicationLayerStatusListener listener, final EnumListenerType listenerType) {
        boolean removed;
        // Uses the same routing as registerListener, so a non-OPTO, non-BTR type removes from the
        // MBus set. Removing a listener here does not detach it from layers that already have it.
        if (listenerType == EnumListenerType.OPTO) {
            removed = listeners.remove(listener);
        } else if (listenerType == EnumListenerType.BTR) {
            removed = listenersBtr.remove(listener);
        } else {
            removed = listenersMBus.remove(listener);
        }

        if (!removed) {
            LOG.warn("unregisterListener(): Listener was not removed because it was not added");
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends IApplicationLayer> T createAppLayer(final Class<T> clazz,
            final IPhysicalWriterReader physical, final ConfigurationCommunicationSettings communicationSettings) {

        IPhysicalWriterReader physicalWriterReader;
        // A null physical means one is built from the settings. This runs before the class is
        // checked, so it also happens when no layer is returned, for example for MBus.
        if (physical == null) {
            physicalWriterReader = createPhysicalService(communicationSettings);
        } else {
            physicalWriterReader = physical;
        }

        T ret = null;

        try {
            if (clazz.equals(IApplicationHygroupIrda.class)) {
                // The previous layer of this kind is released and its listeners removed before it
                // is replaced. The new layer then receives the whole current listener set.
                clearHygroupIrdaService();
                final ApplicationLayerHygroupIrda applicationLayerHygroupIrda = new ApplicationLayerHygroupIrda();
                lastHygroupIrdaService = applicationLayerHygroupIrda;
                ret = (T) applicationLayerHygroupIrda;
                for (final IApplicationLayerStatusListener listener : listeners) {
                    lastHygroupIrdaService.addListener(listener);
                }
            } else if (clazz.equals(IApplicationPrios.class)) {
                // Prios and Hygroup IrDA share the OPTO listener set.
                clearPriosService();
                final ApplicationLayerPrios applicationLayerPrios = new ApplicationLayerPrios();
                lastPriosService = applicationLayerPrios;
                ret = (T) applicationLayerPrios;
                for (final IApplicationLayerStatusListener listener : listeners) {
                    lastPriosService.addListener(listener);
                }
            } else if (clazz.equals(IApplicationLayerBtr.class)) {
                // This replaces any instance created by createBTRService, so both paths share the
                // single lastBtrService.
                clearBTRService();
                final ApplicationLayerBtrImpl applicationLayerBtr = new ApplicationLayerBtrImpl();
                lastBtrService = applicationLayerBtr;
                ret = (T) applicationLayerBtr;
                for (final IApplicationLayerStatusListener listener : listenersBtr) {
                    lastBtrService.addListener(listener);
                }
            } else if (clazz.equals(IApplicationLayerMBus.class)) {
                // not implemented
            }

            // ret stays null for MBus and for any unlisted class, so the caller gets null.
            if (ret != null) {
                ret.setPhysicalWriterReader(physicalWriterReader);
                ret.setParams(communicationSettings);
            }
        } catch (final Exception e) {
            // ret may already be assigned here, so a layer whose setPhysicalWriterReader or
            // setParams threw is dropped as the last service and null is returned. It is not
            // released, because its writer-reader may be missing.
            LOG.error(e.getMessage(), e);
            if (ret != null) {
                if (ret == lastHygroupIrdaService) {
                    lastHygroupIrdaService = null;
                } else if (ret == lastPriosService) {
                    lastPriosService = null;
                } else if (ret == lastBtrService) {
                    lastBtrService = null;
                }
            }
            ret = null;
        }

        return ret;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void deleteMBusService() {
        if (lastMbusService != null) {
            // The MBus layer is closed before shutDown(), unlike the other delete methods.
            lastMbusService.close();
            lastMbusService.shutDown();
            removeListeners(lastMbusService, listenersMBus);
        }
        lastMbusService = null;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void deleteBtrService() {
        if (lastBtrService != null) {
            lastBtrService.shutDown();
            removeListeners(lastBtrService, listenersBtr);
        }
        // After this, createBTRService builds a fresh instance on its next call.
        lastBtrService = null;
    }

    /**
     * Clears the BTR-Service.
     *
     */
    private void clearBTRService() {
        if (lastBtrService != null) {
            lastBtrService.release();
            removeListeners(lastBtrService, listenersBtr);
        }
        lastBtrService = null;
    }

    /**
     * Adds all given listeners to the given application-services listener-queue.
     *
     * @param applicationLayer
     *            application layer to add the listeners to
     * @param lsnrs
     *            listeners which are to be added to the IApplicationLayer
     */
    protected final void addListeners(final IApplicationLayer applicationLayer, final Set<IApplicationLayerStatusListener> lsnrs) {
        // Each layer keeps its own listener list. Later changes to lsnrs do not affect layers that
        // were already filled.
        for (final IApplicationLayerStatusListener listener : lsnrs) {
            applicationLayer.addListener(listener);
        }
    }

    /***
     * removes all listeners from a Service.
     *
     * @param applicationLayer
     *            the application layer
     * @param lsnrs
     *            the listeners
     */
    protected final void removeListeners(final IApplicationLayer applicationLayer, final Set<IApplicationLayerStatusListener> lsnrs) {
        // Only listeners still in lsnrs are removed. One unregistered from the set after being
        // added stays on the layer.
        for (final IApplicationLayerStatusListener listener : lsnrs) {
            applicationLayer.removeListener(listener);
        }
    }

    /**
     * Creates a Hygroup service for physical read/write operations.
     * @return - IPhysicalWriterReader
     * @deprecated
     */
    @Deprecated protected abstract IPhysicalWriterReader createPhysicalHygroupIrdaService();

    /**
     * Creates a PRIOS service for physical read/write operations.
     * @return IPhysicalWriterReader
     * @deprecated
     */
    @Deprecated protected abstract IPhysicalWriterReader createPhysicalPriosService();

    /**
     * Creates a BTR service for physical read/write operations.
     * @return IPhysicalWriterReader
     * @deprecated
     */
    @Deprecated protected abstract IPhysicalWriterReader createPhysicalBtrService();

    /**
     * Creates a AmberStick service for physical read/write operations.
     * @return IPhysicalWriterReader
     * @deprecated
     */
    @Deprecated protected abstract IPhysicalWriterReader createPhysicalAmberStickService();

    /**
     * Creates a USB service for physical read/write operations.
     * @return IPhysicalWriterReader
     * @deprecated
     */
    @Deprecated protected abstract IPhysicalWriterReader createPhysicalUsbHidService();

    /**
     * Creates a physical service for physical read/write operations.
     * @param communicationSettings
     *                               used to configure communication parameters
     * @return IPhysicalWriterReader
     */
    public abstract IPhysicalWriterReader createPhysicalService(final ConfigurationCommunicationSettings communicationSettings);
}
