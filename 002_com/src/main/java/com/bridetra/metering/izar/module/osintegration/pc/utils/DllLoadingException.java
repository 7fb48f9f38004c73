package com.bridetra.metering.izar.module.osintegration.pc.utils;

/**
 * RuntimeException indicating that a native library could not be loaded; the DllLoader failures
 * {@link CsiLoadingException} and {@link CsiUnsupportedOsException} are of this kind.
 */
public class DllLoadingException extends RuntimeException
{

    private static final long serialVersionUID = 4730862615297046553L;

    /**
     * Creates a new instance with a specified detail message.
     * 
     * @param msg
     *            The Detail message string
     */
    public DllLoadingException(final String msg)
    {
        super(msg);
    }

    /**
     * Creates a new instance with a specified detail message and cause.
     * 
     * @param msg
     *            The Detail message string
     * @param cause
     *            the failure that caused it
     */
    public DllLoadingException(final String msg, final Exception cause)
    {
        super(msg, cause);
    }
}
