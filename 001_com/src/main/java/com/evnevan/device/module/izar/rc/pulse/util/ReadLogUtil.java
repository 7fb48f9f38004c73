package com.evnevan.device.module.izar.rc.pulse.util;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.HyGroupIrdaTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Util class containing logic for reading log values.
 */

@SuppressWarnings("all")
public class ReadLogUtil {

    /**
     * Only ever written at debug level, when a data block has an odd byte count.
     */
    private static final Logger LOG = LoggerFactory.getLogger(com.evnevan.device.module.izar.rc.pulse.util.ReadLogUtil.class);

    /**
     * Every caller of INSTANCE shares the counters and the log list below, so calls must not
     * overlap.
     */
    public final static ReadLogUtil INSTANCE = new ReadLogUtil();

    private int loggingPeriod;
    private int numberOfBlocks;
    private int incrementations;
    private DateTimePoint loggingDate;

    /**
     * Running counter for fillLogs; it carries over from one data block to the next until reset()
     * is called.
     */
    private Long absoluteIndex = 0L;
    private Long previousAbsoluteIndex = 0L;

    /**
     * Collects entries from every data block read; reset() does not clear it.
     */
    private final ArrayList<DatedLog> logs = new ArrayList<DatedLog>();

    private static final HexString HEADER_CODE = new HexString(new int[]{0x10, -80});
    private static final int HEADER_DATA_INDEX = 2;
    private static final int LOGBLOCK = 8;

    private static final HexString COMPRESSION_CODE = new HexString(new int[]{0x80});
    private static final HexString NOT_ZERO_COMPRESSION_CODE = new HexString(new int[]{0x01});

    /**
     * Constructor for ReadLogUtil.
     */
    public ReadLogUtil() {
    }

