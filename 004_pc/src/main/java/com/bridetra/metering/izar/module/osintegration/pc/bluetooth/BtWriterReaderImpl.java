package com.bridetra.metering.izar.module.osintegration.pc.bluetooth;

import com.bridetra.library.wcl.Bluetooth;
import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.osintegration.io.ThreadedBuffer;
import com.bridetra.metering.izar.module.osintegration.pc.AbstractPhysicalWriterReader;
import com.bridetra.metering.izar.module.osintegration.pc.utils.DllLoader;
import com.bridetra.metering.izar.module.osintegration.pc.utils.DllLoadingException;

import org.apache.commons.lang3.ArrayUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Semaphore;

/**
 * This class enables the low-level communication access to the physical
 * Bluetooth layer.
 *
 */
public final class BtWriterReaderImpl extends AbstractPhysicalWriterReader implements Runnable {

	/** Log factory */
	private static final Logger LOG = LoggerFactory.getLogger(BtWriterReaderImpl.class);

	static {
		// Statically load the native dll in any case
		// (required, for example, for the usage of the COM port search method)
		try {
			// A load failure is only logged, so the class still initializes.
			DllLoader.loadMobile(DllLoader.JWCL);
		} catch (final UnsatisfiedLinkError | DllLoadingException e) {
			LOG.error("Unable to load the native lib", e);
		}
	}

	/** Procedure synchronization */
	private final Semaphore semaphore = new Semaphore(0);

	/** Reading buffer */
	private final ThreadedBuffer bufferReader = new ThreadedBuffer();

	/** Writing buffer */
	private final BlockingQueue<HexString> bufferWriter = new ArrayBlockingQueue<>(512);

	/** The physical bluetooth port handle */
	private final Bluetooth blueToothHandle = new Bluetooth();

	/** Bluetooth handle pointer */
	private int btPointer;

	/** Bluetooth activity position */
	private volatile boolean isBtActive = false;

	/** The connection status */
	private int status;

	/**
	 * The native handle is not closed here. Clearing isBtActive ends the loop in run(), which then
	 * closes the handle on the worker thread. Status 1 maps to NOT_RESERVED.
	 */
	@Override
	public void close() {
		bufferReader.closeInputStream();
		status = 1;
		isBtActive = false; // stops the threaded execution
	}

	@Override
	public void emptyBuffer() {
		bufferWriter.clear();
		bufferReader.clear();
	}

	/**
	 * Values 0, 1 and 2 map to ERROR, NOT_RESERVED and RESERVED; any other value maps to UNKNOWN.
	 */
	@Override
	public EnumConnectionServiceStatus getStatus() {
		EnumConnectionServiceStatus rc = EnumConnectionServiceStatus.ERROR;
		switch (status) {
		case 0:
			rc = EnumConnectionServiceStatus.ERROR;
			break;
		case 1:
			rc = EnumConnectionServiceStatus.NOT_RESERVED;
			break;
		case 2:
			rc = EnumConnectionServiceStatus.RESERVED;
			break;
		default:
			rc = EnumConnectionServiceStatus.UNKNOWN;
		}
		return rc;
	}

	@Override
	public boolean open() {
		// When the connection is already active, no second thread is started and true is returned.
		if (!isBtActive) {
			final Thread btcommThread = new Thread(this);
			// Thread is now Daemon, to stop the thread after close of the main thread
			btcommThread.setDaemon(true);
			btcommThread.setName("BtCommunicationThread");
			btcommThread.start();

			// The semaphore starts with zero permits, so this blocks until doOpen() releases it in
			// its finally block.
			try {
				// Wait that thread is executed
				semaphore.acquire();
			} catch (final InterruptedException e) {
				LOG.error(e.getMessage());
				Thread.currentThread().interrupt();
			}
		}
		return isBtActive;
	}

	/**
	 * Executes the open thread
	 */
	private void doOpen() {
		// The finally release guarantees open() returns even if init, config or open throws.
		try {
			btPointer = blueToothHandle.init();
			LOG.trace("Get new pointer {}.", btPointer);
			// Without settings the handle is initialized but never opened, so isBtActive stays
			// false and run() closes the pointer at once.
			if (null != communicationSettings) {

				try {
					Thread.sleep(50);
				} catch (final InterruptedException e) {
					LOG.warn("Thread interrupted...");
					Thread.currentThread().interrupt();
					close();
				}

				blueToothHandle.config(btPointer, "root", communicationSettings.getPhysicalAddress());
				// Only a return value of 1 counts as a successful open.
				isBtActive = blueToothHandle.open(btPointer) == 1;

				// check if open failed / retrieve error message
				final String errorMessage = blueToothHandle.getConfigStr(btPointer, "lastError");
				// "0" means no error; any other message is only logged and does not change
				// isBtActive.
				if (!"0".equals(errorMessage)) {
					LOG.debug("Detected error during open of {} with message: {}",
							communicationSettings.getPhysicalAddress(), errorMessage);
				}

				status = blueToothHandle.getStatus(btPointer);
			}
		} finally {
			semaphore.release();
		}
	}

