package com.bridetra.metering.izar.module.osintegration.pc.utils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Lists the native libraries that the JVM has loaded, read by introspection from the class
 * loader's record of loaded library names.
 */
public class NativeLibraries
{

    private final Field loadedLibraryNames;

    /**
     * @throws NoSuchFieldException if this JVM keeps no such record
     */
    public NativeLibraries() throws NoSuchFieldException
    {
        loadedLibraryNames = ClassLoader.class.getDeclaredField("loadedLibraryNames");
    }

    /**
     * @return the paths of the loaded libraries, in load order
     * @throws NoSuchFieldException if the record cannot be read
     */
    public List<String> getLoadedLibraries() throws NoSuchFieldException
    {
        try
        {
            loadedLibraryNames.setAccessible(true);
            synchronized (ClassLoader.class)
            {
                return new ArrayList<>((Collection<String>) loadedLibraryNames.get(null));
            }
        }
        catch (IllegalAccessException | RuntimeException ex)
        {
            final NoSuchFieldException failure = new NoSuchFieldException(loadedLibraryNames.getName());
            failure.initCause(ex);
            throw failure;
        }
    }
}
