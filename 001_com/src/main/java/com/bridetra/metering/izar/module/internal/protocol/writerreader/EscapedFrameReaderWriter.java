/*
 * Wraps outgoing data in escaped frames for the physical writer and reader and unwraps the frames
 * that come back. A frame is a start byte, the escaped payload and an end byte; any payload byte
 * equal to one of the four marker bytes is sent as the escape byte followed by its bitwise
 * complement. open sends three request frames once the physical layer has opened, and close sends
 * one more before closing it. The read retry loop shares a buffer of received bytes with
 * extractFrame and takes one frame at a time from it, while readOne and read(byte[], int, int)
 * unescape the stream directly without that buffer.
 */
package com.bridetra.metering.izar.module.internal.protocol.writerreader;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.protocol.radioreceiver.DelegatingWriterReader;

import java.io.IOException;

public final class EscapedFrameReaderWriter extends DelegatingWriterReader {

  private static final byte startByte = (byte) 0xbc; // frame start of the requests sent on open and close
  private static final byte altStartByte = (byte) 0xbd; // frame start of the data sent by write
  private static final byte escapeByte = (byte) 0xec;
  private static final byte endByte = (byte) 0xef;
  private static final byte nullByte = (byte) 0xff;
  /**
   * Bytes received but not yet taken out as a frame; extractFrame cuts each completed frame off
   * its front.
   */
  private HexString buffer;

  /**
   * Example: payload 0x01 0xEF becomes 0x01 0xEC 0x10, because ~0xEF is 0x10.
   */
  private static HexString escape(HexString toEscape) {
    HexString out = new HexString(new byte[0]);
    byte bytes[] = toEscape.getByteArray();

    for (int i = 0; i < bytes.length; i++) {
      switch (bytes[i]) {
        case startByte :
        case altStartByte :
        case escapeByte :
        case endByte :
          // None of the four complements (0x43, 0x42, 0x13, 0x10) is itself a marker, so an
          // escaped pair can never be taken for a frame boundary.
          out.append(new HexString(new byte[] {escapeByte, (byte) (~bytes[i])}));
          break;

        default :
          out.append(new HexString(new byte[] {bytes[i]}));
          break;
      }
    }
    return out;
  }

  private static HexString pollRequest() {
    return new HexString(new int[] {112});
  }

  private static HexString setRequest() {
    return new HexString(new int[] {115});
  }

  private static HexString resetRequest() {
    return new HexString(startByte, 0x61, 0x00, endByte);
  }

  private static HexString configRequest() {
    return new HexString(0x68, 0x00, 0x00, 0x00, 0x00, 0x3F, 0x00, 0x0A, 0x00);
  }

  private static HexString statusRequest() {
    return new HexString(new int[] {6});
  }

  /**
   * The start and end markers are added outside escape, so they are the only unescaped markers in
   * the frame; for example wrapStartFrame of the single byte 6 yields 0xBC 0x06 0xEF.
   */
  private HexString wrapFrame(byte frameStart, HexString frame) {
    HexString out = new HexString(new byte[0]);
    out.append(new HexString(new byte[] {frameStart}));
    out.append(escape(frame));
    out.append(new HexString(new byte[] {endByte}));
    return out;
  }

  private HexString wrapStartFrame(HexString frame) {
    return wrapFrame(startByte, frame);
  }

  private HexString wrapAltFrame(HexString frame) {
    return wrapFrame(altStartByte, frame);
  }

  private void sendRaw(HexString frame) {
    if (physicalWriterReader != null) {
      physicalWriterReader.write(frame);
    }
  }

  /**
   * Returns false if there is no physical layer or it fails to open; otherwise the three requests
   * are sent and true is returned regardless of how the writes go.
   */
  @Override
  public final boolean open() {
    if (physicalWriterReader != null) {
      if (physicalWriterReader.open()) {
        sendRaw(wrapStartFrame(setRequest()));
        sendRaw(wrapStartFrame(configRequest()));
        sendRaw(wrapStartFrame(statusRequest()));
        return true;
      }
    }
    return false;
  }

  /**
   * Reads one chunk from the physical layer and appends it to the buffer if one exists, otherwise
   * starts an empty buffer; with no physical layer nothing is read.
   */
  private void fillBuffer() throws IOException {
    if (physicalWriterReader != null) {
      byte[] read = physicalWriterReader.read();
      if (buffer == null) {
        buffer = new HexString(new byte[0]);
      } else {
        buffer.append(new HexString(read));
      }
    }
  }

