package com.bridetra.metering.izar.module.osintegration.pc.utils;

/**
 * RuntimeException indicating CSI unsupported OS.
 */
public class CsiUnsupportedOsException extends DllLoadingException
{

    /**
     * Thrown when no file name fits the OS and VM, or the file is absent from the archive.
     */
    private static final long serialVersionUID = 6179184719825511460L;

    /**
     * Creates a new instance with a specified detail message.
     * 
     * @param msg
     *            The Detail message string
     */
    public CsiUnsupportedOsException(String msg)
    {
        super(msg);
    }
}
