package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.HyGroupIrdaTelegram;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;
import com.evnevan.device.module.util.internal.TelegramChecker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes data-logger answers and collects the entries in logs. State lives in the shared INSTANCE
 * and persists between calls: logs is never cleared here, and absoluteIndex and
 * previousAbsoluteIndex carry over from one block to the next.
 */
public class ReadLogUtil {

	public static final ReadLogUtil INSTANCE = new ReadLogUtil();

	private static final Logger LOG = LoggerFactory.getLogger(ReadLogUtil.class);

	private int loggingPeriod;
	private int numberOfBlocks;
	private int incrementations;
	private DateTimePoint loggingDate;
	private Long absoluteIndex = 0L;
	private Long previousAbsoluteIndex = 0L;

	private final ArrayList<DatedLog> logs = new ArrayList<DatedLog>();
	private static final HexString HEADER_CODE = new HexString(new int[] { 0x10, -80 });
	private static final int HEADER_DATA_INDEX = 2;
	private static final int LOGBLOCK = 8;
	private static final HexString COMPRESSION_CODE = new HexString(new int[] { 0x80 });
	private static final HexString NOT_ZERO_COMPRESSION_CODE = new HexString(new int[] { 0x01 });

	/**
	 * <b>Header of data logging</b><br>
	 * Method to receive header of data logging
	 *
	 * @param dataReceived
	 * @return {@link Pair}
	 * @throws DeviceException
	 */
	public Pair<Integer, Integer> readLogHeader(final ReceiveData dataReceived) throws DeviceException {
		HexString temp = new HexString(dataReceived.getData());
		// The answer must begin with HEADER_CODE. After it come the period (1 byte), the block
		// count (2 bytes, least significant first), the increment count (1 byte) and the start
		// date (4 bytes, type F).
		if (temp.getSlice(0, HEADER_DATA_INDEX).equals(HEADER_CODE)) {
			temp = temp.getSlice(HEADER_DATA_INDEX);
			loggingPeriod = HexString.readIntFromByteArray(temp.getSlice(0, 1).getByteArray());
			numberOfBlocks = HexString.readIntFromByteArray(HexString.getReverted(temp.getSlice(1, 3)).getByteArray());
			incrementations = HexString.readIntFromByteArray(temp.getSlice(3, 4).getByteArray());
			loggingDate = temp.getSlice(4, 8).getTypeF();
			// The decoded year is shifted by 100, the same correction that readSingleDataBlock
			// applies to every block date.
			loggingDate.getDate().setYear(loggingDate.getDate().getYear() + 100);
			// A zero period, or zero blocks together with zero increments, is reported as no log
			// memory rather than as a communication error.
			if (loggingPeriod == 0 || (incrementations == 0 && numberOfBlocks == 0)) {
				throw new DeviceException(EnumDeviceErrorMessage.NO_LOG_MEMORY_AVAILABLE);
			}
		} else {
			throw new DeviceException(EnumDeviceErrorMessage.COMMUNICATION_DATA_ERROR,
					"Datalogger header could not be read");
		}
		return new Pair<Integer, Integer>(numberOfBlocks, incrementations);
	}

	/**
	 * <b>Reads Single Data Block</b><br>
	 * <br>
	 *
	 * @param dataReceived
	 */
	public void readSingleDataBlock(ReceiveData dataReceived) {
		HexString temp = new HexString(dataReceived.getData());
		// The first four bytes are the block's date in type F form. Bytes 4 to 7 hold the starting
		// index, least significant byte first.
		DateTimePoint date = temp.getSlice(0, 4).getTypeF();
		date.getDate().setYear(date.getDate().getYear() + 100);
		int index = HexString.readIntFromByteArray(HexString.getReverted(temp.getSlice(4, 8)).getByteArray());
		fillLogs(temp.getSlice(LOGBLOCK), date, index);
	}

