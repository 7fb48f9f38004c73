package com.bridetra.metering.izar.module.common.api.v1r0.service;

import com.bridetra.metering.izar.annotation.MarkerTag;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;

/**
 * {@link IPhysicalConnectionFactoryService} API.<br>
 * The service is able to create services for the IZAR communication for a desired IZAR wM-Bus Device. <br>
 * <br>
 * Before each newly created service instance of a connection will be linked to an internal manager
 * that guarantees that all IApplicationLayerStatusListener objects inform after a status change of the concerning IZAR Device.
 */
@MarkerTag
public interface IPhysicalConnectionFactoryService
{
  /**
   * Creates a {@link IPhysicalWriterReader}
   * 
   * @param settings
   *          the configuration to the physical service
   * 
   * @return {@link IPhysicalWriterReader}
   */
  IPhysicalWriterReader createPhysicalService(final ConfigurationCommunicationSettings settings);

  /**
   * <em>Creates the wM-Bus AMBER-Stick communication Service as {@link IPhysicalWriterReader}. <br>
   * Returns the WriteReadService instance or <code>null</code>. </em> <br>
   * <br>
   * 
   * @return WriteReadService or <code>null</code>
   * 
   * @deprecated <em>Use {@link #createPhysicalService(ConfigurationCommunicationSettings)}</em>
   */
  @Deprecated
  IPhysicalWriterReader createPhysicalAmberStickService();

  /**
   * <em>Creates the wM-Bus BTR communication Service as {@link IPhysicalWriterReader}. <br>
   * Returns the WriteReadService instance or <code>null</code>. </em> <br>
   * <br>
   * 
   * @return WriteReadService or <code>null</code>
   * 
   * @deprecated <em>Use {@link #createPhysicalService(ConfigurationCommunicationSettings)}</em>
   */
  @Deprecated
  IPhysicalWriterReader createPhysicalBtrService();

  /**
   * <em>Creates the wM-Bus HYGROUP communication Service as {@link IPhysicalWriterReader}. <br>
   * Returns the WriteReadService instance or <code>null</code>. </em> <br>
   * <br>
   * 
   * @return WriteReadService or <code>null</code>
   * 
   * @deprecated <em>Use {@link #createPhysicalService(ConfigurationCommunicationSettings)}</em>
   */
  @Deprecated
  IPhysicalWriterReader createPhysicalHygroupIrdaService();

  /**
   * <em>Creates the wM-Bus PRIOS communication Service as {@link IPhysicalWriterReader}. <br>
   * Returns the WriteReadService instance or <code>null</code>. </em> <br>
   * <br>
   * 
   * @return WriteReadService or <code>null</code>
   * 
   * @deprecated <em>Use {@link #createPhysicalService(ConfigurationCommunicationSettings)}</em>
   */
  @Deprecated
  IPhysicalWriterReader createPhysicalPriosService();

  /**
   * <em>Creates the usb-hid communication (with capability flags) Service as {@link IPhysicalWriterReader}. <br>
   * Returns the WriteReadService instance or <code>null</code>. </em> <br>
   * <br>
   * 
   * @return WriteReadService or <code>null</code>
   * 
   * @deprecated <em>Use {@link #createPhysicalService(ConfigurationCommunicationSettings)}</em>
   */
  @Deprecated
  IPhysicalWriterReader createPhysicalUsbHidService();

  /**
   * This method has to be called, if the IConnectionManagerService is a platform dependent service, like DLL or SO - anything else.<br>
   * The method gets a Java Context object that depends on the used operating system. For windows it is the Window handle.<br>
   * Windows and other Operating Systems may need this context for Bluetooth and other handling.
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
}