	@Override
	public byte[] read() throws IOException {
		return bufferReader.drain();
	}

	@Override
	public void shutDown() {
		blueToothHandle.clear(btPointer);
	}

	@Override
	public void stopOpen() {
		blueToothHandle.stopOpen(btPointer);
	}

	@Override
	public void write(final HexString hexString) {
		// offer() never blocks. Once the 512 queued commands are full, the command is dropped and
		// only a warning is logged.
		if (!bufferWriter.offer(hexString)) {
			LOG.warn("Cannot queue write command... queue full !");
		}
	}

	/**
	 * Provides the list of available BTR dongles
	 *
	 * @return the BTR dongles
	 */
	public static List<String> searchBTR() {
		final Bluetooth bluetooth = new Bluetooth();
		final int localPointer = bluetooth.init();
		try {
			return bluetooth.searchBTR(localPointer);
		} finally {
			bluetooth.clear(localPointer);
		}

	}

	/**
	 * Provides the list of available BTOH dongles
	 *
	 * @return the BTOH dongles
	 */
	public static List<String> searchBTOH() {
		final Bluetooth bluetooth = new Bluetooth();
		final int localPointer = bluetooth.init();
		try {
			return bluetooth.searchBTOH(localPointer);
		} finally {
			bluetooth.clear(localPointer);
		}

	}

	@Override
	public int readOne() {
		return bufferReader.readNext(50);
	}

	@Override
	public int read(final byte[] buffer, final int offset, final int lenght) {
		return bufferReader.readNext(buffer, offset, lenght, 50);
	}

	/**
	 * {@inheritDoc} Thread execution
	 */
	@Override
	public void run() {

		int readLength;
		byte[] rb, wb;
		doOpen();
		// Each pass checks lastError, sends at most one queued command, then polls once for
		// received data.
		while (isBtActive) {

			final String errorMessage = blueToothHandle.getConfigStr(btPointer, "lastError");
			if (!"0".equals(errorMessage)) {
				try {

					// Linux codes are checked only on Unix. Known codes throw and are logged here
					// without stopping the loop. Unknown codes reach the debug log.
					if (PrimaryModuleService.INSTANCE.getDefaultOSHelperSPI().isUnix()) {
						BluetoothErrorHandler.INSTANCE.checkLinuxErrors(errorMessage);
					}
					BluetoothErrorHandler.INSTANCE.checkBridetraMeteringErrors(errorMessage);
					LOG.debug("Detected error during read from {} with message: {}",
							communicationSettings == null ? null : communicationSettings.getPhysicalAddress(),
							errorMessage);
				} catch (final IOException e) {
					LOG.error(e.getMessage());
				}
			}

			final HexString wr = bufferWriter.poll();

			if (null != wr) {

				try {
					wb = wr.getByteArray();
					final int bytesWritten = blueToothHandle.write(btPointer, wb);

					// Zero bytes written counts as a failure. A known code throws into the catch
					// below, which closes the connection; an unknown code is only logged.
					if (bytesWritten == 0) {
						final String writeErrorMessage = blueToothHandle.getConfigStr(btPointer, "lastError");

						if (PrimaryModuleService.INSTANCE.getDefaultOSHelperSPI().isUnix()) {
							BluetoothErrorHandler.INSTANCE.checkLinuxErrors(writeErrorMessage);
						}
						BluetoothErrorHandler.INSTANCE.checkBridetraMeteringErrors(writeErrorMessage);
						LOG.debug("Detected error during write to {} with message: {}",
								communicationSettings == null ? null : communicationSettings.getPhysicalAddress(),
								writeErrorMessage);
					}
				} catch (final Exception e) {
					LOG.error("Write operation did not work for {}!",
							communicationSettings == null ? null : communicationSettings.getPhysicalAddress(), e);
					// The loop still performs this pass's read before it exits.
					close();
				}
			}
			rb = blueToothHandle.read(btPointer);

			// A null or empty read result is skipped.
			if (ArrayUtils.isNotEmpty(rb)) {
				readLength = rb.length;
				bufferReader.manageReceivedData(rb, 0, readLength);
				LOG.trace("Read bt_: {}", new HexString(rb));
			}
		}
		// The handle is closed only here, after the loop ends.
		blueToothHandle.close(btPointer);
		LOG.trace("Close for pointer {}.", btPointer);
	}
}
