package com.bridetra.metering.izar.module.osintegration.java.radioreceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.EnumModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.QualityIndicator;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import org.apache.commons.lang3.ArrayUtils;

/**
 * The Class AbstractBtrManager.
 * 
 */
public abstract class AbstractBtrManager {
    
    private static final Logger LOG = LoggerFactory.getLogger(AbstractBtrManager.class);

    /** The buffered data. */
    private byte[] bufferedData;

    /** The reserve time stamp. */
    private long reserveTimeStamp;

    /**
     * Gets the data.
     * 
     * @param data the data
     * @return the data
     */
    public final List<RawMessage> getDataFive(final byte[] data) {
        final List<RawMessage> rawMessages = new ArrayList<RawMessage>();
        byte[] frames = data.clone();
        
        // Bytes held back from the previous call go in front, so a telegram split across two reads
        // can still be parsed.
        if (bufferedData != null) {
            byte[] tmp = new byte[bufferedData.length + frames.length];
            System.arraycopy(bufferedData, 0, tmp, 0, bufferedData.length);
            System.arraycopy(frames, 0, tmp, bufferedData.length, frames.length);
            frames = tmp;
        }

        // A tail of two bytes or fewer is kept for the next call.
        while ((frames != null) && (frames.length > 2)) {
            final int length = telegramReady(frames);

            // An unknown start byte or a zero length drops one byte, so parsing can find the next
            // telegram. An incomplete telegram ends parsing and is kept for the next call.
            if (length <= 0) {
                frames = Arrays.copyOfRange(frames, 1, frames.length);
                continue;
            }
            if (frames.length < length) {
                break;
            }
            // Fill one rawMessage
            final byte[] frame = Arrays.copyOfRange(frames, 0, length);
            // fillRawMessage returns null for a frame that fails its checks, and that null is
            // still added to the list.
            rawMessages.add(fillRawMessage(frame));

            // Parsing continues after the consumed telegram. The buffer is cleared because the
            // held-back bytes have now been used.
            frames = Arrays.copyOfRange(frames, length, frames.length);
            bufferedData = null;
        }
        bufferedData = ((frames != null) && (frames.length > 0)) ? frames : null;

        return rawMessages;
    }

    /**
     * Returns, if a telegram is ready.
     * 
     * @param data the data
     * @return total number of bytes of the telegram starting with 0x11, or 0
     */
    protected final int telegramReady(final byte[] data) {
        if (data == null || data.length < 2) {
            return 0;
        } else if (data[0] != (byte) 0x11) {
            return 0;
        } else {
            // The length byte is read unsigned, so L runs from 0 to 255.
            final int telegramLength = data[1] & 0xff;
            if (telegramLength == 0) {
                return 0;
            } else {
                // The total is 2 header bytes, L frame bytes, 2 frame checksum, 2 DQR, 4 time and
                // 2 whole checksum. For L = 20 that is 32 bytes.
                return 2 + telegramLength + 2 + 2 + 4 + 2;
            }
        }
    }

    /**
     * Returns the RawMessage .
     * 
     * @param input the input
     * @return the raw message, or null if no telegram could be read
     */
    protected RawMessage fillRawMessage(final InputStream input) {
        /* Check if we got content. */
        RawMessage rawTel = null;

        // Reads the layout sized by telegramReady field by field. Any exception is logged and null
        // is returned.
        try {
            final int cField = input.read();

            if (cField == 0x11) {
                /* Read now l. */
                final int lField = input.read();

                if (lField == 0) {
                    LOG.info("Get 0x11 0x00... No telegram in the queue...");
                } else {
                    LOG.info("We got a telegram (size {})", Integer.toString(lField));

                    /* Read telegram. */
                    final byte[] rawTelegram = new byte[lField];

                    /* Read checksum */
                    final byte[] checkSum1 = new byte[2];

                    /* Data quality */
                    final byte[] dqr = new byte[2];

                    /* Time stamp of the telegram. */
                    final byte[] ts = new byte[4];

                    /* CheckSUma */
                    final byte[] checkSum2 = new byte[2];

                    // A stream that ends early leaves the remaining bytes of each array at zero.
                    read(input, rawTelegram);
                    read(input, checkSum1);
                    read(input, dqr);
                    read(input, ts);
                    read(input, checkSum2);

                    /* Get Timestamp. */
                    final HexString timeStampHs = new HexString(ts);

                    /* Calculate time stamp at which the telegram was received. */
                    final long relatieTimestamp = timeStampHs.getTypeC(true).longValue() * 1000L / 512L;
                    // The tick count is scaled before it is divided by 512, so milliseconds are
                    // kept: 1536 gives 3000 and 1000 gives 1953. The result is an offset from the
                    // time taken at reserve.
                    final long absoluteTimestamp = relatieTimestamp + reserveTimeStamp;
                    /* Create RawMessage. */
                    rawTel = new RawMessage(rawTelegram, absoluteTimestamp);
                    rawTel.setModuleType(EnumModuleType.R3);
                    // Only the first DQR byte, read unsigned, becomes the quality value.
                    rawTel.setReceptionQualityIndicator(new QualityIndicator(dqr[0] & 0xff, "DQR"));
                }
            } else {
                LOG.info("Got an unexpected byte : {} ", Integer.toHexString(cField));
            }
        } catch (final Exception e) {
            LOG.error("Could not read data from BTR");
            LOG.debug(e.getMessage(), e);
        }
        return rawTel;
    }

