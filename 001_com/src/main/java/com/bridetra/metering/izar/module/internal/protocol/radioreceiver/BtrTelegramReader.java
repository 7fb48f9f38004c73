package com.bridetra.metering.izar.module.internal.protocol.radioreceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.EnumModuleType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.QualityIndicator;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads BTR telegrams from a communication channel.
 *
 * Frame layout: 0x11 | length | data(length) | checksum(2) | dqr(2) | ts(4) | end(2)
 */
public abstract class BtrTelegramReader {

    /**
     * Logger
     */
    private static final Logger logger = LoggerFactory.getLogger(BtrTelegramReader.class);
    /**
     * offset added to the telegram timestamps
     */
    private long timeOffset;

    /**
     * Reads all available telegrams.
     *
     * @param communication
     *            The reader of com.
     * @return the telegrams read
     */
    public final List<RawMessage> readTelegrams(ICommunicationWriterReader communication) {
        // Reading stops at the first null from readTelegram, so a read error or a truncated frame
        // also ends the list.
        List<RawMessage> result = new ArrayList<>();
        for (boolean done = true; done;) {
            RawMessage telegram = this.readTelegram(communication);
            if (telegram != null) {
                result.add(telegram);
            } else {
                done = false;
            }
        }
        return result;
    }

    /**
     * Parsing and build a telegram.
     *
     * @param communication
     *            The reader of com.
     * @return Get one telegram
     */
    public final RawMessage readTelegram(ICommunicationWriterReader communication) {
        RawMessage result = null;
        try {
            // search start byte
            int b;
            // Bytes before the 0x11 start byte are skipped. A negative value means the channel has
            // no more data.
            for (b = communication.readOne(); b != 0x11 && b >= 0; b = communication.readOne()) {
                logger.trace("Got an unexpected byte : {} ", b);
            }
            if (b != 0x11) {
                // no more bytes available
                return result;
            }
            // read the length
            int l = communication.readOne();
            if (l < 0) {
                logger.debug("No more bytes available");
                return result; // no more bytes available
            }
            // A length of zero right after the start byte means the queue is empty.
            if (l == 0x00) {
                logger.debug("Get 0x11 0x00... No telegram in the queue...");
                return result; // no more bytes available
            }
            logger.debug("We got a telegram ");
            // read the tlv
            byte[] tlvData = new byte[l];
            byte[] tlvCheckSum = new byte[2];
            byte[] tlvDqr = new byte[2];
            byte[] tlvTs = new byte[4];
            byte[] tlvEnd = new byte[2];

            int nb = communication.read(tlvData, 0, tlvData.length);
            if (nb != tlvData.length) {
                logger.warn("Get not enough bytes for raw telegram");
                return null;
            }

            nb = communication.read(tlvCheckSum, 0, 2);
            if (nb != 2) {
                logger.warn("Get not enough bytes for checksum");
                return null;
            }

            nb = communication.read(tlvDqr, 0, 2);
            if (nb != 2) {
                logger.warn("Get not enough bytes for dqr");
                return null;
            }

            nb = communication.read(tlvTs, 0, 4);
            if (nb != 4) {
                logger.warn("Get not enough bytes for ts");
                return null;
            }
            // The checksum and end bytes are only consumed here, so the next call starts right
            // after this frame.
            nb = communication.read(tlvEnd, 0, 2);
            if (nb != 2) {
                logger.warn("Get not enough bytes for checksum 2");
                return null;
            }
            // we got valid data
            // Ts are in 1/512 of second .
            HexString tsParser = new HexString(tlvTs);
            // The multiplication is done first in integer arithmetic, so the value keeps
            // millisecond precision. For example, 1536 ticks give 3000 ms and
            // 1000 ticks give 1953 ms.
            long ts = tsParser.getTypeC(true).longValue() * 1000 / 512;
            long timestamp = ts + getTimeOffset();

            result = new RawMessage(tlvData, timestamp);
            result.setModuleType(EnumModuleType.R3);
            // Only the first of the two DQR bytes is used.
            result.setReceptionQualityIndicator(new QualityIndicator(tlvDqr[0] & 0xFF, "DQR"));
            logger.debug("We got a telegram and we could parse it");
        } catch (Exception e) {
            logger.error("Could not read data from BTR");
            logger.debug(e.getMessage(), e);
        }
        return result;
    }

    /**
     * @return {@link #timeOffset}
     */
    private long getTimeOffset() {
        return this.timeOffset;
    }

    /**
     * @param timeOffset
     *            {@link #timeOffset}
     */
    public final void setTimeOffset(long timeOffset) {
        // The offset is added to the millisecond timestamp of every telegram read after this call.
        this.timeOffset = timeOffset;
    }

}
