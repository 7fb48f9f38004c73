package com.bridetra.metering.izar.module.osintegration.pc.utils;

/**
 * RuntimeException indicating problems during loading of CSI into JVM.
 */
public class CsiLoadingException extends DllLoadingException
{

    /**
     * DllLoader.load throws this for any failure while extracting or loading the library.
     */
    private static final long serialVersionUID = -5781042514953830002L;

    /**
     * Creates a new instance with a specified detail message.
     * 
     * @param csiCouldNotBeLoadedIntoJVM
     *            The Detail message string
     */
    public CsiLoadingException(final String csiCouldNotBeLoadedIntoJVM)
    {
        super(csiCouldNotBeLoadedIntoJVM);
    }

    /**
     * Creates an instance with a specified detail message and cause.
     * 
     * @param csiCouldNotBeLoadedIntoJVM
     *            The Detail message string
     * @param ex
     *            Exception which occurred
     */
    public CsiLoadingException(final String csiCouldNotBeLoadedIntoJVM, final Exception ex)
    {
        // The cause keeps the original error. The path in the message is null when extraction
        // itself failed.
        super(csiCouldNotBeLoadedIntoJVM, ex);
    }
}