	/**
	 * <b>Fill The log list</b><br>
	 * <br>
	 *
	 * @param logBlock
	 * @param date
	 * @param index
	 */
	private void fillLogs(final HexString logBlock, DateTimePoint date, final long index) {
		// Decodes the block as byte pairs and steps the timestamp by loggingPeriod minutes per
		// entry. A pair whose second byte is COMPRESSION_CODE is a run. Any other pair is one type
		// B usage that is added to the index.
		DatedLog newLog;
		// The block's own start index replaces whatever value was left from earlier blocks.
		absoluteIndex = index;
		// The calendar starts at the block date, so the first pair is stamped one period later.
		// With a period of 15 and a start of 10:00, entries are stamped 10:15, 10:30, and so on.
		Calendar cal = date.toCalendar();
		// An odd byte count cannot be split into pairs. The whole block is dropped with only an
		// info log, and nothing is added.
		if ((logBlock.getByteCount() % 2) != 0) {
			LOG.info("Block is incorrect");
			return;
		}
		// The block's start date and index are its first entry; each pair below is one period
		// later and measured from the entry before it.
		logs.add(new DatedLog(date, absoluteIndex, 0));
		previousAbsoluteIndex = absoluteIndex;
		List<HexString> blocksBySecondByte = new ArrayList<HexString>();
		for (int i = 0; i < logBlock.getByteCount(); i++) {
			blocksBySecondByte.add(logBlock.getSlice(i, i + 1));
		}
		for (int i = 0; i < blocksBySecondByte.size(); i = i + 2) {
			HexString currentByte = blocksBySecondByte.get(i);
			HexString nextByte = blocksBySecondByte.get(i + 1);
			if (nextByte.equals(COMPRESSION_CODE)) {
				if (currentByte.equals(NOT_ZERO_COMPRESSION_CODE)) {
					int nValue = HexString.readIntFromByteArray(blocksBySecondByte.get(i + 3).getByteArray());
					HexString usage = blocksBySecondByte.get(i + 2);
					for (int j = 0; j < nValue; j++) {
						absoluteIndex += usage.getTypeB();
						cal.add(Calendar.MINUTE, loggingPeriod);
						date = new DateTimePoint(cal);
						logs.add(new DatedLog(date, absoluteIndex, absoluteIndex - previousAbsoluteIndex));
						previousAbsoluteIndex = absoluteIndex;
					}
					// The usage and the repetitions are part of this entry.
					i += 2;
				} else {
					// Any other first byte is a count of periods without consumption. Each of
					// those entries keeps the current index and records an increment of 0.
					int nValue = HexString.readIntFromByteArray(currentByte.getByteArray());
					for (int j = 0; j < nValue; j++) {
						cal.add(Calendar.MINUTE, loggingPeriod);
						date = new DateTimePoint(cal);
						logs.add(new DatedLog(date, absoluteIndex, 0));
					}
				}
			} else {
				int valueA = HexString.readIntFromByteArray(currentByte.getByteArray());
				int valueB = HexString.readIntFromByteArray(nextByte.getByteArray());
				// Two plain bytes form one type B usage value.
				HexString usage = new HexString(new int[] { valueA, valueB });
				absoluteIndex += usage.getTypeB();
				cal.add(Calendar.MINUTE, loggingPeriod);
				date = new DateTimePoint(cal);
				newLog = new DatedLog(date, absoluteIndex, absoluteIndex - previousAbsoluteIndex);
				logs.add(newLog);

			}
			// Updated once per pair, so the next pair's increment is measured from this index.
			previousAbsoluteIndex = absoluteIndex;
		}

	}

    /**
     * <b>Method to Read Data Logging Period</b> <br>
     * <br>
     *
     * @param data
     * @throws DeviceException
     */
    public void readDataloggingPeriod(final Object data) throws DeviceException {
        HyGroupIrdaTelegram newData = new HyGroupIrdaTelegram(TelegramChecker.checkTelegram(data).getData());

        HexString tem = new HexString(newData.getData());
        System.out.println(tem);
    }

	/**
	 * @return the loggingPeriod
	 */
	public int getLoggingPeriod() {
		return loggingPeriod;
	}

	/**
	 * @return the numberOfBlocks
	 */
	public int getNumberOfBlocks() {
		return numberOfBlocks;
	}

	/**
	 * @return the loggingDate
	 */
	public DateTimePoint getLoggingDate() {
		return loggingDate;
	}

	/**
	 * @return the absoluteIndex
	 */
	public Long getAbsoluteIndex() {
		return absoluteIndex;
	}

	/**
	 * @param absoluteIndex
	 *            the absoluteIndex to set
	 */
	public void setAbsoluteIndex(Long absoluteIndex) {
		this.absoluteIndex = absoluteIndex;
	}

	/**
	 * @return the previousAbsoluteIndex
	 */
	public Long getPreviousAbsoluteIndex() {
		return previousAbsoluteIndex;
	}

	/**
	 * @param previousAbsoluteIndex
	 *            the previousAbsoluteIndex to set
	 */
	public void setPreviousAbsoluteIndex(Long previousAbsoluteIndex) {
		this.previousAbsoluteIndex = previousAbsoluteIndex;
	}

	/**
	 * @return the logs
	 */
	public ArrayList<DatedLog> getLogs() {
		// Returns the list itself, so callers see entries added by later reads.
		return logs;
	}

}
