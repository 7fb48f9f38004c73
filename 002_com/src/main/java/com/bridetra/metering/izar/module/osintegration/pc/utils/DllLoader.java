package com.bridetra.metering.izar.module.osintegration.pc.utils;

import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IOSHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Utility for loading the CSI Library.
 */
public class DllLoader
{

    protected static final Logger LOGGER = LoggerFactory.getLogger(DllLoader.class);
    /**
     * Buffer size for copying the library in loadMobile, bigger than the 2048 byte
     * buffer used in extractLibraryFromArchive.
     */
    private static final int BUFFER_SIZE = 1024 * 4096;

    /**
     * Platforms passed as null fail in getDllPlatformFileName, so JUSB works on Windows only.
     */
    public static final DllLoader JWCL =
            new DllLoader("jwcl_32.dll", "jwcl_64.dll", null, "jwcl_32.so", "jwcl_64.so", null, null, null);

    public static final DllLoader JUSB =
            new DllLoader("jusb_32.dll", "jusb_64.dll", null, null, null, null, null, null);

    // Operating System paths
    private static final String JAVA_IO_TEMP_DIR = System.getProperty("java.io.tmpdir");

    // GlassfishContainer
    private static final String INSTANCE_ROOT = System.getProperty("com.sun.aas.instanceRoot");
    // Jboss Container
    private static final String JBOSS_SERVER_TEMP_DIR = System.getProperty("jboss.server.temp.dir");

    // Instance Lib Path
    private static final String INSTANCE_LIB_DIR = "lib";

    // paths in the JAR file
    private static final String JAR_FILE_LIB_PATH = "/lib/";

    //
    // Members, File names for the different operating systems for different
    // versions of the lib.
    //
    private final String winX32Filename;
    private final String winX64Filename;
    private final String winMoFilename;
    private final String unixX32Filename;
    private final String unixArmFilename;
    private final String unixX64Filename;
    private final String osxX32Filename;
    private final String osxX64Filename;

    /**
     * Extract the Java CSI library from within the JAR and save it either at
     * "home/lib/..." of the application server or on the java.io.tmpdir
     * (depending on availablity).
     * 
     * @param config Access object for getting lib file name.
     * @return Absolute file path of the extracted java CSI library.
     */
    private static String extractLibraryFromArchive(DllLoader config)
    {
        // get the platform specific java CSI lib name (includes also access to
        // the operating system and virtual machine)
        String dllFileName = getDllPlatformFileName(config);

        // Determine full path and filename for library to be extracted
        String libPath = JAVA_IO_TEMP_DIR + File.separator;
        // The Glassfish instance root beats the JBoss temp dir. Either one is used only when it is
        // an existing directory, otherwise java.io.tmpdir.
        String appServerLibPath = null;
        if (INSTANCE_ROOT != null)
        {
            appServerLibPath = INSTANCE_ROOT + File.separator + INSTANCE_LIB_DIR + File.separator;
        }
        else if (JBOSS_SERVER_TEMP_DIR != null)
        {
            appServerLibPath = JBOSS_SERVER_TEMP_DIR + File.separator;
        }
        if (appServerLibPath != null)
        {
            try
            {
                File file = new File(appServerLibPath);
                if (file.isDirectory())
                {
                    libPath = appServerLibPath;
                }
                else
                {
                    LOGGER.warn("Directory {} is not available, fallback to {} for Dll library extraction!",
                            file.getAbsolutePath(), JAVA_IO_TEMP_DIR);
                }
            }
            catch (Exception ex)
            {
                LOGGER.warn("Directory {} is not available, fallback to {} for Dll library extraction! {}",
                        appServerLibPath, JAVA_IO_TEMP_DIR, ex.getMessage());
            }
        }
        String csiLibPath = libPath + dllFileName;
        LOGGER.info("Copy Dll to: {}", csiLibPath);

        InputStream in = DllLoader.class.getResourceAsStream(JAR_FILE_LIB_PATH + dllFileName);
        OutputStream out = null;
        try
        {
            if (libPath.equals(JAVA_IO_TEMP_DIR + File.separator))
            {
                csiLibPath = Files.createTempDirectory("csi-lib").resolve(dllFileName).toString();
                LOGGER.info("Copy Dll to: {}", csiLibPath);
            }
            File fileOut = new File(csiLibPath);
            // FileOutputStream truncates an existing file, so every extraction rewrites the
            // library.
            out = new FileOutputStream(fileOut);
            // 2 << 10 is 2048 bytes.
            int bufferSize = 2 << 10;
            byte[] byteBuffer = new byte[bufferSize];
            int len = 0;
            while ((len = in.read(byteBuffer)) > 0)
            {
                out.write(byteBuffer, 0, len);
            }
            return csiLibPath;
        }
        catch (IOException ex)
        {
            LOGGER.error(ex.getMessage());
            // load hands this null to System.load, and the resulting failure becomes
            // CsiLoadingException.
            return null;
        }
        finally
        {
            try
            {
                if (in != null)
                    in.close();
            }
            catch (IOException ex)
            {
                LOGGER.error(ex.getMessage());
            }
            try
            {
                if (out != null)
                    out.close();
            }
            catch (IOException ex)
            {
                LOGGER.error(ex.getMessage());
            }
        }
    }

