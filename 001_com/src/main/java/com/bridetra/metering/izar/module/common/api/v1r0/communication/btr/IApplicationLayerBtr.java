/*
 * Bluetooth receiver connection on top of IApplicationLayer. Telegrams come either as a list or
 * one at a time. When isStreamSupported is true, frames can also go to an IFrameReceived handler.
 * The receiver can be switched off or reset, and getDeviceType reports which EnumReceiverType is
 * attached.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication.btr;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;

import java.io.IOException;
import java.util.List;

/** <em>Datenverbindung zu einem Bluetooth Empfänger.</em> */
@ApiBeanMarker
public interface IApplicationLayerBtr extends IApplicationLayer {

  List<RawMessage> getTelegrams() throws IOException;

  RawMessage  getSingleTelegram() throws IOException;
  
  void stopOpenBtr();

  void switchOff();

  void reset();

  boolean isStreamSupported();

  void setStreamEventHandler(IFrameReceived listener);

  /**
   * returns the receiver type.
   * 
   * @return
   */
  EnumReceiverType getDeviceType();

  @ApiBeanMarker
  public interface IFrameReceived {
    void onFrame(RawMessage message);
  }

  @ApiBeanMarker
  public static enum EnumReceiverType {
    /**
     * UNKNOWN carries an empty device name, so getDeviceName yields an empty string rather than
     * null.
     */
    UNKNOWN(false, ""), //
    DM_BTR(false, "Bluetooth Receiver"), //
    TW_MDC(true, "TW MDC Motion"), //
    DM_RDCMOTION(true, "IZAR RDC Motion");

    /**
     * Fixed per constant: true for TW_MDC and DM_RDCMOTION, false for UNKNOWN and DM_BTR.
     */
    private final boolean biDiCapable;
    
    private final String deviceName; 

    private EnumReceiverType(final boolean biDiCapable, final String name) {
      this.biDiCapable = biDiCapable;
      this.deviceName = name;
    }

    public final boolean isBiDiCapable() {
      return biDiCapable;
    }

    public final String getDeviceName() {
      return deviceName;
    }
  }


}
