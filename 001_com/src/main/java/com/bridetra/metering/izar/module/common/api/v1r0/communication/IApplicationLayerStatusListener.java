/*
 * Callbacks for connection events: connect via a given physical layer, disconnect, error, and the
 * byte count of each read or write.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public interface IApplicationLayerStatusListener {

  void onConnect(EnumPhysicalLayer communicationVia);

  void onDisconnect();

  void onError();
  
  void onRead(int countByte);

  void onWrite(int countByte);
}