    /**
     * Getting the platform specific file name for the Java CSI Library.
     *
     * @param config Access object for getting lib file name.
     * @return Lib file name
     * @throws CsiUnsupportedOsException Exception
     */
    private static String getDllPlatformFileName(DllLoader config) throws CsiUnsupportedOsException
    {
        String dllPlatformFileName = null;
        IOSHelper oSHelperSPI = PrimaryModuleService.INSTANCE.getDefaultOSHelperSPI();
        // first check the operating system
        if (oSHelperSPI.isWindows())
        {
            if (oSHelperSPI.is32BitVM())
            {
                dllPlatformFileName = config.getWinX32();
            }
            else
            {
                dllPlatformFileName = config.getWinX64();
            }

        }
        else if (oSHelperSPI.isUnix())
        {
            if (oSHelperSPI.is32BitVM())
            {
                if (oSHelperSPI.isX86())
                {
                    dllPlatformFileName = config.getUnixX32();
                }
                // Checked after x86, so ARM wins if both report true. A 32-bit Unix VM that is
                // neither leaves the name null.
                if (oSHelperSPI.isARM())
                {
                    dllPlatformFileName = config.getUnixArm();
                }
            }
            else
            {
                dllPlatformFileName = config.getUnixX64();
            }
        }
        else if (oSHelperSPI.isMac())
        {
            if (oSHelperSPI.is32BitVM())
            {
                dllPlatformFileName = config.getOsxX32();
            }
            else
            {
                dllPlatformFileName = config.getOsxX64();
            }
        }
        else
        {
            String msg = "Unsupported Operating System '" + oSHelperSPI.getOsName() + "'!";
            LOGGER.error(msg);
            throw new CsiUnsupportedOsException(msg);
        }

        // Reached when this loader has no name for the platform, for example JUSB on Unix or Mac.
        if (dllPlatformFileName == null)
        {
            String msg =
                    oSHelperSPI.getOsName() + " " + (oSHelperSPI.is32BitVM() ? " 32 bit" : " 64 bit") + " Version is not supported!";
            LOGGER.error(msg);
            throw new CsiUnsupportedOsException(msg);
        }
        // also check if the lib is available
        final URL resource = DllLoader.class.getResource(JAR_FILE_LIB_PATH + dllPlatformFileName);

        if (null == resource)
        {
            throw new CsiUnsupportedOsException("The library for this OS " + oSHelperSPI.getOsName() + " "
                    + (oSHelperSPI.is32BitVM() ? " 32 bit" : " 64 bit") + "is not included.");
        }

        return dllPlatformFileName;
    }

