package com.bridetra.metering.izar.module.osintegration.java.utils;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.protocol.utils.ProtocolCommands;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ScanFunctions is a class to share common functions.
 *
 */
public class ScanFunctions {

    /** Logger. */
    private static final Logger LOG = LoggerFactory.getLogger(ScanFunctions.class);

    /**
     * Creates a single instance.
     */
    public static final ScanFunctions INSTANCE = new ScanFunctions();

    /**
     * private construction.
     */
    private ScanFunctions() {
    }

    /**
     * Get Firmware Version for BTR devices.
     *
     * @param macAdress
     *            - The mac adress which is used to check firmware version
     * @param bluetoothWriterReader
     *            - the bluetoothWriter/reader which is responsible for reading/writitng
     * @return String - Value of radio module version
     * @throws IOException
     *             - IOException is thrown when a problem on reading/writing occurs
     */
    public String getFirmwareVersionBtr(final String macAdress, final IPhysicalWriterReader bluetoothWriterReader) throws IOException {

        String res = null;
        ConfigurationCommunicationSettings communicationSettings = new ConfigurationCommunicationSettings();
        communicationSettings.setPhysicalAddress(macAdress);
        communicationSettings.setPhysicalLayer(EnumPhysicalLayer.BLUETOOTH);
        // The settings must be set before open(), which connects to this address over Bluetooth.
        bluetoothWriterReader.setCommunicationSettings(communicationSettings);

        try {
            bluetoothWriterReader.open();
            bluetoothWriterReader.write(ProtocolCommands.VERSION_REQUEST);

            // give the device time to answer
            try {
                // When interrupted, the flag is restored and the read still runs.
                Thread.sleep(150);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] bytes = bluetoothWriterReader.read();

            // 3 bytes starting information + content
            // bytes[1] is the length of content => check for minimum length and the length parameter
            if (bytes != null && bytes.length > 1 && bytes.length == bytes[1] + 1 + 2 + 1) {

                // bytes[2] holds the version as two nibbles: 0x23 gives "2.3". The byte is masked
                // to its unsigned value before shifting.
                int majorVersion = (bytes[2] & 0xFF) >> 4;
                int minorVersion = bytes[2] & 0x0F;

                // start at idx 3 till 3+bytes[1]-1 (length without CS)
                String radioModuleVersion = new String(Arrays.copyOfRange(bytes, 3, 3 + bytes[1] - 1), StandardCharsets.US_ASCII);

                res = majorVersion + "." + minorVersion + " " + radioModuleVersion;
            }
        } finally {
            // The connection is closed even when open, write or read throws.
            bluetoothWriterReader.close();
        }
        return res;
    }

    /**
     * Get Firmware Version for Opto devices.
     * @param macAdress
     *            - The mac adress which is used to check firmware version
     * @param bluetoothWriterReader
     *            - the bluetoothWriter/reader which is responsible for reading/writitng
     * @return String - Value of Optdevice version
     * @throws IOException
     *            - IOException is thrown when a problem on reading/writing occurs
     */
    public String getFirmwareVersionOpto(final String macAdress, final IPhysicalWriterReader bluetoothWriterReader) throws IOException {

        ConfigurationCommunicationSettings configurationCommunicationSettings = new ConfigurationCommunicationSettings();
        configurationCommunicationSettings.setPhysicalAddress(macAdress);
        bluetoothWriterReader.setCommunicationSettings(configurationCommunicationSettings);

        // A failed open() returns null without writing anything.
        if (bluetoothWriterReader.open()) {
            try {
            bluetoothWriterReader.write(ProtocolCommands.DATA_REQUEST);

            long startTime = System.currentTimeMillis();

            HexString tmpHexSum = new HexString(new byte[0]);
            HexString tmpHex = null;
            // Reads are collected until at least 70 bytes arrive. Anything beyond 70 is cut off
            // later.
            while (tmpHexSum.getByteCount() < 70) {
                byte[] tmpBytes = bluetoothWriterReader.read();
                tmpHex = new HexString(tmpBytes);
                tmpHexSum.append(tmpHex);

                // The 1000 ms limit is counted from before the first read and checked only after
                // each read returns, so a blocking read is not interrupted.
                if (System.currentTimeMillis() - startTime > 1000) {
                    LOG.info("{}: Time out occured!", getClass());
                    bluetoothWriterReader.close();
                    return null;
                }
                LOG.info("{}: Current tmpHex: {}", getClass(), tmpHexSum);
            }

            bluetoothWriterReader.close();
            String tmp = new String(tmpHexSum.getSlice(0, 70).getByteArray(), StandardCharsets.US_ASCII);
            // baiMM;#WPR0000011800000000#0146#0001#305
            String[] split = tmp.split("#");
            return split[1] + "," + split[3];
            } catch (IOException e) {
                bluetoothWriterReader.close();
                throw e;
            }

        } else {
            return null;
        }
    }
}
