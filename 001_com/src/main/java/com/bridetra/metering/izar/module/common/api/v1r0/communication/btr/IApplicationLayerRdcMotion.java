/*
 * RDC Motion receiver connection. startStream returns a boolean, getTelegramFromStream yields
 * single RawMessage telegrams, and stopStream ends the stream. stopOpenBtr is declared apart from
 * the inherited stopOpen.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication.btr;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;

/** <em>Datenverbindung zu einem RDC Motion Empfänger.</em> */
@ApiBeanMarker
public interface IApplicationLayerRdcMotion extends IApplicationLayer {
  
  void stopOpenBtr();
  
  boolean startStream();
  
  void stopStream();
  
  RawMessage getTelegramFromStream();

}
