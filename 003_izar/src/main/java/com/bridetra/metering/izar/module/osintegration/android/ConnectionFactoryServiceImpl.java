/*
 * Builds the Bluetooth writer/reader that fits a connection's settings and hands it the Android
 * Activity stored by setContext. createPhysicalService returns a BtWriterReaderDroidBTRImpl for
 * the BTR protocol layer, a BtWriterReaderDroidImpl for PRIOS or HY_GROUP_IRDA, and null for any
 * other physical or protocol layer. setContext should run before any creation, since each factory
 * method casts the stored context to Activity.
 */
package com.bridetra.metering.izar.module.osintegration.android;

import android.app.Activity;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.osintegration.java.utils.AbstractConnectionFactoryService;

/**
 * Factory for creation the physical service object.
 *
 */
public class ConnectionFactoryServiceImpl extends AbstractConnectionFactoryService {
  
  /**
   * Null until setContext runs; a null context reaches the writer/readers as a null activity,
   * while a non-Activity object makes the cast in the factory methods throw ClassCastException.
   */
  private Object context;
  
  /** {@inheritDoc}. 
   * @see AbstractConnectionFactoryService#setContext(Object) */
  
  @Override
  public void setContext(Object context) {
    this.context = context;
  }
  
  /** {@inheritDoc}. 
   * @see AbstractConnectionFactoryService#createPhysicalService(ConfigurationCommunicationSettings) */
  @Override
  public IPhysicalWriterReader createPhysicalService(
      ConfigurationCommunicationSettings communicatioSettings) {
    
    IPhysicalWriterReader physicalWriterReader = null;
    // Any physical layer other than BLUETOOTH skips every branch and gets null.
    if (communicatioSettings.getPhysicalLayer() == EnumPhysicalLayer.BLUETOOTH) {
      EnumProtocolLayer protocolLayer = communicatioSettings.getProtocolLayer();
      
      if (protocolLayer == EnumProtocolLayer.BTR) {
        physicalWriterReader = createPhysicalBtrService();
      } else if (protocolLayer == EnumProtocolLayer.PRIOS
          || protocolLayer == EnumProtocolLayer.HY_GROUP_IRDA) {
        // PRIOS and HY_GROUP_IRDA both get the same buffered implementation, through separate
        // factory methods.
        physicalWriterReader = protocolLayer == EnumProtocolLayer.PRIOS
            ? createPhysicalPriosService() : createPhysicalHygroupIrdaService();
      }
    }
    
    // Null means no supported service for these settings, so callers must check before opening.
    return physicalWriterReader;
  }
  
  /**
   * {@inheritDoc}.
   *
   * @see AbstractConnectionFactoryService#createPhysicalHygroupIrdaService()
   *     @return The BtWriterReaderDroidImpl instance.
   */
  @Override
  protected IPhysicalWriterReader createPhysicalHygroupIrdaService() {
    BtWriterReaderDroidImpl btWriterReaderImpl = new BtWriterReaderDroidImpl();
    // open() uses this activity to ask the user to switch Bluetooth on; with null it only logs.
    btWriterReaderImpl.setCurrentActivity((Activity) context);
    return btWriterReaderImpl;
  }
  
  /**
   * {@inheritDoc}.
   *
   * @see AbstractConnectionFactoryService#createPhysicalPriosService()
   */
  @Override
  protected IPhysicalWriterReader createPhysicalPriosService() {
    BtWriterReaderDroidImpl btWriterReaderImpl = new BtWriterReaderDroidImpl();
    btWriterReaderImpl.setCurrentActivity((Activity) context);
    return btWriterReaderImpl;
  }
  
  /**
   * {@inheritDoc}.
   *
   * @see AbstractConnectionFactoryService#createPhysicalBtrService()
   */
  @Override
  protected IPhysicalWriterReader createPhysicalBtrService() {
    BtWriterReaderDroidBTRImpl btWriterReaderDroidBTRImpl = new BtWriterReaderDroidBTRImpl();
    // The BTR variant reads straight from the socket instead of through a background reader
    // thread.
    btWriterReaderDroidBTRImpl.setCurrentActivity((Activity) context);
    return btWriterReaderDroidBTRImpl;
  }
  
  /** @see AbstractConnectionFactoryService#createPhysicalAmberStickService() */
  @Override
  protected IPhysicalWriterReader createPhysicalAmberStickService() {
    // not supported
    return null;
  }
  
  /** @see AbstractConnectionFactoryService#createPhysicalUsbHidService() */
  @Override
  protected IPhysicalWriterReader createPhysicalUsbHidService() {
    // not supported
    return null;
  }
}