    /**
     * Method to read log header.
     *
     * @param data {@link ReceiveData}.
     *
     * @return {@link Pair}.
     *
     * @throws DeviceException {@link DeviceException}
     */
    public Pair<Integer, Integer> readLogHeader(final ReceiveData data)
            throws DeviceException {

        // The header is the two-byte HEADER_CODE followed by the period, block count,
        // incrementations and a four-byte Type F date.
        final HexString hexString = new HexString(data.getData());
        // Header starts with the header code
        if (hexString.getSlice(0, HEADER_DATA_INDEX).equals(HEADER_CODE)) {
            // Then the rest of the header
            final HexString headerData = hexString.getSlice(HEADER_DATA_INDEX);

            // Matching the different values in the header
            loggingPeriod = HexString
                    .readIntFromByteArray(headerData.getSlice(0, 1).getByteArray());
            // The block count is stored in two bytes with the order reversed, e.g. bytes 34 12
            // give 0x1234 = 4660.
            numberOfBlocks = HexString
                    .readIntFromByteArray(HexString.getReverted(headerData.getSlice(1, 3)).getByteArray());

            incrementations = HexString
                    .readIntFromByteArray(headerData.getSlice(3, 4).getByteArray());

            loggingDate = headerData.getSlice(4, 8).getTypeF();
            final DatePoint date = loggingDate.getDate();
            final int year = loggingDate.getDate().getYear();
            // The year read from the Type F date is raised by 100 before the header is used.
            date.setYear(year + 100);
            // && binds tighter than ||: this fails when the period is 0, or when both the
            // incrementations and the block count are 0.
            if (loggingPeriod == 0 || incrementations == 0 && numberOfBlocks == 0) {
              throw new DeviceException(EnumDeviceErrorMessage.NO_LOG_MEMORY_AVAILABLE);
            }
            return new Pair<Integer, Integer>(numberOfBlocks, incrementations);
        } else {
          // Any data not starting with HEADER_CODE is treated as a communication error.
          throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR, "Datalogger header could not be read");
        }

    }

    /*
     * DataLogging data block
     * First 4 bytes are date.
     * Then it begins directly with the logging value :
     * -> absolute index 4 bytes
     * -> Incremental values: 2 bytes for
     * each
     */
    /**
     * Method to Read Single Data Block.
     *
     * @param data {@link ReceiveData}.
     */
    public void readSingleDataBlock(final ReceiveData data) {
        final HexString hexString = new HexString(data.getData());
        // The first four bytes hold the block's start date as Type F; the same year shift of 100
        // as in the header follows.
        final DateTimePoint st = hexString.getSlice(0, HEADER_DATA_INDEX * 2).getTypeF();
        final DatePoint date = st.getDate();
        final int year = st.getDate().getYear();
        date.setYear(year + 100);
        final HexString revertedHexString = HexString.getReverted(hexString.getSlice(4, 8));
        // Bytes 4 to 7 are the absolute index at the block start, stored with the byte order
        // reversed.
        final int absoluteIndexBeginning = HexString.readIntFromByteArray(revertedHexString.getByteArray());

        // Entries are taken from offset LOGBLOCK onward.
        final HexString block = hexString.getSlice(LOGBLOCK);
        fillLogs(block, st, absoluteIndexBeginning);
    }

    /**
     * Method to fill logs after reading from DatedLogger.
     *
     * @param block {@link HexString}.
     *
     * @param startDate {@link DateTimePoint}.
     *
     * @param absoluteIndexStart {@link Long}.
     */
    private void fillLogs(final HexString block, final DateTimePoint startDate, final long absoluteIndexStart) {
        // The first pair is added on top of this start value before it is stored.
        absoluteIndex = absoluteIndexStart;
        final Calendar calendar = startDate.toCalendar();
        // This amounts to an even byte count; for an odd count only a debug line is logged and no
        // entries are added.
        if (!((block.getByteCount() - 2) % 2 == 0)) {
            LOG.debug("Number of bytes in the block is incorrect.");
        } else {
            // The block's start date and index are its first entry; each pair below is one
            // period later and measured from the entry before it.
            logs.add(new DatedLog(startDate, absoluteIndex, 0));
            previousAbsoluteIndex = absoluteIndex;
            // Each entry consists of two bytes: a low byte followed by a high byte
            final List<HexString> bytes = new ArrayList<HexString>();
            for (int i = 0; i < block.getByteCount(); i++) {
                bytes.add(block.getSlice(i, i + 1));
            }
            for (int index = 0; index < bytes.size(); index += 2) {
                final HexString low = bytes.get(index);
                final HexString high = bytes.get(index + 1);

                // A high byte of 80 hex marks a compressed entry
                if (high.equals(COMPRESSION_CODE)) {
                    // Compression for non-zero increments: the low byte is 01 hex,
                    // the next byte is the increment to be repeated and the byte
                    // after that specifies the number of repetitions.
                    if (low.equals(NOT_ZERO_COMPRESSION_CODE)) {
                        final int repetitions = HexString.readIntFromByteArray(bytes.get(index + 3).getByteArray());
                        final long increment = bytes.get(index + 2).getTypeB();
                        for (int i = 0; i < repetitions; i++) {
                            absoluteIndex += increment;
                            // Each entry, including each repetition, moves the timestamp on by
                            // loggingPeriod minutes.
                            calendar.add(Calendar.MINUTE, loggingPeriod);
                            final DateTimePoint newDate = new DateTimePoint(calendar);
                            logs.add(new DatedLog(newDate, absoluteIndex,
                                    absoluteIndex - previousAbsoluteIndex));
                            previousAbsoluteIndex = absoluteIndex;

                        }
                        // The increment and the repetitions are part of this entry.
                        index += 2;
                        // Compression for zero increments:
                        // the low byte specifies the number of
                        // the repetitions
                    } else {
                        // Example: bytes 04 80 add four entries, one period apart, with an
                        // unchanged index and an increment of 0.
                        final int repetitions = HexString.readIntFromByteArray(low.getByteArray());
                        for (int i = 0; i < repetitions; i++) {
                            calendar.add(Calendar.MINUTE, loggingPeriod);
                            final DateTimePoint newDate = new DateTimePoint(calendar);
                            logs.add(new DatedLog(newDate, absoluteIndex, 0));
                        }
                    }
                    // Basic case : an increment on two bytes
                } else {
                    final int lowInt = HexString.readIntFromByteArray(low.getByteArray());
                    final int highInt = HexString.readIntFromByteArray(high.getByteArray());
                    final HexString hexString = new HexString(new int[]{lowInt, highInt});
                    final long increment = hexString.getTypeB();
                    // Example: starting from 1000, bytes 05 00 give 1005; a following 03 00 gives
                    // 1008 with increment 3.
                    absoluteIndex += increment;
                    calendar.add(Calendar.MINUTE, loggingPeriod);
                    final DateTimePoint newDate = new DateTimePoint(calendar);
                    logs.add(new DatedLog(newDate, absoluteIndex,
                            (absoluteIndex - previousAbsoluteIndex)));

                }
                // Set after every entry, so the next entry's increment is measured from here.
                previousAbsoluteIndex = absoluteIndex;
            }
        }

    }

    /**
     * Method to read logging period.
     *
     * @param telegram {@link Object}.
     *
     * @throws DeviceException {@link DeviceException}
     */
    public void readDataloggingPeriod(final Object telegram)
            throws DeviceException {
        final HyGroupIrdaTelegram hytelegram = new HyGroupIrdaTelegram(TelegramChecker.checkTelegram(telegram).getData());

        final byte[] datarange = hytelegram.getData();
        final HexString hexString = new HexString(datarange);
        System.out.println(hexString);
    }


    /**
     * Method to reset data for ReadLogUtil.
     */
    public void reset() {
        // Leaves the logs, numberOfBlocks and loggingDate as they are.
        absoluteIndex = 0L;
        previousAbsoluteIndex = 0L;
        incrementations = 0;
        loggingPeriod = 0;
    }

    public int getLoggingPeriod() {
        return loggingPeriod;
    }

    public int getNumberOfBlocks() {
        return numberOfBlocks;
    }

    public DateTimePoint getLoggingDate() {
        return loggingDate;
    }

    public Long getAbsoluteIndex() {
        return absoluteIndex;
    }

    public void setAbsoluteIndex(final Long absoluteIndex) {
        this.absoluteIndex = absoluteIndex;
    }

    public Long getPreviousAbsoluteIndex() {
        return previousAbsoluteIndex;
    }

    public void setPreviousAbsoluteIndex(final Long previousAbsoluteIndex) {
        this.previousAbsoluteIndex = previousAbsoluteIndex;
    }

    /**
     * Returns the internal list itself, so a caller's changes show up in later reads.
     */
    public ArrayList<DatedLog> getLogs() {
        return logs;
    }

}
