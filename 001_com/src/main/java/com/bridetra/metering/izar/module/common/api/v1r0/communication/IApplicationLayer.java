package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.io.IOException;

/**
 * <em>Datenverbindung zu einem Empfänger.</em>
 */
@ApiBeanMarker
public interface IApplicationLayer {

  /**
   * fügt Listener hinzu der bei Eintritten von Ereignissen auf der
   * physikalischen Ebene informiert wird
   * 
   * @param listener
   */
  void addListener(IApplicationLayerStatusListener listener);

  /**
   * entfernt Listener
   * 
   * @param listener
   * @return true, wenn passendes Objekt vorhanden war
   */
  boolean removeListener(IApplicationLayerStatusListener listener);

  /**
   * {@link #reserve(ConfigurationCommunicationSettings)} muss vorher aufgerufen worden sein
   * 
   * @return
   */
  ConfigurationCommunicationSettings getParams();

  /**
   * Liefert aktuellen Status
   * @return
   */
  EnumConnectionServiceStatus getStatus();

  /**
   * alle Bytes aus dem Buffer. Ist der Stream blockierend, bis ein Byte verfügbar ist.
   * 
   * @return gelesene Daten
   * @throws IOException
   */
  Object read() throws IOException;

  /** gibt Ressource wieder frei*/
  void release();

  /**
   * Beschafft exklusive Nutzung der Ressource
   * 
   * @throws IOException
   */
  void reserve(ConfigurationCommunicationSettings settings) throws IOException;

  /**
   * Erlaubt es, Parameter zur Kommunikation extern zu setzen.
   * {@link #reserve(ConfigurationCommunicationSettings)} muss vorher aufgerufen worden sein
   * 
   * @param setting
   */
  void setParams(ConfigurationCommunicationSettings setting);

  /**
   * schreibt Daten. {@link #reserve(ConfigurationCommunicationSettings)} muss vorher
   * aufgerufen worden sein und im Anschluss {@link #release()}
   * 
   * @param data
   * 
   * @throws IOException
   */
  void write(byte[] data, Integer... delay) throws IOException;

  /**
   * Separate from release(), which gives up the reservation taken by reserve().
   */
  void shutDown();

  /**
   * @param physicalWriterReader
   * @deprecated
   */
  @Deprecated
  void setPhysicalWriterReader(IPhysicalWriterReader physicalWriterReader);

  /**
   * The communication reader holds its own IPhysicalWriterReader, so the physical layer is also
   * reachable this way, beside the deprecated setter above.
   */
  void setCommunicationWriterReader(ICommunicationWriterReader reader);
  
  ICommunicationWriterReader getCommunicationWriterReader();

  /**
   * IApplicationLayerMBus.close() is documented as the gentler way to cut a connection than this.
   */
  void stopOpen();

}
