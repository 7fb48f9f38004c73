package com.bridetra.metering.izar.module.common.api.v1r0.service;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hw.PrimaryModule;

import java.io.IOException;

/**
 * Connection Factory Service API. <br>
 * The service is able to create services for the IZAR communication for a desired IZAR wM-Bus Device. <br>
 * <br>
 * Before each newly created service instance of a connection will be linked to an internal manager
 * that guarantees that all IApplicationLayerStatusListener objects inform after a state change of the concerning IZAR Device.
 */
@MarkerTag
public interface IConnectionFactoryService
{
  /**
   * Type of the listener
   */
  @ApiBeanMarker
  enum EnumListenerType
  {
    /**
     * Registers one {@link com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener} to all BTR IZAR
     * devices
     */
    BTR,

    /**
     * Registers one {@link com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener} to all OPTO (HYGROUP
     * IRDA or PRIOS) IZAR devices
     */
    OPTO,

    /**
     * Registers one {@link com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener} to all M-BUS IZAR
     * devices
     */
    MBUS
  }

  /**
   * Registers one {@link com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener} to all IZAR devices of
   * the given type (BTR, OPTO, MBUS).
   * 
   * @param listener
   *          IApplicationLayerStatusListener to be registered.
   * @param type
   *          IApplicationLayerStatusListener type (BTR, OPTO, MBUS)
   */
  void registerListener(final IApplicationLayerStatusListener listener, final EnumListenerType type);

  /**
   * Unregisters one {@link com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener} to all IZAR devices of
   * the given type (BTR, OPTO, MBUS).
   * 
   * @param listener
   *          IApplicationLayerStatusListener to be unregistered.
   * @param type
   *          IApplicationLayerStatusListener type (BTR, OPTO, MBUS)
   */
  void unregisterListener(final IApplicationLayerStatusListener listener, final EnumListenerType type);

  /**
   * Creates a IApplicationLayerBtr.
   * 
   * @return IApplicationLayerBtr
   * 
   * @deprecated Use {@link #createAppLayer(Class, IPhysicalWriterReader, ConfigurationCommunicationSettings)} with BtrService
   */
  @Deprecated
  IApplicationLayerBtr createBTRService();

  /**
   * Creates a IApplicationLayer service that is based on an IPhysicalWriterReader.
   * 
   * @param <T>
   *          the Interface of the implementation to be created
   * @param appLayerClass
   *          the Interface of the implementation to be created
   * @param physicalWriterReader
   *          the communication interface used
   * @param configuration
   *          communication settings
   * @return the created application layer of type T
   */
  <T extends IApplicationLayer> T createAppLayer(final Class<T> appLayerClass, final IPhysicalWriterReader physicalWriterReader,
      final ConfigurationCommunicationSettings configuration);

  /**
   * Creates an IApplicationLayer on top of another IApplicationLayer service
   * 
   * @param appLayerClass
   *          type of the ApponTop layer to create
   * @param layer
   *          layer to run on
   * @param config
   *          optional configuration
   * @param <T>
   *          type of the AppOnTop layer to create
   * @return another instance of an AppOnTop Layer T
   */
  <T extends IApplicationLayer> T createAppLayerOnTop(final java.lang.Class<T> appLayerClass, IApplicationLayer layer,
      ConfigurationCommunicationSettings config);

  /**
   * Deletes the IApplicationLayerHygroup HYGROUP IRDA implementation
   */
  void deleteHygroupIrdaService();

  /**
   * Deletes the IApplicationLayerProtocolDirect PRIOS implementation
   */
  void deletePriosService();

  /**
   * Deletes the IApplicationLayerPassiveMbus M-BUS implementation
   */
  @SuppressWarnings("javadoc")
  void deleteMBusService();

  /**
   * Deletes the IApplicationLayerBtr BTR implementation
   */
  void deleteBtrService();

  /**
   * This method has to be called, if the IConnectionManagerService is a platform dependent service, like DLL or SO - anything else.<br>
   * <p>
   * The method gets a Java Context object that depends on the used operating system. For windows it is the Window handle.<br>
   * Windows and other Operating Systems may need this context for Bluetooth and other handling.
   * <p/>
   * 
   * @param context
   *          java context object for window handles, or other (platform-dependent) context objects<br>
   *          <br>
   *          <u>Windows:</u><br>
   *          This must be an hWnd value, that will be used for the HID.DLL initialization.<br>
   *          You can get this handle in a Widget framework like HWT, SWT, AWT and so on with the following code:<br>
   *          <tt>
   *          com.sun.jna.Pointer jnaMainWindowHandle = new com.sun.jna.Pointer(Native.getWindowPointer(SWTUtils.getShell()));
   *          </tt>
   */
  void setContext(Object context);

  /**
   * Switches off the IZAR in PRIOS mode
   * 
   * @param primaryModule
   *          primary module

   * @throws IOException
   *           if an IO error occurs
   */
  void switchOff(PrimaryModule primaryModule) throws IOException;

  /**
   * Resets the IZAR in PRIOS mode
   * 
   * @param primaryModule
   *          primary module

   * @throws IOException
   *           if an IO error occurs
   */
  void reset(PrimaryModule primaryModule) throws IOException;
}
