package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;

/**
 * Repeats the IPhysicalWriterReader method set and also stores one; that physical reader does the
 * actual byte transfer.
 */
@ApiBeanMarker
public interface ICommunicationWriterReader {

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
   * Same parameter order as InputStream.read(byte[], int, int): target array, start offset,
   * maximum count.
   */
  public int read(byte[] buffer, int offset, int length) throws IOException;

  public void setCommunicationSettings(
          final ConfigurationCommunicationSettings communicationSettings);

  /**
   * A second way to end the reader, separate from close().
   */
  public void shutDown();

  public void stopOpen();

  /**
   * Takes a HexString, whereas IApplicationLayer.write takes raw bytes with optional delays.
   */
  void write(HexString hexRequest);

  /**
   * Store for the {@link IPhysicalWriterReader} that handles writing and reading the actual data
   * 
   * @param physicalWriterReader
   */
  void setPhysicalWriterReader(IPhysicalWriterReader physicalWriterReader);

  /**  Store for the {@link IPhysicalWriterReader} that handles writing and reading the actual data
   * 
   * @return
   */
  IPhysicalWriterReader getPhysicalWriterReader();

}