    /**
     * Fill raw message from byte array
     * 
     * @param data the data
     * @return RawMessage
     */
    protected RawMessage fillRawMessage(final byte[] data) {
        // Expects exactly one frame of L + 12 bytes as sized by telegramReady. The trailer fields
        // are located from the end, so an array of another length shifts them or throws.
        if (data[0] != 0x11) {
            return null;
        }
        int wholeLength = data.length;
        int telegramLength = data[1] & 0xff;
        if (data[1] == 0) {
            return null;
        }

        // Telegram frame:
        // 0x11 L, L bytes radio frame, CS-FRAME (2 bytes), DQR (2 bytes), Time (4 bytes), CS-Whole (2 bytes)
        // check sum Whole
        byte[] checkSumWholeActual = new byte[] { data[wholeLength - 2], data[wholeLength - 1] };
        // The whole checksum covers the radio frame plus DQR and time, skipping the header and the
        // frame checksum. For L = 10 in a 22-byte frame these are bytes 2-11 and then 14-19.
        byte[] part1 = Arrays.copyOfRange(data, 2, 2 + telegramLength);
        byte[] part2 = Arrays.copyOfRange(data, 2 + telegramLength + 2, data.length - 2);
        byte[] combined = new byte[part1.length + part2.length];
        System.arraycopy(part1, 0, combined, 0, part1.length);
        System.arraycopy(part2, 0, combined, part1.length, part2.length);

        byte[] checkSumWholeCalc = Checksum.getTwoByteCheckSumLSBF(combined, 0, combined.length);
        if ((checkSumWholeActual[0] != checkSumWholeCalc[0]) || (checkSumWholeActual[1] != checkSumWholeCalc[1])) {
            return null;
        }
        // check sum frame
        byte[] rawFrame = Arrays.copyOfRange(data, 2, 2 + telegramLength);
        // The frame checksum follows the frame directly, at bytes 12 and 13 for L = 10.
        byte[] checkSumRadioFrameActual = new byte[] { data[telegramLength + 2], data[telegramLength + 2 + 1] };
        byte[] checkSumRadioFrameCalc = Checksum.getTwoByteCheckSumLSBF(rawFrame, 0, rawFrame.length);
        if ((checkSumRadioFrameActual[0] != checkSumRadioFrameCalc[0])
                || (checkSumRadioFrameActual[1] != checkSumRadioFrameCalc[1])) {
            return null;
        }
        // These are counted from the end. In a 22-byte frame DQR is bytes 14-15 and time is bytes
        // 16-19.
        byte[] dqr = new byte[] { data[data.length - 8], data[data.length - 7] };
        byte[] ts = Arrays.copyOfRange(data, data.length - 6, data.length - 2);

        /* Get Timestamp. */
        final HexString timeStampHs = new HexString(ts);

        /* Calculate time stamp at which the telegram was received. */
        final long relatieTimestamp = timeStampHs.getTypeC(true).longValue() * 1000L / 512L;
        final long absoluteTimestamp = relatieTimestamp + reserveTimeStamp;
        /* Create RawMessage. */
        final RawMessage rawTel = new RawMessage(rawFrame, absoluteTimestamp);
        rawTel.setModuleType(EnumModuleType.R3);
        rawTel.setReceptionQualityIndicator(new QualityIndicator(dqr[0] & 0xff, "DQR"));
        return rawTel;
    }

    /**
     * Gets the reserve time stamp.
     * 
     * @return the reserve time stamp
     */
    public long getReserveTimeStamp() {
        return reserveTimeStamp;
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
     * Read.
     * 
     * @param input the input
     * @param destination the destination
     * @return the int
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private static int read(final InputStream input, final byte[] destination)
            throws IOException {
        // Fills the destination unless the stream ends first. It returns the bytes actually read,
        // which is fewer than the length only at end of stream. A null destination counts as
        // length 0.
        final int length = ArrayUtils.getLength(destination);

        if (length < 0) {
            throw new IllegalArgumentException("Length must not be negative: " + length);
        }
        int remaining = length;

        while (remaining > 0) {
            final int location = length - remaining;
            final int count = input.read(destination, location, remaining);

            if (count < 0) {
                break;
            }
            remaining -= count;
        }
        return length - remaining;
    }
}
