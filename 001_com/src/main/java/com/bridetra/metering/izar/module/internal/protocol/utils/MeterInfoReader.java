package com.bridetra.metering.izar.module.internal.protocol.utils;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Utility class to read the version and identification information from a meter.
 */
public final class MeterInfoReader {

/**********************************************************************************************************************
 * Class members
 *********************************************************************************************************************/

    /**
     * Static instance of this {@link #MeterInfoReader() class}
     */
    public static final MeterInfoReader INSTANCE = new MeterInfoReader();

/**********************************************************************************************************************
 * Constructors
 *********************************************************************************************************************/
    /**
     * hidden constructor
     */
    private MeterInfoReader() {
        super();
    }

/**********************************************************************************************************************
 * Methods
 *********************************************************************************************************************/

    /**
     * Reads the version of the meter.
     *
     * @param settings used for communication handling
     * @param writerReader used for communication handling
     * @return the version of the device
     * @throws IOException if an error occurs while reading from the wire
     */
    public static String readVersion(final ConfigurationCommunicationSettings settings,
                                            final IPhysicalWriterReader writerReader) throws IOException {

		String versionStr = null;
		try {
			// Settings are applied before open() so the port opens with them.
			writerReader.setCommunicationSettings(settings);
			if (writerReader.open() ) {
				writerReader.write(ProtocolCommands.VERSION_REQUEST);
				try {
					// The meter gets one second to answer before the first byte is read.
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
                    // Restoring the interrupt flag makes every later Thread.sleep here throw at
                    // once, so the remaining waits are skipped.
                    Thread.currentThread().interrupt();
                }

				//read response, the first byte is skipped
				writerReader.readOne();
				// Length byte of the payload. If it is zero or below, nothing more is read and
				// null is returned.
				int nrOfBytes = writerReader.readOne();
				if (nrOfBytes > 0) {
					// The 2000 ms budget starts after the length byte and covers only the payload
					// loop below.
					long startTime = System.currentTimeMillis();

					// major version in the high nibble, minor version in the low nibble
					int dataRx = writerReader.readOne();
					// Example: 0x23 gives major 2 and minor 3.
					int major = dataRx >> 4;
					int minor = dataRx & 0x0f;
				
					HexString dataStr = new HexString(new byte[0]);
					// read() may append several bytes per call, so more than nrOfBytes bytes can
					// be collected. Only the slice below is used.
					while (dataStr.getByteCount() < nrOfBytes) {
						if ((System.currentTimeMillis() - startTime) > 2000) {
							throw new IOException("Time out");
						}
						
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
                            Thread.currentThread().interrupt();
                        }
						
						dataStr.append(writerReader.read());
					}
				
					// Example: major 2, minor 3 and text "A1" give "2.3 A1".
					String revStr = new String(dataStr.getSlice(0, nrOfBytes-1).getByteArray(), StandardCharsets.US_ASCII);
					versionStr = major + "." + minor + " " + revStr;
				}
			}
		} finally {
			// Runs on every path, including when open() returns false or the timeout is thrown.
			writerReader.close();
		}

		return versionStr;
	}

    /**
     * Reads the identification of the meter.
     *
     * @param settings used for communication handling
     * @param writerReader used for communication handling
     * @return the identification of the device
     * @throws IOException if an error occurs while reading from the wire
     */
	public static String readIdentification(final ConfigurationCommunicationSettings settings,
                                                   final IPhysicalWriterReader writerReader) throws IOException {

		String identification = null;
		try {
			writerReader.setCommunicationSettings(settings);
			if (writerReader.open() ) {
				writerReader.write(ProtocolCommands.DATA_REQUEST);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e1) {
                    Thread.currentThread().interrupt();
                }

				// The timer starts after the one-second wait. It is checked only after each read
				// and pause, so a read that blocks is not cut short.
				long startTime = System.currentTimeMillis();
				HexString hexString = new HexString(new byte[0]);
				// The response is expected to be at least 70 bytes. The loop ends only on reaching
				// that count or on the timeout.
				while (hexString.getByteCount() < 70) {
					hexString.append(writerReader.read());
					try {
						Thread.sleep(100);
					} catch (InterruptedException e1) {
                        Thread.currentThread().interrupt();
                    }
					if ((System.currentTimeMillis() - startTime) > 2000) {
						throw new IOException("Time out");
					}
				}
				// the response is separated by '#', fields 1 and 3 are used
				String data = new String(hexString.getByteArray(), StandardCharsets.US_ASCII);
				// At least four fields are needed. With fewer '#' separators the indexing below
				// throws ArrayIndexOutOfBoundsException.
				String[] newData = data.split("#");
				// Example: "x#123#y#456" gives "123,456".
				identification = newData[1] + "," + newData[3];
			}
		} finally {
			writerReader.close();
		}

		// Null only when open() returned false.
		return identification;
	}
}
