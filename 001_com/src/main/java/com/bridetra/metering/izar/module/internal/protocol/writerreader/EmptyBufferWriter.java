/*
 * Calls the inherited emptyBuffer before every write, so pending unread input is cleared and each
 * payload goes straight to the physical writer and reader.
 */
package com.bridetra.metering.izar.module.internal.protocol.writerreader;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.protocol.radioreceiver.DelegatingWriterReader;

public final class EmptyBufferWriter extends DelegatingWriterReader {

  @Override
  public final void write(HexString hexString) {
    emptyBuffer();
    physicalWriterReader.write(hexString);
  }

}