    /**
     * Try to find a loaded library using introspection.
     * 
     * @param filename Filename of the library to look for
     * @return Path of a loaded library containing the given filename
     */
    static String getLoadedLibrary(String filename)
    {
        try
        {
            List<String> loadedLibraries = new NativeLibraries().getLoadedLibraries();
            // Scans from the end, so the last match is returned. contains matches the name
            // anywhere in the path.
            for (int i = loadedLibraries.size() - 1; i >= 0; i--)
            {
                if (loadedLibraries.get(i).contains(filename))
                {
                    return loadedLibraries.get(i);
                }
            }
            // Not loaded
            return null;
        }
        catch (NoSuchFieldException ex)
        {
            // A failed introspection counts as not loaded, so load goes on to call System.load.
            LOGGER.error(ex.getMessage());
            return null;
        }

    }

    /**
     * Loading the platform specific Java CSI library into the JVM.
     * 
     * @param config Access object for getting lib file name.
     * @throws CsiLoadingException CsiLoadingException.
     * @throws CsiUnsupportedOsException CsiUnsupportedOsException.
     */
    public static void load(DllLoader config) throws CsiLoadingException, CsiUnsupportedOsException
    {
        // get platform specific CSI library name
        String csiFileName = getDllPlatformFileName(config);

        try
        {
            // Check if the lib is already loaded, else try to load the library
            String loadedLibrary = getLoadedLibrary(csiFileName);
            // Skips a second load when a library with this name is already listed as loaded.
            if (loadedLibrary != null)
            {
                LOGGER.info("DLL library loaded from: {}", loadedLibrary);
            }
            else
            {
                // System.load needs an absolute path. A bare file name throws
                // UnsatisfiedLinkError, which leads to the extraction below.
                System.load(csiFileName);
            }
        }
        catch (UnsatisfiedLinkError ulEx)
        {
            // could not find the library -> we need to extract it
            String csiLibPath = null;
            // and load the extracted lib
            try
            {
                // Any exception from extraction or loading, a null path included, is wrapped in
                // CsiLoadingException.
                csiLibPath = extractLibraryFromArchive(config);
                System.load(csiLibPath);
                String loadedLibrary = getLoadedLibrary(csiFileName);
                if (loadedLibrary != null)
                {
                    LOGGER.info("DLL library loaded from: {}", loadedLibrary);
                }
            }
            catch (Exception ex)
            {
                LOGGER.error("CSI could not be loaded into JVM, reason: {}", ex);
                throw new CsiLoadingException("CSI could not be loaded into JVM from '" + csiLibPath + "'!", ex);
            }

        }
    }

    /**
     * JWCL is loaded first. If it fails, JUSB is never tried.
     */
    public static void loadAll() throws CsiLoadingException, CsiUnsupportedOsException
    {
        load(JWCL);
        load(JUSB);
    }

    /**
     * Loads Mobile
     * 
     * @param config Access object for getting lib file name.
     * @return Lib file name
     * @throws CsiLoadingException Exception
     */
    public static String loadMobile(DllLoader config) throws CsiLoadingException
    {
        String csiLibPath = "";
        String csiFileName = getDllPlatformFileName(config);
        try
        {
            String oldProperty = System.getProperty("java.library.path");
            // A library path that already contains the temp directory prefix is taken as set up
            // earlier, and the copy is skipped.
            if (!oldProperty.contains("csi-java"))
            {
                Path tempDirectory = Files.createTempDirectory("csi-java");
                File file = new File(tempDirectory.toFile(), csiFileName);
                // deleteOnExit removes entries in reverse order of registration, so the file goes
                // before its directory.
                file.deleteOnExit();
                file.getParentFile().deleteOnExit();
                csiLibPath = file.getAbsolutePath();
                try (final InputStream in = DllLoader.class.getResourceAsStream(JAR_FILE_LIB_PATH + csiFileName);
                        final FileOutputStream output = new FileOutputStream(file))
                {
                    // BUFFER_SIZE is 1024 * 4096 = 4194304 bytes, allocated on every call.
                    byte[] buff = new byte[BUFFER_SIZE];

                    int size;
                    for (size = in.read(buff); size > 0; size = in.read(buff))
                    {
                        output.write(buff, 0, size);
                    }
                }
                // The temp directory is prepended so it is searched before the old entries.
                String newProperty = file.getParent().concat(File.pathSeparator).concat(oldProperty);
                System.setProperty("java.library.path", newProperty);
                // reset the cached library paths so the new java.library.path is picked up
                final Field sysPathsField = ClassLoader.class.getDeclaredField("sys_paths");
                sysPathsField.setAccessible(true);
                sysPathsField.set(null, null);
            }
            System.load(csiLibPath);
            String loadedLibrary = getLoadedLibrary(csiFileName);
            if (loadedLibrary != null)
            {
                LOGGER.info("CSI library loaded from: {}", loadedLibrary);
            }
            else
            {
                LOGGER.error("Could not load library.");
            }
            // Returns the file name, not the full path. If introspection cannot find the library,
            // that is only logged.
            return csiFileName;
        }
        catch (Exception e)
        {
            throw new CsiLoadingException("CSI could not be loaded into JVM from '" + csiFileName + "' for mobile!", e);
        }
        catch (UnsatisfiedLinkError e)
        {
            final CsiLoadingException ex = new CsiLoadingException("CSI could not be loaded into JVM from '" + csiFileName + "' for mobile!");
            ex.initCause(e);
            throw ex;
        }
    }

