package com.bridetra.metering.izar.module.osintegration.pc.rxtx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

/**
 * The Class SerialLibLoader.
 */
public class SerialLibLoader {

	/** The Constant LOG. */
	private static final Logger LOG = LoggerFactory.getLogger(SerialLibLoader.class);

	/** The Constant BUFFER_SIZE. */
	private static final int BUFFER_SIZE = 4096 * 1024;

	/** The Constant INSTANCE. */
	public static final SerialLibLoader INSTANCE = new SerialLibLoader();
	
	/** The Constant OS_NAME. */
	private static final String OS_NAME = System.getProperty("os.name").toLowerCase(Locale.getDefault());
	
	/** The Constant JVM_BITNESS. */
	private static final String JVM_BITNESS = System.getProperty("sun.arch.data.model");
	
	/** The Constant OS_ARCH. */
	private static final String OS_ARCH = System.getProperty("os.arch");
	
	/**
	 * Instantiates a new serial lib loader.
	 */
	private SerialLibLoader() {
		// Private standard constructor
	}

	/**
	 * Extracts the RXTX native library into a temporary directory and adds it to the library path.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws NoSuchFieldException the no such field exception
	 * @throws SecurityException the security exception
	 * @throws IllegalArgumentException the illegal argument exception
	 * @throws IllegalAccessException the illegal access exception
	 */
	public void initRxtxSerialLib() throws IOException, NoSuchFieldException, SecurityException, IllegalArgumentException, IllegalAccessException {
		
		// Extraction is skipped once the path holds a directory from an earlier call, because the
		// temp directory name starts with "librxtx-java".
		final String oldLibPath = System.getProperty("java.library.path");

		if (!oldLibPath.contains("librxtx-java")) {

			String libraryResourceName = null;
			File file = null;

			if (OS_NAME.contains("win")) {

				// A 64-bit JVM on Windows, for example, uses "/rxtx/win64/rxtxSerial.dll".
				libraryResourceName = "/rxtx/win".concat(JVM_BITNESS).concat("/rxtxSerial.dll");

			} else if (OS_NAME.contains("linux")) {

				if ("arm".equals(OS_ARCH)) {
					// pick the Raspbian build when apt sources are present
					file = new File("/etc/apt/sources.list");
					if (file.exists()) {
						libraryResourceName = "/rxtx/linux_raspian/librxtxSerial.so";
					} else {
						libraryResourceName = "/rxtx/linux_armhf/librxtxSerial.so";
					}
					
				} else if ("i386".equals(OS_ARCH)) {
					libraryResourceName = "/rxtx/linux_i386/librxtxSerial.so";
				} else if ("amd64".equals(OS_ARCH)) {
					// Any other Linux architecture leaves the name null, so nothing is extracted.
					libraryResourceName = "/rxtx/linux_amd64/librxtxSerial.so";
				}

			} else {
				// Operating systems other than Windows and Linux get no extracted library, and the
				// path is left unchanged.
				libraryResourceName = null;
			}

			if (libraryResourceName != null) {
				try (final InputStream in = this.getClass().getResourceAsStream(libraryResourceName)) {
					final Path tempdir = Files.createTempDirectory("librxtx-java");
					// The full resource path is kept under the temp directory, so subdirectories
					// such as rxtx/linux_amd64 are created first.
					file = new File(tempdir.toFile(), libraryResourceName);
					final File parentDir = file.getParentFile();
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}

					boolean created = file.createNewFile();
					if (created) {
						LOG.info("Creating {}", file.getAbsolutePath());
					}

					try (FileOutputStream out = new FileOutputStream(file);) {

						final byte[] buff = new byte[BUFFER_SIZE];
						int size;
						// Copies in chunks of up to 4 MiB until the resource stream is exhausted.
						while ((size = in.read(buff)) > 0) {
							out.write(buff, 0, size);
						}
					}
					// The extraction directory is put in front of the old path, so it is searched
					// first.
					final String newLibPath = file.getParent().concat(File.pathSeparator).concat(oldLibPath);

					System.setProperty("java.library.path", newLibPath);
					final Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");

					// reset the cached paths so the new library path is picked up
					fieldSysPath.setAccessible(true);
					fieldSysPath.set(null, null);
				}
			}
		}
	}
}
