/*
 * Holds a single toggling bit. The first inc() after construction calls init() and returns 0, and
 * each later inc() flips it, giving 0, 1, 0. The copy constructor carries over both the bit and
 * the initialized flag.
 */
package com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public class Fcb {

  private byte myFcb = (byte) 0;

  private boolean initialized = false;

  public Fcb() {
  }

  public Fcb(final Fcb fcb) {
    myFcb = fcb.myFcb;
    initialized = fcb.initialized;
  }

  public byte inc() {

    if (!this.initialized) {
      return init();
    }
    myFcb = myFcb == (byte) 0 ? (byte) 1 : (byte) 0;
    return myFcb;
  }

  public byte init() {
    myFcb = (byte) 0;
    this.initialized = true;
    return myFcb;
  }
}
