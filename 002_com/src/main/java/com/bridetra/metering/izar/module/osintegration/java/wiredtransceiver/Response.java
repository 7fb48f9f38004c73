package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

/**
 * This class stores the Response from the Serial-adapter.
 */
public class Response {
  private final HexString data;
  private final long timestamp;

  /**
   * @param data
   *          The Response.
   * @param timestamp
   *          Timestamp of the response.
   */
  public Response(final HexString data, final long timestamp) {
    this.data = data;
    this.timestamp = timestamp;
  }

  public byte[] getByteArray() {
    // Throws if data is null; check isDataReceived() first.
    return data.getByteArray();
  }

  public long getTimestamp() {
    return timestamp;

  }

  /**
   * 
   * @return boolean if a Response String available.
   */
  public boolean isDataReceived() {
    // A null payload and a zero-length payload both count as nothing received.
    if (this.data == null) {
      return false;
    }
    if (this.data.getByteCount() == 0) {
      return false;
    }
    return true;
  }

}
