package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal;

/**
 * The exception is thrown whenever there is a problem while reading out a Kamstrup meter.
 */
public final class KamstrupInterpretException extends Exception {
  /**
   * The serial version identifier.
   */
  private static final long serialVersionUID = -184356506526943165L;

  /**
   * Construct the exception with a message.
   *
   * @param message The details of the exception.
   */
  public KamstrupInterpretException(final String message) {
    // This is a checked exception. The Kamstrup plugin catches it and falls back to the standard
    // interpretation.
    super(message);
  }

  /**
   * Construct the exception with a message and a cause.
   *
   * @param message The details of the exception.
   * @param ex      The cause of the exception.
   */
  public KamstrupInterpretException(final String message, final Throwable ex) {
    super(message, ex);
  }
}
