/*
 * Opens an optical head over Bluetooth by sending a fixed init command and polling for a two-byte
 * reply; all other reading and writing is inherited from the delegating writer and reader.
 * Emptying the physical buffer before the command keeps stale bytes out of the reply.
 */
package com.bridetra.metering.izar.module.internal.protocol.writerreader;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.protocol.radioreceiver.DelegatingWriterReader;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HydrometerBluetoothHead extends DelegatingWriterReader {

  private static final Logger logger = LoggerFactory.getLogger(HydrometerBluetoothHead.class);

  /**
   * The four commands share the same first eight bytes and the same last byte and differ only in
   * the bytes between.
   */
  private static HexString initCommand = new HexString(new byte[] {-2, -2, -2, 66, 76, 85, 69, 49, 49, 50, -1});

  private static HexString resetCommand = new HexString(new byte[] {-2, -2, -2, 66, 76, 85, 69, 63, 48, -1});

  private static HexString versionCommand = new HexString(new byte[] {-2, -2, -2, 66, 76, 85, 69, 63, 49, -1});

  private static HexString pingCommand = new HexString(new byte[] {-2, -2, -2, 66, 76, 85, 69, 63, 50, -1});

  private static HexString expectedReply = new HexString(new byte[] {49, 50});

  /**
   * Opens the connection, sends the init command and waits up to 1500 ms for the expected reply.
   */
  @Override
  public boolean open() {
    if (physicalWriterReader != null) {
      if (physicalWriterReader.open()) {
        physicalWriterReader.emptyBuffer();
        physicalWriterReader.write(initCommand);

        long t = System.currentTimeMillis();
        // read in steps of 150 ms until the expected reply arrives or the timeout is reached
        HexString receivedString = new HexString(new byte[0]);
        // The accumulated bytes are compared as a whole, so any extra byte before or after the
        // reply keeps the loop going until the timeout.
        while (!receivedString.equals(expectedReply)) {
          try {
            Thread.sleep(150);
          } catch (InterruptedException e) {
            // Restores the interrupt flag, which makes later sleeps return at once, so polling
            // goes on without delay until the reply or the timeout.
            Thread.currentThread().interrupt();
            // continue to read
          }
          try {
            receivedString.append(new HexString(physicalWriterReader.read()));
          } catch (IOException e) {
            logger.error("Exception during reading setup answer from hydrometer bluetooth opto head",
                    e);
            // a read error still counts as opened
            return true;
          }
          // The timeout counts from before the first sleep, so with 150 ms sleeps about ten reads
          // happen before 1500 ms pass.
          if (System.currentTimeMillis() - t > 1500) {
            //unsuccessful
            logger.info(
                    "Time out occured during reading setup answer from hydrometer bluetooth opto head!");
            break;
          }
        }
        // True is returned whenever the physical open succeeded, whether the reply matched or the
        // wait timed out.
        return true;
      }
    }
    return false;
  }
}
