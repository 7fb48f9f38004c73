package com.bridetra.metering.izar.mobile.core.services.impl.device.exception;

/**
 * Checked device exception, optionally wrapping a cause.
 */
public final class DeviceException2 extends Exception {

   private static final long SERIAL_VERSION_ID = 5625068360830208689L;

   private static final long serialVersionUID = SERIAL_VERSION_ID;

   public DeviceException2() {
      super();
   }

   /**
    * Initialize a {@code DeviceException2} with a {@code Throwable cause}.
    *
    * @param cause
    *           The cause {@code Throwable}
    */
   public DeviceException2(final Throwable cause) {
      super(cause);
   }

}
