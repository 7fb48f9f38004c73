package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Empfangsbestätigung der Nachricht.<br/>
 * Als Information enthält diese Klasse den Zeitpunkt, seit wann die Nachricht auf der
 * Empfangsseite vorliegt
 */
@ApiBeanMarker
public final class ReceiveAcknowledge {

  /**
   * Set once in the constructor; the class is final with no setter, so an acknowledgement never
   * changes.
   */
  private final long timestamp;

  /**
   * Erstellt Objekt
   * 
   * @param time
   *          Zeitpunkt, seit wann die Nachricht empfangen wurde
   */
  public ReceiveAcknowledge(final long time) {
    this.timestamp = time;
  }

  public final long getTimestamp() {
    return timestamp;
  }
}