    /**
     * Creates a loader with the library file names for each platform.
     * 
     * @param winX32filename Windows x32 file name
     * @param winX64filename Windows x64 file name
     * @param winMofilename Windows Mobile file name
     * @param unixX32filename Unix x32 file name
     * @param unixX64filename Unix x64 file name
     * @param unixArmfilename Unix arm file name
     * @param osxX32Filename OSX x32 file name
     * @param osxX64Filename OSX x64 file name
     */
    public DllLoader(String winX32filename, String winX64filename, String winMofilename, String unixX32filename,
            String unixX64filename, String unixArmfilename, String osxX32Filename, String osxX64Filename)
    {
        // Parameter order is Unix x32, x64, ARM, which differs from the field order.
        winX32Filename = winX32filename;
        winX64Filename = winX64filename;
        winMoFilename = winMofilename;
        unixX32Filename = unixX32filename;
        unixX64Filename = unixX64filename;
        unixArmFilename = unixArmfilename;
        this.osxX32Filename = osxX32Filename;
        this.osxX64Filename = osxX64Filename;
    }

    /**
     * Returns the Filename of the OSX32 Library.
     * 
     * @return Filename of the OSX32 Library.
     */
    public String getOsxX32()
    {
        return osxX32Filename;
    }

    /**
     * Returns the Filename of the OSX64 Library.
     * 
     * @return Filename of the OSX64 Library.
     */
    public String getOsxX64()
    {
        return osxX64Filename;
    }

    /**
     * Returns the Filename of the Unix ARM Library.
     * 
     * @return Filename of the linux ARM Library.
     */
    public String getUnixArm()
    {
        return unixArmFilename;
    }

    /**
     * Returns the Filename of the Unix32Bit Library.
     * 
     * @return Filename of the linux 32-Bit Library.
     */
    public String getUnixX32()
    {
        return unixX32Filename;
    }

    /**
     * Returns the Filename of the Unix64Bit Library.
     * 
     * @return Filename of the linux 64-Bit Library.
     */
    public String getUnixX64()
    {
        return unixX64Filename;
    }

    /**
     * Returns the Filename of the WindowsMobile Library.
     * 
     * @return Filename of the windows Mobile Library.
     */
    public String getWinMo()
    {
        return winMoFilename;
    }

    /**
     * Returns the Filename of the Windows32Bit Library.
     * 
     * @return Filename of the windows 32-Bit Library.
     */
    public String getWinX32()
    {
        return winX32Filename;
    }

    /**
     * Returns the Filename of the Windows64Bit Library.
     * 
     * @return Filename of the windows 64-Bit Library.
     */
    public String getWinX64()
    {
        return winX64Filename;
    }

}
