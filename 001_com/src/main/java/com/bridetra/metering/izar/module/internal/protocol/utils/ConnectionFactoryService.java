/*
 * Creates application layers on request and wraps each one in a communication writer-reader chosen
 * from the settings' communication layer. That wrapper gets a physical layer that either the
 * caller supplies or the physical connection factory provides. Several layer kinds are kept in
 * fields as the current instance, so a new request releases, shuts down or overwrites the previous
 * one. Status listeners are collected per kind through registerListener, attached to a layer when
 * it is created and detached when this factory releases or deletes it. The BTR module operations
 * reuse or create the shared BTR layer, reserve it and release it afterward unless a caller had
 * already reserved it.
 */
package com.bridetra.metering.izar.module.internal.protocol.utils;

import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumCommunicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerEmpty;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerRdcMotion;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.IApplicationLayerMBus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.IApplicationLayerMBusCenter;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mdc.IApplicationlayerMdc;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.IApplicationLayerSitp;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.EnumPrimaryModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.IPrimaryModuleMngService;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IPhysicalConnectionFactoryService;
import com.bridetra.metering.izar.module.internal.protocol.ApplicationLayerEmpty;
import com.bridetra.metering.izar.module.internal.protocol.writerreader.EmptyBufferWriter;
import com.bridetra.metering.izar.module.internal.protocol.writerreader.EscapedFrameReaderWriter;
import com.bridetra.metering.izar.module.internal.protocol.writerreader.HydrometerBluetoothHead;
import com.bridetra.metering.izar.module.internal.protocol.mbus.MBusApplicationLayer;
import com.bridetra.metering.izar.module.internal.protocol.mbus.MBusCenterProtocol;
import com.bridetra.metering.izar.module.internal.protocol.modem.ModemCommunicator;
import com.bridetra.metering.izar.module.internal.protocol.optical.ApplicationLayerHygroupIrda;
import com.bridetra.metering.izar.module.internal.protocol.optical.ApplicationLayerPrios;
import com.bridetra.metering.izar.module.internal.protocol.radioreceiver.ApplicationLayerAmberImpl;
import com.bridetra.metering.izar.module.internal.protocol.radioreceiver.BtrMotionApplicationLayer;
import com.bridetra.metering.izar.module.internal.protocol.radioreceiver.BtrReceiver;
import com.bridetra.metering.izar.module.internal.protocol.radioreceiver.DelegatingWriterReader;
import com.bridetra.metering.izar.module.internal.protocol.radioreceiver.HttpMdcApplicationLayer;
import com.bridetra.metering.izar.module.internal.protocol.sitp.SitpApplicationLayer;
import com.bridetra.metering.izar.module.readout.api.v1r0.IzarInterpretationService;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConnectionFactoryService implements IPrimaryModuleMngService, IConnectionFactoryService {
    private static final Logger logger = LoggerFactory.getLogger(ConnectionFactoryService.class);

    private IApplicationHygroupIrda hygroupIrdaLayer;
    /**
     * This field has no listener set of its own: it receives and loses the listeners in
     * hygroupIrdaListeners, the OPTO set.
     */
    private IApplicationPrios priosLayer;

    private IApplicationLayerMBus mBusLayer;

    /**
     * Declared as the plain MBus interface but holds an MBusCenterProtocol. createAppLayer returns
     * this same instance again when both the stored and the new settings are serial modem with
     * modem communication.
     */
    private IApplicationLayerMBus mBusCenterLayer;

    /**
     * Holds whichever BTR implementation was last created here: ApplicationLayerAmberImpl or
     * BtrReceiver from createAppLayer, or BtrReceiver from createBTRService. switchOff and reset
     * use this same instance.
     */
    private IApplicationLayerBtr btrLayer;

    private IApplicationLayerRdcMotion rdcMotionLayer;

    private IApplicationlayerMdc mdcLayer;

    /**
     * registerListener sorts listeners into these sets: OPTO goes to hygroupIrdaListeners, BTR to
     * btrListeners and every other type to mBusListeners. Being sets, they hold each listener
     * once.
     */
    private final Set<IApplicationLayerStatusListener> hygroupIrdaListeners = new HashSet<>();
    private final Set<IApplicationLayerStatusListener> mBusListeners = new HashSet<>();
    private final Set<IApplicationLayerStatusListener> btrListeners = new HashSet<>();
    private final Set<IApplicationLayerStatusListener> rdcMotionListeners = new HashSet<>();
    private final Set<IApplicationLayerStatusListener> mdcListeners = new HashSet<>();

    /**
     * Attaches only the listeners in the set at this moment. A listener registered later is only
     * added to the set, so it reaches layers created after its registration, not a layer that
     * already exists.
     */
    private static void addListeners(final IApplicationLayer layer, final Set<IApplicationLayerStatusListener> listenerSet) {
        for (final IApplicationLayerStatusListener listener : listenerSet) {
            layer.addListener(listener);
        }
    }

    /**
     * Releases the BtrLayer.
     *
     */
    private final void releaseBtrLayer() {
        // This uses release, while deleteBtrService uses shutDown. In both, the listeners are
        // detached and the field is cleared, even when it was already null.
        if (btrLayer != null) {
            btrLayer.release();

            removeListeners(btrLayer, btrListeners);
        }

        btrLayer = null;
    }

    /**
     * Releases the HygroupIrdaLayer.
     *
     */
    private final void releaseHygroupIrdaLayer() {
        if (hygroupIrdaLayer != null) {
            hygroupIrdaLayer.release();

            removeListeners(hygroupIrdaLayer, hygroupIrdaListeners);
        }

        hygroupIrdaLayer = null;
    }

    /**
     * Shuts down the PriosLayer.
     */
    private final void shutDownPriosLayer() {
        // Shuts down, rather than releases, the previous Prios layer before createAppLayer stores
        // a new one.
        if (priosLayer != null) {
            priosLayer.shutDown();

            removeListeners(priosLayer, hygroupIrdaListeners);
        }

        priosLayer = null;
    }

    /**
     * @see com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService#createAppLayer(java.lang.Class,
     *      com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader,
     *      com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings)
     */
	@Override
	public <T extends IApplicationLayer> T createAppLayer(final Class<T> applicationLayerClass, final IPhysicalWriterReader physicalLayer,
			final ConfigurationCommunicationSettings params) {
		// This methods needs only to be called if there was no physical layer specified
		final IPhysicalWriterReader physicalLayerToUse = (physicalLayer == null) ? newPhysicalLayer(params) : physicalLayer;

		// A physical layer given by the caller is used as is. Otherwise newPhysicalLayer returns
		// null when no physical connection factory is registered, and that null is still handed to
		// the wrapper below.
		IApplicationLayer newObject = null;
		try {
			// Matching uses equals on the exact interface class. An implementation class or any
			// other interface leaves newObject null, so the method returns null without reading
			// params or changing a field.
			if (applicationLayerClass.equals(IApplicationHygroupIrda.class)) {
				// The previous HygroupIrda layer is released and its listeners are detached before
				// the new one replaces it in the field.
				releaseHygroupIrdaLayer();
				hygroupIrdaLayer = new ApplicationLayerHygroupIrda();
				newObject = hygroupIrdaLayer;
				addListeners(hygroupIrdaLayer, hygroupIrdaListeners);
			} else if (applicationLayerClass.equals(IApplicationPrios.class)) {

				shutDownPriosLayer();
				priosLayer = new ApplicationLayerPrios();
				newObject = priosLayer;
				addListeners(priosLayer, hygroupIrdaListeners);

			} else if (applicationLayerClass.equals(IApplicationLayerBtr.class)) {

				// Releases the current BTR layer, whatever its implementation, before the field is
				// reassigned.
				releaseBtrLayer();
				// A receiver on a serial port is the Amber wM-Bus stick; the others are Bluetooth receivers.
				btrLayer = (params != null && params.getPhysicalLayer() == EnumPhysicalLayer.SERIAL) ? new ApplicationLayerAmberImpl()
						: new com.bridetra.metering.izar.module.internal.protocol.radioreceiver.BtrReceiver();
				newObject = btrLayer;
				addListeners(btrLayer, btrListeners);

	        } else if(applicationLayerClass.equals(IApplicationLayerRdcMotion.class)){
	            // Creating a motion layer also releases and clears the current BTR layer. The
	            // motion layer is kept in its own field and receives rdcMotionListeners.
	            releaseBtrLayer();
	            rdcMotionLayer = new BtrMotionApplicationLayer();

				newObject = rdcMotionLayer;
				addListeners(rdcMotionLayer, rdcMotionListeners);
	        } else if(applicationLayerClass.equals(IApplicationlayerMdc.class)){
	            
	            // Any previous MDC layer is overwritten in the field without a release call.
	            mdcLayer = new HttpMdcApplicationLayer();

	            newObject = mdcLayer;
	            addListeners(mdcLayer, mdcListeners);

			} else if (applicationLayerClass.equals(IApplicationLayerMBus.class)) {
				// Built with the wired MBus interpreter of the default readout interpretation. As
				// with MDC, an earlier MBus layer is overwritten here, not released.
				mBusLayer = new MBusApplicationLayer(IzarInterpretationService.INSTANCE.getDefaultReadoutInterpret()
						.getInterpretMBusWired());

				newObject = mBusLayer;

				addListeners(mBusLayer, mBusListeners);
			} else if (applicationLayerClass.equals(IApplicationLayerEmpty.class)){
			    // The empty layer is not stored and gets no listeners, but it still receives a
			    // writer-reader and params below.
			    newObject = new ApplicationLayerEmpty();
			} else if (applicationLayerClass.equals(IApplicationLayerMBusCenter.class)){

				// Reuse the existing serial modem layer instead of creating a second one
				if(mBusCenterLayer != null &&
						params.getPhysicalLayer() == EnumPhysicalLayer.SERIAL_MODEM &&
						params.getCommunicationLayer() == EnumCommunicationLayer.MODEM &&
						mBusCenterLayer.getParams().getPhysicalLayer() == EnumPhysicalLayer.SERIAL_MODEM &&
								mBusCenterLayer.getParams().getCommunicationLayer() == EnumCommunicationLayer.MODEM){

					// Example: a first call with SERIAL_MODEM and MODEM creates and stores the
					// center layer. A second call with the same pair only updates its params and
					// returns that instance with its existing writer-reader, so physicalLayerToUse
					// is not attached. Any other pair builds a new instance that replaces the
					// field.
					mBusCenterLayer.setParams(params);
					return (T) mBusCenterLayer;
				}

				// Unlike the other stored layers, the center layer gets no listeners.
				mBusCenterLayer = new MBusCenterProtocol(IzarInterpretationService.INSTANCE.getDefaultReadoutInterpret()
						.getInterpretMBusWired());

				newObject = mBusCenterLayer;
			}

			if (newObject != null) {
                // params is dereferenced for every created layer. A null params throws, and the
                // catch below then drops the layer and returns null.
                final EnumCommunicationLayer communicationLayer = params.getCommunicationLayer();
                // Each branch wraps the same physical layer in a different writer-reader. A null
                // communication layer, NONE or any value not listed here falls through to the
                // plain DelegatingWriterReader.
                if (communicationLayer == EnumCommunicationLayer.HYD_OPTO_HEAD) {
                        final HydrometerBluetoothHead bluetoothHead = new HydrometerBluetoothHead();
                        bluetoothHead.setPhysicalWriterReader(physicalLayerToUse);

                        newObject.setCommunicationWriterReader(bluetoothHead);
                } else if (communicationLayer == EnumCommunicationLayer.TECHEM) {
                        final EscapedFrameReaderWriter frameReaderWriter = new EscapedFrameReaderWriter();
                        frameReaderWriter.setPhysicalWriterReader(physicalLayerToUse);

                        newObject.setCommunicationWriterReader(frameReaderWriter);
                } else if (communicationLayer == EnumCommunicationLayer.MODEM) {
                        final ModemCommunicator modemCommunicator = new ModemCommunicator();
                        modemCommunicator.setPhysicalWriterReader(physicalLayerToUse);

                        newObject.setCommunicationWriterReader(modemCommunicator);
                } else if (communicationLayer == EnumCommunicationLayer.WIRED_OPTO_HEAD) {
                        final EmptyBufferWriter emptyBufferWriter = new EmptyBufferWriter();
                        emptyBufferWriter.setPhysicalWriterReader(physicalLayerToUse);

                        newObject.setCommunicationWriterReader(emptyBufferWriter);
                } else {
                        // Add nothing to the object, just work on the physical layer
                        final DelegatingWriterReader defaultWriterReader = new DelegatingWriterReader();
                        defaultWriterReader.setPhysicalWriterReader(physicalLayerToUse);

                        newObject.setCommunicationWriterReader(defaultWriterReader);
                }

                // Reached only after the writer-reader is in place, so an exception while wrapping
                // leaves params unset before the catch drops the layer.
                newObject.setParams(params);
            }

        } catch (final Exception ex) {
            // Exceptions are only logged, with their stack trace. A partly configured layer is
            // dropped, so the caller gets null and the factory does not keep it.
            logger.error(ex.getMessage(), ex);
            if (newObject == btrLayer) {
                btrLayer = null;
            } else if (newObject == hygroupIrdaLayer) {
                hygroupIrdaLayer = null;
            } else if (newObject == priosLayer) {
                priosLayer = null;
            } else if (newObject == mBusLayer) {
                mBusLayer = null;
            } else if (newObject == mBusCenterLayer) {
                mBusCenterLayer = null;
            }
            newObject = null;
        }

        // Unchecked cast: the object is the implementation created for the requested interface, or
        // null.
        return (T) newObject;
    }

	@Override
	public <T extends IApplicationLayer> T createAppLayerOnTop(final Class<T> applicationLayerClass,
			final IApplicationLayer bottomApplicationLayer, final ConfigurationCommunicationSettings params) {

		IApplicationLayer newObject = null;

		// Only an SITP layer can be stacked, and only on an MBus or HygroupIrda layer. Any other
		// class, any other bottom layer or a null bottom gives null. The SITP layer is not stored
		// and gets no listeners.
		if ((bottomApplicationLayer != null) && applicationLayerClass.equals(IApplicationLayerSitp.class)
				&& ((bottomApplicationLayer instanceof IApplicationLayerMBus) || (bottomApplicationLayer instanceof IApplicationHygroupIrda))) {
			newObject = new SitpApplicationLayer(bottomApplicationLayer);
		}

		// Unlike createAppLayer, this method allows null params; they leave the layer's params
		// unset.
		if ((newObject != null) && (params != null)) {
			newObject.setParams(params);
		}

		return (T) newObject;
	}

    @Override
    public final IApplicationLayerBtr createBTRService() {
        // Creates a BtrReceiver only when no BTR layer exists. An existing layer is returned
        // unchanged, even an ApplicationLayerAmberImpl from createAppLayer or a layer that holds
        // other params.
        if (this.btrLayer == null) {
            this.btrLayer = new BtrReceiver();

            final DelegatingWriterReader writerReader = new DelegatingWriterReader();
            // Without a physical connection factory the wrapper has no physical layer, so its
            // reads return null or -1 and writes are only logged, as DelegatingWriterReader
            // defines.
            if (PrimaryModuleService.INSTANCE.getPhysicalConnectionFactoryService() != null) {
                final IPhysicalConnectionFactoryService factoryService = PrimaryModuleService.INSTANCE.getPhysicalConnectionFactoryService();
                writerReader.setPhysicalWriterReader(factoryService != null ? factoryService.createPhysicalBtrService() : null);
            }
            // No params are set on a layer created here, unlike layers from createAppLayer.
            this.btrLayer.setCommunicationWriterReader(writerReader);

            addListeners(this.btrLayer, this.btrListeners);
        }

        return this.btrLayer;
    }

    /**
     * Static Helper Methods.
     */
    @Deprecated
    private static IPhysicalWriterReader newAmberStickPhysicalLayer() {
        // Each of these helpers returns null when no physical connection factory is registered;
        // otherwise it returns the factory's service of one fixed kind.
        final IPhysicalConnectionFactoryService factoryService = PrimaryModuleService.INSTANCE.getPhysicalConnectionFactoryService();
        if (factoryService != null) {
            return factoryService.createPhysicalAmberStickService();
        }
        return null;
    }

    @Deprecated
    private static IPhysicalWriterReader newBtrPhysicalLayer() {
        final IPhysicalConnectionFactoryService factoryService = PrimaryModuleService.INSTANCE.getPhysicalConnectionFactoryService();
        if (factoryService != null) {
            return factoryService.createPhysicalBtrService();
        }
        return null;
    }

    @Deprecated
    private static IPhysicalWriterReader newHygroupIrdaPhysicalLayer() {
        final IPhysicalConnectionFactoryService factoryService = PrimaryModuleService.INSTANCE.getPhysicalConnectionFactoryService();
        if (factoryService != null) {
            return factoryService.createPhysicalHygroupIrdaService();
        }
        return null;
    }

    @Deprecated
    private static IPhysicalWriterReader newPriosPhysicalLayer() {
        final IPhysicalConnectionFactoryService factoryService = PrimaryModuleService.INSTANCE.getPhysicalConnectionFactoryService();
        if (factoryService != null) {
            return factoryService.createPhysicalPriosService();
        }
        return null;
    }

    private static IPhysicalWriterReader newPhysicalLayer(final ConfigurationCommunicationSettings params) {
        final IPhysicalConnectionFactoryService factoryService = PrimaryModuleService.INSTANCE.getPhysicalConnectionFactoryService();
        if (factoryService != null) {
            // params is passed on unchanged, null included, and the physical factory builds the
            // service these settings describe.
            return factoryService.createPhysicalService(params);
        }
        return null;
    }

    @Deprecated
    private static IPhysicalWriterReader newUsbHidPhysicalLayer() {
        final IPhysicalConnectionFactoryService factoryService = PrimaryModuleService.INSTANCE.getPhysicalConnectionFactoryService();
        if (factoryService != null) {
            return factoryService.createPhysicalUsbHidService();
        }
        return null;
    }

    @Override
    public final void deleteBtrService() {
        if (btrLayer != null) {
            // Shuts the layer down, whereas releaseBtrLayer only releases it. Both detach the
            // listeners and clear the field.
            btrLayer.shutDown();
            removeListeners(btrLayer, btrListeners);
        }

        btrLayer = null;
    }

    @Override
    public final void deleteHygroupIrdaService() {
        if (hygroupIrdaLayer != null) {
            hygroupIrdaLayer.shutDown();
            removeListeners(hygroupIrdaLayer, hygroupIrdaListeners);
        }
        hygroupIrdaLayer = null;

    }

    @Override
    public final void deleteMBusService() {
        if (mBusLayer != null) {
            // The MBus layer is closed before it is shut down. The center layer in mBusCenterLayer
            // is not affected.
            mBusLayer.close();
            mBusLayer.shutDown();
            removeListeners(mBusLayer, mBusListeners);
        }

        mBusLayer = null;
    }

    @Override
    public final void deletePriosService() {
        if (priosLayer != null) {
            // Performs the same steps as shutDownPriosLayer, including detaching the OPTO
            // listeners.
            priosLayer.shutDown();

            removeListeners(priosLayer, hygroupIrdaListeners);
        }

        priosLayer = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService#registerListener(com.bridetra.metering.
     *      izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener,
     *      com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService.EnumListenerType)
     */
    @Override
    public final void registerListener(final IApplicationLayerStatusListener listener, final IConnectionFactoryService.EnumListenerType type) {
        // Registration only updates the set, so layers created before this call do not receive the
        // listener. A duplicate is logged and ignored.
        if (type == IConnectionFactoryService.EnumListenerType.OPTO) {
            if (hygroupIrdaListeners.contains(listener)) {
                logger.warn("registerListener(): already registered listener will not be added");
            } else {
                hygroupIrdaListeners.add(listener);
            }
        } else if (type == IConnectionFactoryService.EnumListenerType.BTR) {
            if (btrListeners.contains(listener)) {
                logger.warn("registerListener(): already registered listener will not be added");
            } else {
                btrListeners.add(listener);
            }
        } else {
            if (mBusListeners.contains(listener)) {
                logger.warn("registerListener(): already registered listener will not be added");
            } else {
                mBusListeners.add(listener);
            }
        }
    }

    private static void removeListeners(final IApplicationLayer layer, final Set<IApplicationLayerStatusListener> listenerSet) {
        for (final IApplicationLayerStatusListener listener : listenerSet) {
            layer.removeListener(listener);
        }
    }

    @Override
    public void setContext(final Object context) {
        final IPhysicalConnectionFactoryService factoryService = PrimaryModuleService.INSTANCE.getPhysicalConnectionFactoryService();
        if (factoryService != null) {
            factoryService.setContext(context);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService#unregisterListener(com.
     * bridetra.metering.
     * izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener,
     * com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService.EnumListenerType)
     */
    @Override
    public final void unregisterListener(final IApplicationLayerStatusListener listener, final IConnectionFactoryService.EnumListenerType type) {
        final boolean removeSuccess;
        if (type == IConnectionFactoryService.EnumListenerType.OPTO) {
            // Removal changes only the set, so layers that already carry the listener are not
            // told.
            removeSuccess = hygroupIrdaListeners.remove(listener);
        } else if (type == IConnectionFactoryService.EnumListenerType.BTR) {
            removeSuccess = btrListeners.remove(listener);
        } else {
            removeSuccess = mBusListeners.remove(listener);
        }

        if (!removeSuccess) {
            logger.warn("unregisterListener(): Listener was not removed because it was not added");
        }
    }

    @Override
    public String getFirmwareVersion(final PrimaryModule module) throws IOException {
        // Each call builds fresh Bluetooth settings from the module address and a new physical
        // layer, independent of the stored BTR layer.
        final String address = module.getAddress();
        final ConfigurationCommunicationSettings params = new ConfigurationCommunicationSettings();
        params.setPhysicalAddress(address);
        params.setPhysicalLayer(EnumPhysicalLayer.BLUETOOTH);

        // A Bluetooth optical head is read through HYD_OPTO_HEAD for its identification. A BTR
        // receiver leaves the communication layer unset and is asked for its version with the BTR
        // protocol. Any other module type returns null without creating a physical layer.
        if (module.getType() == EnumPrimaryModuleType.CONFIG_DM_BTOH) {
            params.setCommunicationLayer(EnumCommunicationLayer.HYD_OPTO_HEAD);
            return MeterInfoReader.INSTANCE.readIdentification(params, newPhysicalLayer(params));
        } else if (module.getType() == EnumPrimaryModuleType.RECEIVER_DM_BTR) {
            params.setProtocolLayer(EnumProtocolLayer.BTR);
            return MeterInfoReader.INSTANCE.readVersion(params, newPhysicalLayer(params));
        } else {
            return null;
        }
    }

    @Override
    public void switchOff(final PrimaryModule module) throws IOException {
        // Checked before obtainBtrLayer, which may reserve the layer. For example, with no BTR
        // layer yet this is false, so the layer created and reserved below is released in finally;
        // a layer a caller had already reserved stays reserved.
        final boolean reservedByCaller = btrLayer != null && EnumConnectionServiceStatus.RESERVED == btrLayer.getStatus();
        final IApplicationLayerBtr layer = obtainBtrLayer(module);

        try {
            // Pauses 150 ms before and after the command. An interrupt is logged and the thread's
            // interrupt flag is restored; an interrupt during the first pause skips the
            // switch-off.
            Thread.sleep(150);
            layer.switchOff();
            Thread.sleep(150);
        } catch (final InterruptedException ex) {
            logger.error(ex.getMessage(), ex);
            Thread.currentThread().interrupt();
        } finally {
            if (!reservedByCaller) {
                layer.release();
            }
        }
    }

    /**
     * Returns the BTR layer for the given module, creating it if none exists, and reserves it if not yet reserved.
     */
    private IApplicationLayerBtr obtainBtrLayer(final PrimaryModule module) throws IOException {
        // Starts from the shared BTR layer. Its address and settings are not compared with the
        // module, and the new params reach it only through reserve.
        IApplicationLayerBtr layerToUse = btrLayer;

        String address = module.getAddress();
        ConfigurationCommunicationSettings params = new ConfigurationCommunicationSettings();
        params.setPhysicalAddress(address);
        params.setPhysicalLayer(EnumPhysicalLayer.BLUETOOTH);

        // The module type selects the wrapper createAppLayer will use: HYD_OPTO_HEAD gives a
        // HydrometerBluetoothHead and NONE gives a DelegatingWriterReader. Other types leave the
        // communication layer unset.
        if (module.getType() == EnumPrimaryModuleType.CONFIG_DM_BTOH) {
            params.setCommunicationLayer(EnumCommunicationLayer.HYD_OPTO_HEAD);
        } else if (module.getType() == EnumPrimaryModuleType.RECEIVER_DM_BTR) {
            params.setProtocolLayer(EnumProtocolLayer.BTR);
            params.setCommunicationLayer(EnumCommunicationLayer.NONE);
        }

        if (btrLayer == null) {
            // With a null physical layer, createAppLayer fetches one for these Bluetooth settings
            // and builds a BtrReceiver, because the physical layer is not SERIAL. It stores that
            // layer in btrLayer, where it stays after release.
            layerToUse = createAppLayer(IApplicationLayerBtr.class, null, params);
            if (layerToUse == null) {
                // createAppLayer reports failure only by returning null, so that null is turned
                // into an IOException here.
                throw new IOException("Could not create the BTR layer for " + address);
            }
        }

        // Reserving only an unreserved layer keeps a caller's existing reservation intact.
        if (EnumConnectionServiceStatus.RESERVED != layerToUse.getStatus()) {
            layerToUse.reserve(params);
        }
        return layerToUse;
    }

    @Override
    public void reset(final PrimaryModule module) throws IOException {
        // Reservation is handled as in switchOff: a layer reserved before this call stays
        // reserved, and otherwise it is released after the reset.
        final boolean reservedByCaller = btrLayer != null && EnumConnectionServiceStatus.RESERVED == btrLayer.getStatus();
        final IApplicationLayerBtr layer = obtainBtrLayer(module);

        try {
            // The same 150 ms pauses surround the reset, and an interrupt is handled as in
            // switchOff.
            Thread.sleep(150);
            layer.reset();
            Thread.sleep(150);
        } catch (final InterruptedException ex) {
            logger.error(ex.getMessage(), ex);
            Thread.currentThread().interrupt();
        } finally {
            if (!reservedByCaller) {
                layer.release();
            }
        }
    }

}
