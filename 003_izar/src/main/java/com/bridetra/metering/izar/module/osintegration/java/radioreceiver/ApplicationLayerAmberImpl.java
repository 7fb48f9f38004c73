package com.bridetra.metering.izar.module.osintegration.java.radioreceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.EnumModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class ApplicationLayerAmberImpl.
 * 
 */
public class ApplicationLayerAmberImpl implements IApplicationLayerBtr {
    /**
     * The Enum AmberStickMode.
     */
    enum AmberStickMode {

        /** The s receive mode. */
        S_RECEIVE_MODE((byte) 0x03),
        /** The t receive mode. */
        T_RECEIVE_MODE((byte) 0x08),
        /** The c t receive mode. */
        C_T_RECEIVE_MODE((byte) 0x09),
        /** The c receive mode. */
        C_RECEIVE_MODE((byte) 0x0e);

        /**
         * This is the byte placed in the set-mode command.
         */
        private final byte value;

        private AmberStickMode(final byte v) {
            value = v;
        }

        public byte getValue() {
            return value;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(ApplicationLayerAmberImpl.class);

    /**
     * Gets the check sum APL.
     * 
     * @param data the data
     * @param start the start
     * @param len the len
     * @return the check sum APL
     */
    private static byte getCheckSumAPL(final byte[] data, final int start, final int len) {
        // XOR of the bytes starting at start. Null or empty data, or len <= 0, give 0.
        byte ret = 0;

        if ((data != null) && (data.length > 0) && (len > 0)) {
            ret = data[start];
            // Only the len bytes from start are XORed, so bytes after them, such as the checksum
            // slot, do not count.
            for (int i = 1; i < len; i++) {
                ret = (byte) (ret ^ data[i + start]);
            }
        }
        return ret;
    }

    /**
     * Checks if is output to console.
     * 
     * @return true, if is output to console
     */
    public static boolean isOutputToConsole() {
        return outputToConsole;
    }

    /**
     * Sets the output to console.
     * 
     * @param outputToConsole the new output to console
     */
    public static void setOutputToConsole(final boolean outputToConsole) {
        // This is static, so it switches the hex logging in getTelegrams for every instance.
        ApplicationLayerAmberImpl.outputToConsole = outputToConsole;
    }

    /** The output to console. */
    private static boolean outputToConsole;

    /** List of listeners. */
    private final List<IApplicationLayerStatusListener> listeners = new ArrayList<IApplicationLayerStatusListener>();

    /** The communication settings. */
    private ConfigurationCommunicationSettings configurationCommunicationSettings;

    /** The reserve time stamp. */
    private long reserveTimeStamp;

    /** The bufferedData. */
    private byte[] bufferedData;

    /** The serial number. */
    private Integer serialNumber = -1;

    /**
     * Null until a firmware response passes through getData.
     */
    private String firmware;

    /** The writer reader. */
    private IPhysicalWriterReader serialWriterReader;

    /** Constructor. */
    public ApplicationLayerAmberImpl() {
    }

    /**
     * Add an listener.
     * 
     * @param listener the listener
     */
    @Override
    public void addListener(final IApplicationLayerStatusListener listener) {
        listeners.add(listener);

    }

    /**
     * Device telegram ready.
     * 
     * @param data the data
     * @return the int
     */
    protected final int deviceTelegramReady(final byte[] data) {
        // Looks for a device response: 0xff, a command byte, a length, the payload, then an XOR
        // byte. Scanning starts at index 0. On a match it
        // stores the serial number or firmware and returns the index of 0xff, else -1.
        if ((data == null) || (data.length < 2)) {
            return -1;
        }

        int ret = -1;

        for (int pos = 0; pos < data.length; pos++) {
            if (((pos + 3) < data.length) && (data[pos] == (byte) 0xff)) {
                // b is sign-extended, and so is (byte) 0x8b in the comparison, so the two match.
                final int b = (int) data[pos + 1];
                final int l = data[pos + 2] & 0xff;

                if (((pos + 3 + l) < data.length)
                        && (data[pos + 3 + l] == getCheckSumAPL(data, pos, l + 3))) {
                    // Only a 4-byte 0x8b payload or a 3-byte 0x8c payload is taken. Other
                    // responses are passed over and the scan goes on.
                    if ((b == (byte) 0x8b) && (l == 4)) {
                        final HexString dd = new HexString(data, pos + 3, 4);

                        serialNumber = dd.getTypeC().intValue();
                        ret = pos;
                        break;
                    } else if ((b == (byte) 0x8c) && (l == 3)) {
                        // The parts print as signed bytes, so values above 127 come out negative.
                        firmware = data[pos + 3] + "." + data[pos + 4] + "." + data[pos + 5];
                        ret = pos;
                        break;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Converts byte array the telegram.
     * 
     * @param data the data
     * @return RawMessage with a byte array
     */
    protected RawMessage fillRawMessage(final byte[] data) {
        // A zero length byte is rejected. The whole array, length byte included, becomes the
        // message. It is stamped with the reserve time rather than a per-telegram time, and no
        // quality indicator is set.
        if (data[0] == 0) {
            return null;
        }

        // Create RawMessage
        final RawMessage rawTel = new RawMessage(data, reserveTimeStamp);

        rawTel.setModuleType(EnumModuleType.R3);

        return rawTel;
    }

    /**
     * Fill the telegram from InputStream.
     * 
     * @param input the input
     * @return the raw message
     */
    protected RawMessage fillRawMessage(final InputStream input) {
        RawMessage rawTel = null;

        try {
            // Blocks for one byte, then takes whatever else is available and parses it with a
            // limit of one telegram. Unparsed bytes stay in bufferedData and grow over the rounds.
            // At end of stream it ends with null if nothing was found.
            while (true) {
                final int c = input.read();

                if (c == -1) {
                    break;
                } else {
                    final int a = input.available();
                    final byte[] t = new byte[a + 1];

                    t[0] = (byte) c;
                    input.read(t, 1, a);

                    final List<RawMessage> list = getData(t, 1);

                    if (list.size() > 0) {
                        rawTel = list.get(0);
                        rawTel.setModuleType(EnumModuleType.R3);
                        break;
                    }
                }
            }
        } catch (final IOException e1) {
            LOG.error(e1.getMessage(), e1);
        }

        return rawTel;
    }

    /**
     * Gets the data.
     * 
     * @param data the data
     * @return the data
     */
    protected final List<RawMessage> getData(final byte[] data) {
        // No limit on the number of messages.
        return getData(data, -1);
    }

    /**
     * Gets the data.
     * 
     * @param data the data
     * @param number the maximum number of messages, or a value below 1 for no limit
     * @return the data
     */
    protected final List<RawMessage> getData(final byte[] data, final int number) {
        final List<RawMessage> rawMessages = new ArrayList<RawMessage>();
        byte[] frames;

        // The data is copied, so the caller's array is never kept or changed.
        frames = Arrays.copyOf(data, data.length);
        if (bufferedData != null) {
            final byte[] tmp = new byte[bufferedData.length + data.length];
            System.arraycopy(bufferedData, 0, tmp, 0, bufferedData.length);
            System.arraycopy(frames, 0, tmp, bufferedData.length, frames.length);
            frames = tmp;
        }

        // From here bufferedData always holds the bytes not yet consumed, so every exit from the
        // loop leaves the remainder for the next call.
        bufferedData = frames;

        while ((frames != null) && (frames.length > 2)) {
            // Called only to capture a serial number or firmware, because the index it returns is
            // overwritten on the next line.
            int pos = deviceTelegramReady(frames);

            pos = telegramReady(frames);
            if (pos <= -1) {
                // No complete telegram was found. Bytes before a possible start are dropped and
                // the rest is kept; a result of 0 or -1 drops nothing.
                final int endOfUnusedData = unusedData(frames);

                if (endOfUnusedData > 0) {
                    frames = Arrays.copyOfRange(frames, endOfUnusedData, frames.length);
                }
                bufferedData = frames;
                break;
            }

            // The frame is the unsigned length byte plus that many bytes, so a length of 0x0a
            // gives 11 bytes from pos. Bytes before pos are discarded.
            final int length = frames[pos] & 0xff;
            final byte[] frame = Arrays.copyOfRange(frames, pos, pos + length + 1);
            final RawMessage message = fillRawMessage(frame);
            if (message != null) {
                rawMessages.add(message);
            }

            frames = Arrays.copyOfRange(frames, pos + length + 1, frames.length);
            bufferedData = frames;
            // Once the limit is reached, further telegrams stay buffered for the next call.
            if ((number > 0) && (rawMessages.size() >= number)) {
                break;
            }
        }

        return rawMessages;
    }

    /** Returns the firmware. */
    public String getFirmware() {
        return firmware;
    }

    public byte[] getFirmwareVersionCommand() {
        // The last byte is the XOR checksum of the bytes before it. Here ff ^ 0c gives
        // 0xf3.
        final byte[] data = new byte[] { (byte) 0xff, (byte) 0x0c, (byte) 0x00, (byte) 0x00 };

        data[3] = getCheckSumAPL(data, 0, 3);
        return data;
    }

    /** Returns the params of the communication. */
    @Override
    public ConfigurationCommunicationSettings getParams() {
        return configurationCommunicationSettings;
    }

    public byte[] getResetCommand() {
        // The checksum is ff ^ 05, which gives 0xfa.
        final byte[] data = new byte[] { (byte) 0xff, (byte) 0x05, (byte) 0x00, (byte) 0x00 };

        data[3] = getCheckSumAPL(data, 0, 3);
        return data;
    }

    /** Returns the serial number. */
    public Integer getSerialNumber() {
        // Stays -1 until a serial-number response passes through getData.
        return serialNumber;
    }

    public byte[] getSetModeCommand(final AmberStickMode mode) {
        // The mode byte is at index 5. The XOR checksum goes in the last byte, computed while that
        // byte is still 0.
        final byte[] cmd = new byte[] { (byte) 0xff, (byte) 0x09, (byte) 0x03, (byte) 0x46,
                (byte) 0x01, mode.getValue(), 0 };

        cmd[cmd.length - 1] = getCheckSumAPL(cmd, 0, cmd.length - 1);
        return cmd;
    }

    /**
     * Gets a single telegram.
     * 
     * @return a single telegram
     */
    @Override
    public RawMessage getSingleTelegram() {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    /**
     * Gets the communication status.
     * 
     * @return the status
     */
    @Override
    public EnumConnectionServiceStatus getStatus() {
        // A writer-reader must be set through setWriterReader or setPhysicalWriterReader first.
        // Every method that uses serialWriterReader needs it.
        return serialWriterReader.getStatus();
    }

    /**
     * Gets the telegrams.
     * 
     * @return List of telegram
     */
    @Override
    public List<RawMessage> getTelegrams() throws IOException {
        final byte[] frames = serialWriterReader.read();

        // Logged only when the static switch is on and something was read.
        if (outputToConsole && (frames.length > 0)) {
            LOG.info(HexString.getHumanReadableString(frames));
        }
        return getData(frames);
    }

    /**
     * Inits the connection.
     */
    public void init() {
        /* Do nothing. */
    }

    /**
     * Read a telegram.
     * 
     * @return a telegram.
     */
    @Override
    public Object read() throws IOException {
        return serialWriterReader.read();
    }

    /**
     * Release a connection.
     */
    @Override
    public void release() {
        serialWriterReader.close();
    }

    /**
     * Removes the listener.
     * 
     * @param listener the listener
     * @return true, if successful
     */
    @Override
    public boolean removeListener(final IApplicationLayerStatusListener listener) {
        return listeners.remove(listener);
    }

    /** Reserves the communication module. */
    @Override
    public void reserve(final ConfigurationCommunicationSettings communicationSettings) throws IOException {

        configurationCommunicationSettings = communicationSettings;
        serialWriterReader.setCommunicationSettings(communicationSettings);
        serialWriterReader.open();
        // The time is taken after open, and every message parsed later carries it.
        setReserveTimeStamp(System.currentTimeMillis());
    }

    /**
     * Set params for the communication.
     * 
     * @param communicationSettings the communication settings
     */
    @Override
    public void setParams(final ConfigurationCommunicationSettings communicationSettings) {
        configurationCommunicationSettings = communicationSettings;
        serialWriterReader.setCommunicationSettings(communicationSettings);
    }

    /**
     * Sets the reserve time stamp.
     * 
     * @param reserveTimeStamp the new reserve time stamp
     */
    public void setReserveTimeStamp(final long reserveTimeStamp) {
        this.reserveTimeStamp = reserveTimeStamp;
    }

    /**
     * Interface for the communication.
     * 
     * @param readerWriter the reader writer
     */
    public void setWriterReader(final IPhysicalWriterReader readerWriter) {
        this.serialWriterReader = readerWriter;
    }

    /**
     * Closes the connection.
     */
    @Override
    public void shutDown() {
        serialWriterReader.close();
    }

    /**
     * Returns, if a telegram is ready.
     * 
     * @param data the data
     * @return index of the length byte of the first complete telegram, or -1
     */
    protected final int telegramReady(final byte[] data) {
        // A telegram is a length byte L, then 'D' or 'F', then the rest, L + 1 bytes in all. Only
        // the first 'D' or 'F' at index 1 or later is tried. If that telegram is incomplete, -1 is
        // returned without looking further. For example, 05 'D' plus four bytes (6 bytes) returns
        // 0.
        if ((data == null) || (data.length < 2)) {
            return -1;
        }

        for (int pos = 1; pos < data.length; pos++) {
            if ((data[pos] == 'D') || (data[pos] == 'F')) {
                final int l = data[pos - 1] & 0xff;

                if ((pos + l - 1) >= data.length) {
                    return -1;
                } else {
                    return pos - 1;
                }
            }
        }

        return -1;
    }

    /**
     * Returns where the unused data in front of a telegram ends.
     * 
     * @param data the data
     * @return index of the first byte to keep, or -1
     */
    protected final int unusedData(final byte[] data) {
        // Returns the start of the first 'D' or 'F' telegram that runs past the end, so it is kept
        // until it is complete. With no such start, only the last two bytes are kept.
        if ((data == null) || (data.length < 2)) {
            return -1;
        }

        for (int pos = 1; pos < data.length; pos++) {
            if ((data[pos] == 'D') || (data[pos] == 'F')) {
                final int l = data[pos - 1] & 0xff;

                if ((pos + l) >= data.length) {
                    return pos - 1;
                }
            }
        }

        return data.length - 2;
    }

    /**
     * Write message to interface.
     * 
     * @param data the data
     * @throws IOException Signals that an I/O exception has occurred.
     */
    @Override
    public void write(final byte[] data) throws IOException {
        serialWriterReader.write(new HexString(data));
    }

    @Override
    public void stopOpenBtr() {
        serialWriterReader.stopOpen();
        
    }

    @Override
    public void setPhysicalWriterReader(IPhysicalWriterReader physicalWriterReader) {
        this.serialWriterReader = physicalWriterReader;
        
    }
}
