package com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.MBusCommunicationException;

import java.io.IOException;
import java.util.List;

/**
 * M-Bus variant. sendSelect and sendSelectDeviceSearch choose a device, and deselectDevice clears
 * that choice.
 */
@ApiBeanMarker
public interface IApplicationLayerMBus extends IApplicationLayer {

  /**
   * eine etwas höflichere Art Verbindungen zu kappen als {@link #stopOpen()}
   */
  void close();

  /**
   * This method can be used to identify a device
   * 
   * @throws IOException
   */
  RawMessage identifyDevice() throws IOException;

  void onLeave();

  /**
   * This is just a simple wrapper for the hex command 0x53 C_Send_Select (-> SND_UD)
   * DIF=53h,VIF=79h "Manufacturer Specific"
   * 
   * @return the Select-Response raw data in case of success, null in case of failure / no
   *         response
   * @throws IOException
   */
  RawMessage sendSelectDeviceSearch(Identifiable deviceId) throws IOException;

  /**
   * This is just a simple wrapper for the hex command 0x53 C_Send_Select (-> SND_UD)
   * DIF=53h,VIF=79h "Manufacturer Specific"
   * 
   * This command is not expected to send anything back and does not do any checks on the
   * returning data. For getting a true success status use
   * {@link #sendSelectDeviceSearch(Identifiable)}
   * 
   * @throws IOException
   */
  void sendSelect(Identifiable address) throws IOException;

  /**
   * true, if a primary deviceServiceId will be used for communication - certain
   * commands require that
   * 
   * @return
   */
  boolean isPrimaryDeviceSelected();

  /**
   * Sets the selected device to null.
   */
  void deselectDevice();

  /**
   * Declares MBusCommunicationException as well as IOException; the other senders here declare
   * only IOException.
   */
  RawMessage sendReqUd2() throws MBusCommunicationException, IOException;

  /**
   * @throws IOException
   */
  List<RawMessage> writeAndReadAll(byte[] data, Integer... delay) throws IOException;

}
