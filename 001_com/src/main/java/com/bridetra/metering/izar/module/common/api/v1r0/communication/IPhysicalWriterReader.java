package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;

/**
 * 
 * Handles writing and reading the actual data
 *
 */
@ApiBeanMarker
public interface IPhysicalWriterReader {

  public void close();

  public void emptyBuffer();

  public ConfigurationCommunicationSettings getCommunicationSettings();

  public EnumConnectionServiceStatus getStatus();

  public boolean open();

  /**
   * alle Bytes aus dem Buffer. Ist der Stream blockierend, bis ein Byte verfügbar ist.
   * 
   * @return
   * @throws IOException
   */
  public byte[] read() throws IOException;

  /**
   * blocking read one byte (blockierend, bis ein Byte verfügbar ist)
   * 
   * @return read
   * @throws IOException
   */
  public int readOne() throws IOException;

  /**
   * Same parameter order as InputStream.read(byte[], int, int).
   */
  public int read(byte[] buffer, int offset, int length) throws IOException;

  public void setCommunicationSettings(
          final ConfigurationCommunicationSettings communicationSettings);

  public void shutDown();

  public void stopOpen();

  /**
   * Takes a HexString rather than a byte array.
   */
  void write(HexString hexRequest);
}