  /**
   * Example: buffer BD 01 BC 02 EF 03 gives start 2 and end 4, so BC 02 is returned and 03 stays
   * buffered for the next call.
   */
  private byte[] extractFrame() throws IOException {
    if (buffer == null) {
      buffer = new HexString(new byte[0]);
    }

    int startPos = -1;
    int endPos = -1;

    byte buf[] = buffer.getByteArray();

    // Take the last start byte before the first end byte
    for (int i = 0; i < buf.length; i++) {
      if (buf[i] == altStartByte || buf[i] == startByte) {
        startPos = i;
      } else if (buf[i] == endByte) {
        endPos = i;
        break;
      }
    }

    // No start byte before the first end byte means none of the buffered bytes can begin a frame,
    // so they are all dropped.
    if (startPos == -1) {
      buffer = new HexString(new byte[0]);
      return new byte[0];
    }

    // A start without an end yet is an incomplete frame, so the buffer is kept for later reads to
    // finish.
    if (endPos == -1) {
      return new byte[0];
    }

    // The frame runs from the start byte up to, but not including, the end byte; the buffer keeps
    // everything after the end byte.
    HexString outString = new HexString(buf, startPos, endPos - startPos);
    buffer = new HexString(buf, endPos + 1, buf.length - endPos - 1);
    return outString.getByteArray();
  }

  @Override
  public final byte[] read() throws IOException {

    int retryCount;
    final int maxRetries = 10;
    // Each round first tries to take a buffered frame and only reads more from the physical layer
    // when none is complete; after ten empty rounds an empty array is returned.
    for (retryCount = 0; retryCount < maxRetries; retryCount++) {

      byte buffer[] = extractFrame();
      if (buffer.length > 0) {
        HexString rcv = new HexString(buffer);
        // Index 0 is the start byte and is skipped; the end byte was already left out by
        // extractFrame.
        HexString out = unescape(rcv, 1, buffer.length - 1);
        return out.getByteArray();
      }

      fillBuffer();
    }
    return new byte[0];
  }

  private static HexString unescape(HexString frame, int stripPrefix, int valuePartLen) {
    HexString out = new HexString(new byte[0]);
    byte bytes[] = frame.getByteArray();

    // An escape byte consumes the following byte as well, so i advances twice for that pair.
    for (int i = stripPrefix; i < stripPrefix + valuePartLen; i++) {
      if (bytes[i] == escapeByte) {
        out.append(new HexString(new int[] {~bytes[++i]}));
      } else {
        out.append(new HexString(new byte[] {bytes[i]}));
      }
    }
    return out;
  }

  /**
   * Payload data uses the alternative start byte, keeping it apart from the control requests that
   * open and close frame with the normal start byte.
   */
  @Override
  public final void write(HexString hexString) {
    HexString frame = hexString;
    sendRaw(wrapAltFrame(frame));
  }

  /**
   * Start bytes are skipped by reading again, an escape pair yields the complement masked to 0 to
   * 255, and the end byte yields -1 to mark the end of a frame.
   */
  @Override
  public final int readOne() throws IOException {
    int readValue = physicalWriterReader.readOne();
    byte result = (byte) readValue;
    switch (result) {
      case startByte :
      case altStartByte :
        return readOne();

      case escapeByte :
        return (~physicalWriterReader.readOne()) & 0xff;

      case endByte :
        return -1;

      default :
        return readValue;
    }
  }

  /**
   * Each skipped marker or escape pair triggers one more single-byte read appended to bufStr, so
   * the loop keeps decoding until out is full or the extra bytes run out.
   */
  @Override
  public final int read(byte[] out, int off, int len) throws IOException {
    byte[] buf = new byte[len];
    int count = physicalWriterReader.read(buf, 0, len);
    // A negative count from the physical read gives an empty string, so the loop does nothing and
    // 0 is returned.
    HexString bufStr = new HexString(buf, 0, Math.max(count, 0));
    int readCount = 0;

    for (int i = 0; i < bufStr.getByteCount(); i++) {

      // Stops once out has no room left past off.
      if (off + readCount >= out.length) {
        break;
      }

      byte value = bufStr.getByteArray()[i];

      switch (value) {
        case startByte :
        case altStartByte :
          bufStr.append(new HexString(new int[] {physicalWriterReader.readOne()}));
          continue;

        case endByte :
          bufStr.append(new HexString(new int[] {physicalWriterReader.readOne()}));
          continue;

        case escapeByte :
          // The escape pair takes two positions for one data byte, so one more byte is read and i
          // skips to the escaped byte.
          bufStr.append(new HexString(new int[] {physicalWriterReader.readOne()}));
          i++;
          value = (byte) ~bufStr.getByteArray()[i];
          break;

        default :
          break;
      }
      out[off + readCount] = value;
      readCount += 1;
    }
    return readCount;
  }

  /**
   * @see CommunicationWriterReader#close()
   */
  @Override
  public final void close() {
    // The poll request is sent while the physical layer is still open, then the physical layer is
    // closed.
    if (physicalWriterReader != null) {
      sendRaw(wrapStartFrame(pollRequest()));
      physicalWriterReader.close();
    }
  }

}
