/*
 * Drives an M-Bus center over the send and receive primitives inherited from MBusApplicationLayer.
 * Each outgoing frame takes a fresh value from fcb.inc(). Identification sends a select,
 * interprets the reply and fills an MBusCenterDevice; it also records the center's clock in
 * lastReception, which buildReceiveData reads later. Slave configuration moves between SlaveDevice
 * objects and a fixed-offset byte record: buildDeviceRecord writes it and parseDeviceRecord reads
 * it back. Device lists are read by polling select frames while replies flag a following frame,
 * and written one record per frame followed by a closing frame. The remaining parsers check marker
 * bytes at offsets 19 to 21 of a reply and then read fields at fixed or length-prefixed offsets.
 */
package com.bridetra.metering.izar.module.internal.protocol.mbus;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumPhysicalLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumConfigureAbleStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.Fcb;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.IApplicationLayerMBusCenter;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.MBusCenterDevice;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.SlaveDevice;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.TelegramGeneratorException;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.Manufacturer;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;
import com.bridetra.metering.izar.module.common.api.v1r0.monitor.ITaskController;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.MbusFrameBuilder;
import com.bridetra.metering.izar.module.internal.protocol.mbus.frame.KeyBlock;
import com.bridetra.metering.izar.module.internal.protocol.mbus.frame.KeyHolder;
import com.bridetra.metering.izar.module.internal.protocol.mbus.frame.TelegramFields;
import com.bridetra.metering.izar.module.internal.protocol.mbus.frame.TelegramHeader;
import com.bridetra.metering.izar.module.internal.protocol.mbus.frame.TimingConfig;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.PrimaryAddress;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementDate;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementSource;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

public class MBusCenterProtocol extends MBusApplicationLayer implements IApplicationLayerMBusCenter {
	private static final Logger logger = LoggerFactory.getLogger(MBusCenterProtocol.class);

	/**
	 * 0xef is 239 bytes, counted from the start offset passed to parseDeviceRecord; with the frame
	 * offset of 20 a record therefore needs at least 259 bytes.
	 */
	private static final int MIN_DEVICE_RECORD_LENGTH = 0xef;
	/**
	 * parseIdentity needs a frame longer than 37 bytes before it reads its fixed fields at offsets
	 * 19 to 33.
	 */
	private static final int MIN_FRAME_LENGTH = 0x25;

	/**
	 * Matches both LF and CRLF endings, so parseDeviceList splits text produced by
	 * formatDeviceList as well as text with Windows line endings.
	 */
	private static final String LINE_BREAK_PATTERN = "\\r?\\n";
	/**
	 * hasRawFrame accepts a reply only if the interpreted manufacturer string is one of these two;
	 * the set is read-only.
	 */
	private static final Set<String> SUPPORTED_MANUFACTURERS = Collections
			.unmodifiableSet(new HashSet<String>(Arrays.asList("HYD", "DME")));
	/**
	 * Compared with String.equals against the interpreted medium byte, so the interpreter's text
	 * must match exactly, including letter case.
	 */
	private static final String MEDIUM_CODE_CENTER = "0E";

	/**
	 * Stays null until hasRawFrame interprets a reply that carries a date-time value; while it is
	 * null, buildReceiveData returns 0.
	 */
	private ElapsedTimer lastReception = null;

	/**
	 * The interpreter is handed to the superclass and is read back through getInterpreter() or the
	 * inherited interpreter field.
	 */
	public MBusCenterProtocol(IInterpretMBusWired interpreter) {
		super(interpreter);
	}

	/**
	 * calculates the age of the last received message.
	 * 
	 * @return elapsed time since last reception or 0.
	 */
	private long buildReceiveData() {
		// Default result when no center reply with a date-time has been seen yet.
		long seconds = 0;

		if (lastReception != null) {
			seconds = lastReception.getElapsed();
		}
		return seconds;
	}

	/**
	 * Identifies a M-BUS Center and returns the addressing information.
	 * <p>
	 * A time frame is sent first, then the center is selected and its reply is interpreted.
	 * 
	 * @return an {@code MBusCenterDevice} instance containing all the identification data or null if the
	 * reply is not from a supported center.
	 * @throws IOException if an error occurs during communication.
	 */
	@Override
	public MBusCenterDevice identifyCenter() throws IOException {
		// The time frame is sent with retries but its reply is not interpreted; only the select
		// that follows produces the reply used for identification.
		sendWithRetries(fcb.inc(), MbusFrameBuilder.buildTimeFrame(0));

		// Selects the center by the address held in the inherited device field, then reads its
		// answer.
		RawMessage reply = sendAndReceive(fcb.inc(), MbusFrameBuilder.buildSelectByIdFrame(this.device));

		// All validation and field extraction happens in hasRawFrame, which is shared by every
		// identify variant.
		return hasRawFrame(reply);
	}

	/**
	 * Like {@link #identifyCenter}, but without sending the time frame first.
	 * 
	 * @return an {@code MBusCenterDevice} instance containing all the identification data or null if the
	 * reply is not from a supported center.
	 * @throws IOException if an error occurs during communication.
	 */
	@Override
	public MBusCenterDevice identifyCenterSimple() throws IOException {
		// Sends the select only, so lastReception and the other fields come from this single
		// reply.
		RawMessage reply = sendAndReceive(fcb.inc(), MbusFrameBuilder.buildSelectByIdFrame(this.device));

		return hasRawFrame(reply);
	}

	/**
	 * Throws an IOException when the reply is null or has an empty frame. Returns null when no
	 * interpreter is set or when the reply fails any center check. Otherwise it returns a device
	 * filled from the first measurement source. As a side effect it may replace lastReception.
	 */
	private MBusCenterDevice hasRawFrame(RawMessage reply) throws IOException {
		if (reply == null) {
			throw new IOException();
		}
		byte[] frame = reply.getRawFrame();
		if (frame == null || frame.length <= 0) {
			throw new IOException();
		}

		IInterpretMBusWired interpreter = getInterpreter();
		if (interpreter == null) {
			return null;
		}

		AbstractReadingData measValue = interpreter.interpretFull(reply);
		// The cast assumes the interpreter returns a wired M-Bus frame description for this reply.
		AbstractFrameDescMBusWired desc = (AbstractFrameDescMBusWired) measValue.getFrameDescription();

		/* check if the reply is from a supported center */
		boolean check = true;

		// All three checks must pass: manufacturer in the set, medium "0E", and version 0x90 to
		// 0x93. For example, a correct manufacturer and medium with version 0x94 still gives null.
		if (!SUPPORTED_MANUFACTURERS.contains(desc.getManufacturer())) {
			check = false;
		}
		if (!MEDIUM_CODE_CENTER.equals(desc.getMediumByte())) {
			check = false;
		}
		switch (desc.getVersion()) {
		case 0x90:
		case 0x91:
		case 0x92:
		case 0x93:
			break;
		default:
			check = false;
		}
		if (!check) {
			return null;
		}

		MBusCenterDevice centerDevice = new MBusCenterDevice();

		centerDevice.setDeviceId(desc.getMeterId());

		// This name-based memory flag is only a fallback; when the error flags below are present,
		// they overwrite it.
		if (desc.getMeterName() != null && desc.getMeterName().contains("IZARCENTERMEM")) {
			centerDevice.setMemory(true);
		}

		// Only the first measurement source is read; any others are ignored.
		if (!measValue.getMeasurementSources().isEmpty()) {

			Measurement meas = measValue
					.getMeasurementsCurrent((MeasurementSource) measValue.getMeasurementSources().get(0));
			MeasurementNumber errorFlags = (MeasurementNumber) meas
					.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.ERRORFLAGS).getUid());
			if (errorFlags != null) {
				// Bit 0x40 of the error flags decides memory. For example, flags 0x41 give true
				// and 0x01 give false, even if the name check above already set true.
				boolean memory = (errorFlags.getValue().intValue() & 0x40) != 0;
				centerDevice.setMemory(memory);
			}

			MeasurementNumber baudrateM = (MeasurementNumber) meas
					.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.BAUDRATE).getUid());
			if (baudrateM != null) {
				int baudrate;
				// The value is cut to one byte and masked to 0 to 255. For example, 0xbd maps to
				// 9600, and any code outside 0xb8 to 0xbf gives -1. This table is separate from
				// the slave baud codes used in buildDeviceRecord and parseDeviceRecord.
				byte tmpbyte = baudrateM.getValue().byteValue();
				switch (tmpbyte & 0xff) {
				case 0xb8:
					baudrate = 300;
					break;
				case 0xb9:
					baudrate = 600;
					break;
				case 0xba:
					baudrate = 1200;
					break;
				case 0xbb:
					baudrate = 2400;
					break;
				case 0xbc:
					baudrate = 4800;
					break;
				case 0xbd:
					baudrate = 9600;
					break;
				case 0xbe:
					baudrate = 19200;
					break;
				case 0xbf:
					baudrate = 38400;
					break;
				default:
					baudrate = -1;
				}
				centerDevice.setMBusBaudrate(baudrate);
			}

			MeasurementDate datetime = (MeasurementDate) meas
					.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.DATE_TIME).getUid());
			if (datetime != null) {
				// Pairs the local reception instant with the center's reported date-time;
				// buildReceiveData later asks this timer for its elapsed value.
				lastReception = new ElapsedTimer(reply.getReceptionInstant(), datetime.getValue());
			}

			MeasurementNumber maintenance = (MeasurementNumber) meas
					.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.ANY_VIF).getUid());
			if (maintenance != null) {
				// A maintenance value of 0 means active; any other number means inactive.
				centerDevice.setMaintenanceModeActive(maintenance.getValue().intValue() == 0);
			}

			MeasurementString firmware = (MeasurementString) meas
					.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.FIRMWARE_VERSION).getUid());
			if (firmware != null) {
				// The firmware string must be numeric, because Long.valueOf throws
				// NumberFormatException otherwise and it escapes this method. The number is stored
				// into a two-byte HexString, and the first two characters of its text become
				// "major.minor"; for example, text beginning "12" yields "1.2".
				HexString fw = new HexString("0000");
				fw.setTypeA(Long.valueOf(firmware.getValue()));
				centerDevice.setFirmware(fw.toString().substring(0, 1) + "." + fw.toString().substring(1, 2));
			}
		}
		return centerDevice;
	}

	/**
	 * Sends a login command to the center.
	 * 
	 * @param name is the numeric reader id
	 * @param password is the numeric password
	 * @throws IOException if an error occurs during communication.
	 */
	@Override
	public void login(String name, String password) throws IOException {
		try {
			// The sequence value is taken before the credentials are parsed, so a rejected login
			// still advances it.
			byte cmdCount = fcb.inc();
			int intRdr = Integer.parseInt(name);
			int intPwd = Integer.parseInt(password);

			// Little-endian four-byte encoding. For example, reader 1 becomes 01 00 00 00, and a
			// negative number is sent as its two's-complement bytes.
			byte[] rdr = new byte[] { (byte) (intRdr & 0xff), (byte) ((intRdr >> 8) & 0xff),
					(byte) ((intRdr >> 16) & 0xff), (byte) ((intRdr >> 24) & 0xff) };

			byte[] pwd = new byte[] { (byte) (intPwd & 0xff), (byte) ((intPwd >> 8) & 0xff),
					(byte) ((intPwd >> 16) & 0xff), (byte) ((intPwd >> 24) & 0xff) };

			// Payload layout is a fixed three-byte prefix, four reader bytes, a second three-byte
			// prefix, then four password bytes: 14 bytes in all.
			HexString cmd = new HexString("04FD12");
			cmd.append(new HexString(rdr));
			cmd.append(new HexString("04FD16"));
			cmd.append(new HexString(pwd));

			// Uses the same address 0xfd and control 0x51 as setMaintenanceMode and setMbusEcho.
			byte[] frame = MbusFrameBuilder.buildHexFrame((byte) 0xfd, (byte) 0x51, new HexString(cmd));
			sendWithRetries(cmdCount, frame);
		} catch (@SuppressWarnings("unused") NumberFormatException ex) {
			logger.error("Login name and password must be numeric");
			throw new IOException("Login name and password must be numeric");
		}
	}

	/**
	 * Retrieves the configured devices.
	 * 
	 * @return the device list.
	 * @throws IOException if an error occurs during communication.
	 */
	@Override
	public List<SlaveDevice> readDeviceList() throws IOException {
		List<SlaveDevice> deviceList = new ArrayList<>();

		/* request the device list */
		byte cmdCount = fcb.inc();
		// The list request carries the single byte 0x60; it is sent with retries and its answer is
		// not read here.
		HexString mfgSpecific = new HexString("60");
		byte[] data = MbusFrameBuilder.buildDataFrame(null, mfgSpecific, null);
		sendWithRetries(cmdCount, data);

		List<RawMessage> records = new ArrayList<>();
		boolean nextFlag;

		// Polls with select frames to 0xfd and keeps each reply in order. The loop ends at the
		// first reply without the following-frame flag, at a null reply, or when no interpreter is
		// set.
		do {
			byte cmdCount2 = fcb.inc();
			RawMessage reply = sendAndReceive(cmdCount2, MbusFrameBuilder.buildSelectFrame((byte) 0xfd));
			if (reply != null && interpreter != null) {
				AbstractReadingData measVal = interpreter.interpretFull(reply);
				AbstractFrameDescMBusWired desc = (AbstractFrameDescMBusWired) measVal.getFrameDescription();
				nextFlag = desc.isHasFollowingFrame();
			} else {
				nextFlag = false;
			}
			records.add(reply);
		} while (nextFlag);

		for (RawMessage record : records) {
			HexString hsRecord = new HexString(record.getRawFrame());

			SlaveDevice device = null;
			// Frames of 177 bytes or fewer are skipped. Because parseDeviceRecord with offset 20
			// needs 259 bytes, frames of 178 to 258 bytes are also dropped, via its null result.
			if (hsRecord.getByteCount() > 177) {
				device = parseDeviceRecord(hsRecord, 20);
				// Each parsed slave is tagged with the center address it was read from.
				if (device != null && this.device != null) {
					device.setCenterDeviceId(this.device);
				}
			}

			if (device != null) {
				deviceList.add(device);
			}
		}

		return deviceList;
	}

	/**
	 * Sends a slave device configuration prepared with {@link #buildDeviceRecord(SlaveDevice)}.
	 * 
	 * @param list of slave devices to be updated.
	 * @param progress is a monitor to observe the process.
	 * @throws IOException if an error occurs during communication.
	 */
	@Override
	public void writeDeviceList(List<SlaveDevice> list, ITaskController progress) throws IOException {
		try {
			// 90 % of the progress range is spread over the devices; for example, 3 devices
			// advance 0.3 each, and setDone covers the rest. With an empty list the division gives
			// infinity, but the loop never uses it and only the closing frame is sent.
			double condensed = 0.9D / list.size();

			for (int i = 0; i < list.size(); i++) {
				SlaveDevice sd = list.get(i);
				// The list position becomes the record's position field, so the order of the list
				// defines the order stored in the center.
				sd.setIndex(i);

				// Each device frame is 0x1F, then 00 0E, then the record from buildDeviceRecord;
				// buildDeviceTelegram builds the same bytes.
				HexString message = new HexString(new byte[] {});
				message.append(new HexString(new int[] { 0x1F }));
				message.append(new HexString(new int[] { 0x00, 0x0E }));
				message.append(buildDeviceRecord(sd));
				byte[] frame = MbusFrameBuilder.buildRawHexFrame(message);
				sendWithRetries(fcb.inc(), frame);

				progress.setProgress((i + 1) * condensed);
				// Interruption is checked only after a device has been sent; returning here skips
				// the closing frame, though the finally block still marks the task done.
				if (progress.isInterrupted()) {
					return;
				}
			}

			// The closing frame is sent only after every device frame; its bytes equal those built
			// by readMessage.
			HexString message = new HexString(new int[] { 0x0F });
			message.append(new HexString(new int[] { 0x00, 0x0E }));
			message.append(new HexString("FF AA 55 00"));
			byte[] frame = MbusFrameBuilder.buildRawHexFrame(message);
			sendWithRetries(fcb.inc(), frame);
		} finally {
			// Runs on normal completion, on interruption and on exceptions alike.
			progress.setDone();
		}
	}

	/**
	 * Builds the same closing frame that writeDeviceList sends after the last device record.
	 */
	private static byte[] readMessage() {
		HexString message = new HexString(new int[] { 0x0F });
		message.append(new HexString(new int[] { 0x00, 0x0E }));
		message.append(new HexString("FF AA 55 00"));
		return MbusFrameBuilder.buildRawHexFrame(message);
	}

	/**
	 * A secondary address wins (2) over a primary one (1). Customer address plus customer number
	 * (8) are used only when neither address is set and both customer fields are present;
	 * otherwise the result is 0. The value is written twice into each record.
	 */
	private static byte addressType(SlaveDevice device) {
		byte result = 0;
		if (device.getSecondaryAddress() != null) {
			result = 2;
		} else if (device.getPrimaryAddress() != null) {
			result = 1;
		} else {
			if (device.getCustomerAddress() != null && device.getCustomerNumber() != null) {
				result = 8;
			} else {
				result = 0;
			}
		}
		return result;
	}

	/**
	 * Both branches write 13 bytes at record offsets 4 to 16. Type 8 writes the customer address
	 * and number, each left-padded with zeros to 12 hex digits (6 bytes), then FF. Any other type
	 * writes 8 secondary-address bytes, 4 fabrication-number bytes and 1 primary byte, each
	 * replaced by FF filler when absent.
	 */
	private static void appendAddress(byte addressType, HexString message, SlaveDevice device) {
		/* customer and device number */
		if (addressType == 8) {
			String customerAddress = StringUtils.leftPad(device.getCustomerAddress(), 12, "0");
			String customerNumber = StringUtils.leftPad(device.getCustomerNumber(), 12, "0");
			message.append(new HexString(customerAddress));
			message.append(new HexString(customerNumber));
			message.append(new HexString("FF"));
		} else {
			/* secondary address */
			Identifiable addr = device.getSecondaryAddress();

			if (addr instanceof MbusAddress) {
				MbusAddress mb = (MbusAddress) addr;
				// Field order is serial number least significant byte first, manufacturer code,
				// then type and version bytes; this places the manufacturer at offsets 8 to 9,
				// where parseDeviceRecord reads it.
				message.append(mb.getSecondaryAddress().getSerialNumberLsbFirst());
				message.append(mb.getSecondaryAddress().getManufacturer().getManufacturerCode());
				message.append(new byte[] { mb.getSecondaryAddress().getType() });
				message.append(new byte[] { mb.getSecondaryAddress().getVersion() });
			} else {
				message.append(new HexString("FF FF FF FF FF FF FF FF"));
			}

			/* fabrication number */
			String fabNumber = device.getFabricationNumber();
			if (fabNumber == null) {
				message.append(new HexString("FF FF FF FF"));
			} else {
				// The fabrication number is taken as hex text, and parseDeviceRecord returns
				// offsets 12 to 16 as hex text. An eight-digit value therefore survives a write
				// and a read unchanged.
				message.append(new HexString(fabNumber));
			}

			/* primary address */
			Identifiable prim = device.getPrimaryAddress();
			if (prim != null && prim instanceof PrimaryAddress) {
				PrimaryAddress paddr = (PrimaryAddress) prim;
				message.append(new HexString(new byte[] { paddr.getAddressType() }));
			} else {
				message.append(new HexString("FF"));
			}
		}
	}

	/**
	 * Writes the layout that parseDeviceRecord reads: position at 0 to 1, interval at 2 to 3,
	 * address bytes at 4 to 16, baud code at 17, address type at 18, a fixed byte at 19, data
	 * selection from 20, and the description from 76 when the selection is 51 bytes. After the
	 * description come a zero byte, eight FF bytes and a zero-filled trailer.
	 */
	private static HexString buildDeviceRecord(SlaveDevice source) {
		HexString result = new HexString(new byte[] {});

		/* source position */
		HexString index = new HexString(new int[] { 0x00, 0x00 });
		// Each numeric field starts as two zero bytes and is overwritten with setTypeC;
		// parseDeviceRecord reads it back with getTypeC.
		index.setTypeC(Long.valueOf(source.getIndex()));
		result.append(index);

		/* readout interval */
		HexString interval = new HexString(new int[] { 0x00, 0x00 });
		interval.setTypeC(Long.valueOf(source.getReadoutInterval()));
		result.append(interval);

		/* address type */
		byte addrType = addressType(source);
		appendAddress(addrType, result, source);

		/* baudrate */
		int baud = source.getMBusReadoutBaudrate();
		// The code halves as the rate doubles: 300 gives FF, 600 gives 7F, and so on down to 9600
		// giving 07. Any other rate, including 19200, gives -1, and parseDeviceRecord maps every
		// code outside this table back to -1.
		int bcode = -1;
		switch (baud) {
		case 300:
			bcode = 0xff;
			break;
		case 600:
			bcode = 0x7f;
			break;
		case 1200:
			bcode = 0x3f;
			break;
		case 2400:
			bcode = 0x1f;
			break;
		case 4800:
			bcode = 0xf;
			break;
		case 9600:
			bcode = 7;
			break;
		default:
			bcode = -1;
			break;
		}
		result.append(new HexString(new int[] { bcode }));

		/* address type */
		result.append(new HexString(new byte[] { addrType }));
		result.append(new HexString(new int[] { 0x52 }));

		/* data selection telegram always send in full length */
		HexString dataSelection = source.getDataSelectionTelegram();
		if (dataSelection == null) {
			// A missing telegram is written as a leading 00 plus FF filler, and parseDeviceRecord
			// treats any selection starting with "00" as no telegram.
			result.append(new HexString(new int[] { 0x00 }));
			result.append(new HexString(
					"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
		} else {
			// Pads a shorter telegram with FF up to 51 bytes (0x33); a telegram of 51 bytes or
			// more is appended as it is.
			while (dataSelection.getByteCount() < 0x33) {
				dataSelection.append(new HexString(new int[] { 0xff }));
			}
			result.append(dataSelection);
		}
		/* hardcoded values */
		result.append(new HexString("FF FF FF"));
		result.append(new HexString(new int[] { 0 }));
		result.append(new HexString(new int[] { 2 }));

		/* description send in full length */
		String description = source.getDescription();
		// Only a non-empty description of at most 82 characters (0x52) is written; a longer one is
		// replaced entirely by FF filler. Characters outside US-ASCII are turned into '?' by
		// getBytes.
		if (StringUtils.isNotEmpty(description) && description.length() <= 0x52) {
			byte[] ascii = description.getBytes(StandardCharsets.US_ASCII);
			/* pad to max length */
			HexString dhex = new HexString(ascii);
			// FF padding fills the field to 82 bytes; parseDeviceRecord strips the FF text again
			// when reading.
			while (dhex.getByteCount() < 0x52) {
				dhex.append(new HexString(new int[] { 0xff }));
			}
			result.append(dhex);
		} else {
			result.append(new HexString(
					"FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF"));
		}
		// Zero byte right after the description field.
		result.append(new HexString(new int[] { 0 }));

		/* fixed trailer */
		result.append(new HexString("FF FF FF FF FF FF FF FF"));
		result.append(new HexString("000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000"));

		return result;
	}

	/**
	 * Parses one hex record per line with start offset 0, unlike the offset 20 used for frames.
	 * Lines shorter than 239 bytes are dropped. After filtering, the positions are renumbered 0,
	 * 1, 2 and so on, which overwrites the position values parsed from the records.
	 */
	private static List<SlaveDevice> parseDeviceList(String text) {
		/* prepare result object */
		List<SlaveDevice> devices = new ArrayList<SlaveDevice>();

		/* split into lines, one record per line */
		String[] lines = text.split(LINE_BREAK_PATTERN);
		for (String line : lines) {

			SlaveDevice current = parseDeviceRecord(new HexString(line), 0);

			if (current != null) {
				devices.add(current);
			}
		}

		/* set the expected order by array position */
		for (int i = 0; i < devices.size(); i++) {
			devices.get(i).setIndex(i);
		}
		return devices;
	}

	/**
	 * Emits one buildDeviceRecord hex string per device, each ended by '\n', so parseDeviceList
	 * can split the text back into records.
	 */
	private static String formatDeviceList(List<SlaveDevice> list) {
		StringBuilder result = new StringBuilder();
		for (SlaveDevice current : list) {
			result.append(buildDeviceRecord(current).getString()).append('\n');
		}
		return result.toString();
	}

	/**
	 * Produces the same framing as each device frame sent by writeDeviceList.
	 */
	private static byte[] buildDeviceTelegram(SlaveDevice device) {
		HexString message = new HexString(new byte[] {});
		message.append(new HexString(new int[] { 0x1F }));
		message.append(new HexString(new int[] { 0x00, 0x0E }));
		message.append(buildDeviceRecord(device));
		return MbusFrameBuilder.buildRawHexFrame(message);
	}

	/**
	 * Same sequence as identifyCenter, but selects the given address instead of the inherited
	 * device field.
	 */
	private MBusCenterDevice identifyCenterByAddress(Identifiable centerId) throws IOException {
		sendWithRetries(fcb.inc(), MbusFrameBuilder.buildTimeFrame(0));

		RawMessage reply = sendAndReceive(fcb.inc(), MbusFrameBuilder.buildSelectByIdFrame(centerId));

		return hasRawFrame(reply);
	}

	/**
	 * Changes the M-Bus baudrate configured in the center and adapts the communication settings to it.
	 * 
	 * @throws IOException if an error occurs during communication.
	 */
	@Override
	public void setICBaudrate(int baudrate) throws IOException, TelegramGeneratorException {
		byte cmdCount = fcb.inc();
		byte[] frame = null;
		// A primary device address supplies the address byte; any other address kind falls back to
		// 0xfd.
		if (this.device instanceof PrimaryAddress) {
			PrimaryAddress id = (PrimaryAddress) this.device;
			frame = MbusFrameBuilder.buildControlFrameAlt(id.getAddressType(),
					MbusFrameBuilder.encodeIntervalCode(baudrate));
		} else {
			frame = MbusFrameBuilder.buildControlFrameAlt((byte) 0xfd, MbusFrameBuilder.encodeIntervalCode(baudrate));
		}
		// The local settings change only after the send succeeds; if sendWithRetries throws, the
		// link keeps its previous baud rate.
		sendWithRetries(cmdCount, frame);
		/* change baudrate of communication to fit new managed baudrate */
		communicationWriterReader.getCommunicationSettings().setMbusBaudrate(baudrate);
	}

	/**
	 * Change maintenance status of Center.
	 * 
	 * @throws IOException if an error occurs during communication.
	 */
	@Override
	public void setMaintenanceMode(boolean enable) throws IOException {
		byte cmdCount = fcb.inc();
		HexString data = null;
		if (enable) { // ON
			// Enabling sends a payload ending in 00 and disabling one ending in 01, the reverse of
			// the endings used by setMbusEcho.
			data = new HexString("0F001100");
		} else { // OFF
			data = new HexString("0F001101");
		}
		byte[] frame = MbusFrameBuilder.buildHexFrame((byte) 0xfd, (byte) 0x51, data);
		sendWithRetries(cmdCount, frame);
	}

	/**
	 * Returns maintenance mode of Center.
	 * 
	 * @return the maintenance mode of Center.
	 * @throws IOException if no success.
	 */
	@Override
	public boolean getMaintenanceMode() throws IOException {
		// Runs the full identify sequence, time frame included. A null result, from an unsupported
		// reply or a missing interpreter, becomes an IOException.
		MBusCenterDevice center = identifyCenter();
		if (center == null) {
			throw new IOException();
		}
		return center.isMaintenanceModeActive();
	}

	/**
	 * Record layout from offset start: 0-1 position, 2-3 readout interval, 4-7 serial, 8-9
	 * manufacturer, 10 and 11 address bytes, 12-15 fabrication number, 16 primary, 17 baud code,
	 * 18 address type, 20-70 data selection, 76-157 description. Records shorter than start + 239
	 * bytes give null.
	 */
	private static SlaveDevice parseDeviceRecord(HexString record, int start) {
		/* minimum record length */
		if (record.getByteCount() < start + MIN_DEVICE_RECORD_LENGTH) {
			return null;
		}

		SlaveDevice result = new SlaveDevice();

		/* slice the record fields */
		HexString posctr = record.getSlice(start + 0, start + 2);
		HexString read = record.getSlice(start + 2, start + 4);
		HexString snr = record.getSlice(start + 4, start + 8);
		HexString man = record.getSlice(start + 8, start + 10);
		HexString sver = record.getSlice(start + 10, start + 11);
		HexString stype = record.getSlice(start + 11, start + 12);
		HexString snr2 = record.getSlice(start + 12, start + 16);
		HexString pry = record.getSlice(start + 16, start + 17);
		HexString baud = record.getSlice(start + 17, start + 18);
		HexString type = record.getSlice(start + 18, start + 19);
		HexString dataSelection = record.getSlice(start + 20, start + 71);
		HexString desc = record.getSlice(start + 76, start + 158);

		/* device position index */
		result.setIndex(posctr.getTypeC().longValue());

		/* readout interval */
		result.setReadoutInterval(read.getTypeC().longValue());

		/* primary address */
		PrimaryAddress pa = new PrimaryAddress(pry.getTypeC().byteValue());
		result.setPrimaryAddress(pa);

		/* address type byte of the slave device */
		String deviceKey = null;
		// Type 8 records read the customer address from 4 to 10 and the customer number from 10 to
		// 16 as hex text; they get no secondary address and no device key, and so end up not
		// configurable.
		if (type.getTypeC().intValue() == 8) {
			HexString customerAddress = record.getSlice(start + 4, start + 10);
			HexString customerNumber = record.getSlice(start + 10, start + 16);
			result.setCustomerAddress(customerAddress.toString());
			result.setCustomerNumber(customerNumber.toString());
		} else {
			/* secondary address */
			MbusSecondaryAddress sa = new MbusSecondaryAddress(man.getByteArray(), snr.getByteArray(),
					sver.getByteArray()[0], stype.getByteArray()[0]);
			result.setSecondaryAddress(new MbusAddress(sa));
			// The device key comes from the catalog, looked up by the manufacturer decoded from
			// offsets 8 to 9 and the byte at offset 11; a null key marks the device as not
			// configurable below.
			deviceKey = DeviceCatalog.INSTANCE.getDeviceTypeAttributeByNumber(Manufacturer.extractManufacturer(man.getByteArray()),
					stype.getByteArray()[0]);
			result.setDeviceKey(deviceKey);

			result.setFabricationNumber(snr2.toString());

		}

		/* data selection telegram, unless it starts empty */
		if (!dataSelection.toString().startsWith("00")) {
			result.setDataSelectionTelegram(dataSelection);
		}

		/* convert description to string */
		String enctext = desc.toString().replace("FF", "");
		if (StringUtils.isNotEmpty(enctext)) {
			HexString encdesc = new HexString(enctext);
			String description = new String(encdesc.getByteArray(), StandardCharsets.US_ASCII);
			result.setDescription(description);
		}

		if (deviceKey == null) {
			result.setConfigureAble(EnumConfigureAbleStatus.N);
		} else {
			result.setConfigureAble(EnumConfigureAbleStatus.Y);
		}

		int rate;
		byte tmpbyte = baud.getByteArray()[0];
		// Reverses the baud table in buildDeviceRecord: 0x0f gives 4800, 0x07 gives 9600, and any
		// other byte gives -1.
		switch (tmpbyte & 0xff) {
		case 0xff:
			rate = 300;
			break;
		case 0x7f:
			rate = 600;
			break;
		case 0x3f:
			rate = 1200;
			break;
		case 0x1f:
			rate = 2400;
			break;
		case 0x0f:
			rate = 4800;
			break;
		case 0x07:
			rate = 9600;
			break;
		default:
			rate = -1;
		}
		result.setMBusReadoutBaudrate(rate);

		return result;
	}

	/**
	 * Applies the same size rules and center tagging as the loop in readDeviceList, but to a
	 * single reply; it returns null when the frame is too short.
	 */
	private SlaveDevice parseDeviceFrame(RawMessage reply) {
		SlaveDevice device = null;
		/* convert reply to device */
		HexString hsRecord = new HexString(reply.getRawFrame());

		if (hsRecord.getByteCount() > 177) {
			device = parseDeviceRecord(hsRecord, 20);
			if (device != null && this.device != null) {
				device.setCenterDeviceId(this.device);
			}
		}
		return device;
	}

	@Override
	public void setMbusEcho(boolean enable) throws IOException {
		byte cmdCount = fcb.inc();
		HexString data = null;
		if (enable) {
			// Enabling sends a payload ending in 01 and disabling one ending in 00.
			data = new HexString("0F001001");
		} else {
			data = new HexString("0F001000");
		}
		byte[] frame = MbusFrameBuilder.buildHexFrame((byte) 0xfd, (byte) 0x51, data);
		sendWithRetries(cmdCount, frame);
	}

	/**
	 * A secondary address is preferred over a primary one; with neither address set, the result is
	 * null.
	 */
	private List<RawMessage> readDeviceFrames(SlaveDevice remote) throws TelegramGeneratorException, IOException {
		List<RawMessage> rawdata = null;
		if (remote.getSecondaryAddress() != null) {
			rawdata = readAllTelegrams(remote.getSecondaryAddress(), remote.getDataSelectionTelegram());
		} else if (remote.getPrimaryAddress() != null) {
			rawdata = readAllTelegrams(remote.getPrimaryAddress(), remote.getDataSelectionTelegram());
		}
		return rawdata;
	}

	/**
	 * Tries 9600, 2400 and 300 in that order and stops at the first rate that returns telegrams.
	 * On success it stores that rate on the slave and replaces its secondary address with one
	 * built from the first reply's header. A failure at one rate is logged and the next rate is
	 * tried; if all fail, the slave is left unchanged.
	 */
	private void findDevice(SlaveDevice remote) {
		ConfigurationCommunicationSettings original = communicationWriterReader.getCommunicationSettings();
		EnumPhysicalLayer physLayer = original.getPhysicalLayer();
		// A serial port is closed first so that it can be reopened at each trial rate.
		if (physLayer == EnumPhysicalLayer.SERIAL) {
			close();
		}

		/* work on a copy of the settings */
		ConfigurationCommunicationSettings current = new ConfigurationCommunicationSettings(original);

		/* general MBus standard baudrates */
		int[] baudrates = new int[] { 9600, 2400, 300 };

		for (int baudrate : baudrates) {
			try {

				/* open the serial port with the baudrate, or select the center and change its baudrate */
				if (physLayer == EnumPhysicalLayer.SERIAL) {
					/* apply the baudrate to the local copy */
					current.getSerialSettings().setBaudRate(baudrate);

					// Opens the link with the copied settings at the current trial rate.
					reserve(current);
				} else {
					// Without a known center, the center is selected by a wildcard secondary
					// address: serial FF FF FF FF, medium 0x0e as in MEDIUM_CODE_CENTER, and
					// version 0x90 from the range hasRawFrame accepts.
					if (remote.getCenterDeviceId() == null) {
						/* select a center by a wildcard secondary address */
						byte gen = (byte) 0x0e;
						byte ver = (byte) 0x90;
						byte[] man2 = new byte[] { 0x24, 0x23 };
						byte[] snr = new byte[] { (byte) 0xFF, (byte) 0xff, (byte) 0xff, (byte) 0xff };
						Identifiable cid2 = new MbusAddress(new MbusSecondaryAddress(man2, snr, gen, ver));
						sendSelect(cid2);
					} else {
						sendSelect(remote.getCenterDeviceId());
					}

					/* log into the center */
					login("0", "0");

					/* change to desired baudrate */
					setICBaudrate(baudrate);
				}

				boolean keep = false;

				/* read the device */
				List<RawMessage> rawdata = null;
				if (remote.getSecondaryAddress() != null) {
					rawdata = readAllTelegrams(remote.getSecondaryAddress(), remote.getDataSelectionTelegram());
				} else if (remote.getPrimaryAddress() != null) {
					rawdata = readAllTelegrams(remote.getPrimaryAddress(), remote.getDataSelectionTelegram());
				}

				if (rawdata != null && !rawdata.isEmpty()) {
					keep = true;

					/* store the device parameter when found */
					remote.setMBusReadoutBaudrate(baudrate);

					AbstractReadingData measVal = interpreter.interpretHead(rawdata.get(0));
					AbstractFrameDescMBusWired desc = (AbstractFrameDescMBusWired) measVal.getFrameDescription();
					// The medium text is read as hex; for example, "0E" becomes 14.
					byte tmp = (byte) Integer.parseInt(desc.getMediumByte(), 0x10);
					MbusSecondaryAddress sa = new MbusSecondaryAddress(desc.getMField(), desc.getAFieldSecondaryAddress(),
							tmp, (byte) desc.getVersion());

					/* convert secondary address */
					MbusAddress remoteId = new MbusAddress(sa);
					remote.setSecondaryAddress(remoteId);
				}

				// The serial port is released after each attempt that completes, whether or not
				// the device answered.
				if (physLayer == EnumPhysicalLayer.SERIAL) {
					/* release the serial port */
					close();
				}

				if (keep) {
					break;
				}

			} catch (@SuppressWarnings("unused") IOException | TelegramGeneratorException ex) {
				// Catching both exception types keeps one failed rate from ending the search.
				logger.info("Could not find device {} with baudrate {}", remote.getSecondaryAddress(), baudrate);
			}
		}
	}

	/**
	 * Requests record 0x65 from the center and parses the reply.
	 * 
	 * @return the parsed reply.
	 * @throws IOException if an error occurs during communication.
	 */
	private KeyHolder readAllFrames() throws IOException {
		// This local Fcb shadows the shared field, so the two frames take values from a new
		// instance and the shared sequence is not advanced.
		Fcb fcb = new Fcb();
		byte cmdCount = fcb.inc();
		byte tpdu = 0x50;

		// A long frame carrying the one-byte selector 0x65 is sent first; the short frame after it
		// fetches the reply. sendDeviceSelect, readStatus and readCounters repeat this pattern
		// with selectors 0xe0, 0xe1 and 0xe2.
		byte[] frame = MbusFrameBuilder.buildLongFrame((byte) 0x53, (byte) 0xfd, tpdu,
				new HexString(new byte[] { 0x65 }));
		sendWithRetries(cmdCount, frame);

		cmdCount = fcb.inc();
		frame = MbusFrameBuilder.buildShortFrame((byte) 0x5b, (byte) 0xfd);

		RawMessage reply = sendAndReceive(cmdCount, frame);
		// The parsed result is kept together with the raw reply it came from.
		KeyHolder result = parseIdentity(reply.getRawFrame());
		result.setMessage(reply);
		return result;
	}

	private TelegramHeader sendDeviceSelect() throws IOException {
		Fcb fcb = new Fcb();
		byte cmdCount = fcb.inc();
		byte tpdu = 0x50;

		byte[] frame = MbusFrameBuilder.buildLongFrame((byte) 0x53, (byte) 0xfd, tpdu,
				new HexString(new byte[] { (byte) 0xe0 }));
		sendWithRetries(cmdCount, frame);

		cmdCount = fcb.inc();
		frame = MbusFrameBuilder.buildShortFrame((byte) 0x5b, (byte) 0xfd);

		RawMessage reply = sendAndReceive(cmdCount, frame);
		// The reply is parsed with the 0x05 layout of parseStatus.
		return parseStatus(reply.getRawFrame());
	}

	/**
	 * Requests record 0xE1 from the center and parses the reply.
	 * 
	 * @return the parsed reply.
	 * @throws IOException if an error occurs during communication.
	 */
	private TelegramFields readStatus() throws IOException {
		Fcb fcb = new Fcb();
		byte cmdCount = fcb.inc();
		byte tpdu = 0x50;

		byte[] select = MbusFrameBuilder.buildLongFrame((byte) 0x53, (byte) 0xfd, tpdu,
				new HexString(new byte[] { (byte) 0xe1 }));
		sendWithRetries(cmdCount, select);

		cmdCount = fcb.inc();

		byte[] raw = MbusFrameBuilder.buildShortFrame((byte) 0x5b, (byte) 0xfd);

		RawMessage received = sendAndReceive(cmdCount, raw);
		// The reply is parsed with the 0x06 layout of parseCounters.
		return parseCounters(received.getRawFrame());
	}

	/**
	 * Requests record 0xE2 from the center and parses the reply.
	 * 
	 * @return the parsed reply.
	 * @throws IOException if an error occurs during communication.
	 */
	private TimingConfig readCounters() throws IOException {
		Fcb fcb = new Fcb();
		byte cmdCount = fcb.inc();
		byte tpdu = 0x50;

		byte[] select = MbusFrameBuilder.buildLongFrame((byte) 0x53, (byte) 0xfd, tpdu,
				new HexString(new byte[] { (byte) 0xe2 }));
		sendWithRetries(cmdCount, select);

		cmdCount = fcb.inc();

		byte[] raw = MbusFrameBuilder.buildShortFrame((byte) 0x5b, (byte) 0xfd);

		RawMessage received = sendAndReceive(cmdCount, raw);
		// The reply is parsed with the 0x08 layout of parseMeterRecord.
		return parseMeterRecord(received.getRawFrame());
	}

	private static KeyHolder parseIdentity(byte[] frame) {
		KeyHolder data = null;

		// Requires a frame longer than 37 bytes with 0F 00 0B at offsets 19 to 21. Otherwise the
		// result is null.
		if (frame.length > MIN_FRAME_LENGTH && 0x0f == frame[19] && 0 == frame[20] && 0x0b == frame[21]) {

			data = new KeyHolder();
			data.setFirstBlock(new KeyBlock(Arrays.copyOfRange(frame, 22, 26)));
			data.setFirstCount(frame[26]);
			data.setSecondBlock(new KeyBlock(Arrays.copyOfRange(frame, 27, 31)));
			// Little-endian 16-bit count; for example, bytes 34 12 give 0x1234, which is 4660.
			int count2 = (frame[31] & 0xFF) | ((frame[32] & 0xff) << 8);
			data.setSecondCount(count2);

			byte size = frame[33];
			if (size > 0) {
				// The label size is a signed byte, so only sizes from 1 to 127 produce a label.
				// The third block always starts right after the label.
				String label = new String(Arrays.copyOfRange(frame, 34, 34 + size), StandardCharsets.UTF_8);
				data.setLabel(label);
			}
			// When the end of this range lies past the frame but its start does not, copyOfRange
			// fills the missing bytes with zeros instead of failing.
			data.setThirdBlock(new KeyBlock(Arrays.copyOfRange(frame, 34 + size, 34 + size + 4)));
		}

		return data;
	}

	/**
	 * Attaches the message only when parsing succeeds; a frame that does not match gives null.
	 */
	private KeyHolder identityFromMessage(RawMessage message) {
		KeyHolder result = parseIdentity(message.getRawFrame());
		if (result != null) {
			result.setMessage(message);
		}
		return result;
	}

	private static TelegramHeader parseStatus(byte[] frame) {
		TelegramHeader data = null;

		// Requires 0F 00 05 at offsets 19 to 21. Name, address and key follow as length-prefixed
		// UTF-8 strings from offset 22. Before each string, the frame must be longer than 25 plus
		// the sizes read so far, or the result is null. For example, with a name size of 3, the
		// name occupies 23 to 25, the address size is at 26, and the frame must exceed 28 bytes.
		if (frame.length > 25 && 0x0f == frame[19] && 0 == frame[20] && 0x05 == frame[21]) {

			data = new TelegramHeader();

			byte nameSize = frame[22];
			if (frame.length <= 25 + nameSize) {
				return null;
			}
			if (nameSize > 0) {
				String name = new String(Arrays.copyOfRange(frame, 23, 23 + nameSize), StandardCharsets.UTF_8);
				data.setName(name);
			}
			byte addressSize = frame[23 + nameSize];
			if (frame.length <= 25 + nameSize + addressSize) {
				return null;
			}
			if (addressSize > 0) {
				String address = new String(Arrays.copyOfRange(frame, 24 + nameSize, 24 + nameSize + addressSize),
						StandardCharsets.UTF_8);
				data.setAddress(address);
			}
			byte keySize = frame[24 + nameSize + addressSize];
			if (frame.length <= 25 + nameSize + addressSize + keySize) {
				return null;
			}
			if (keySize > 0) {
				String key = new String(Arrays.copyOfRange(frame, 25 + nameSize + addressSize,
						25 + nameSize + addressSize + keySize), StandardCharsets.UTF_8);
				data.setKey(key);
			}
		}

		return data;
	}

	/**
	 * Returns null for frames without the 0x05 layout; otherwise it attaches the source message.
	 */
	private TelegramHeader statusFromMessage(RawMessage message) {
		TelegramHeader result = parseStatus(message.getRawFrame());
		if (result != null) {
			result.setMessage(message);
		}
		return result;
	}

	private static TelegramFields parseCounters(byte[] frame) {
		TelegramFields data = null;

		// Accepts 0F or 1F at offset 19, followed by 00 06. The status comes from offset 22.
		// Label, tag, code and description follow as length-prefixed UTF-8 strings from 23, each
		// guarded by a length check of 26 plus the sizes read so far.
		if (frame.length > 26 && (0x0f == frame[19] || 0x1f == frame[19]) && 0 == frame[20] && 0x06 == frame[21]) {

			data = new TelegramFields();

			data.setStatus(frame[22] & 0xff);

			byte labelSize = frame[23];
			if (frame.length <= 26 + labelSize) {
				return null;
			}
			if (labelSize > 0) {
				String label = new String(Arrays.copyOfRange(frame, 24, 24 + labelSize), StandardCharsets.UTF_8);
				data.setLabel(label);
			}
			byte tagSize = frame[24 + labelSize];
			if (frame.length <= 26 + labelSize + tagSize) {
				return null;
			}
			if (tagSize > 0) {
				String tag = new String(Arrays.copyOfRange(frame, 25 + labelSize, 25 + labelSize + tagSize),
						StandardCharsets.UTF_8);
				data.setTag(tag);
			}
			byte codeSize = frame[25 + labelSize + tagSize];
			if (frame.length <= 26 + labelSize + tagSize + codeSize) {
				return null;
			}
			if (codeSize > 0) {
				String code = new String(Arrays.copyOfRange(frame, 26 + labelSize + tagSize,
						26 + labelSize + tagSize + codeSize), StandardCharsets.UTF_8);
				data.setCode(code);
			}
			byte descriptionSize = frame[26 + labelSize + tagSize + codeSize];
			if (frame.length <= 26 + labelSize + tagSize + codeSize + descriptionSize) {
				return null;
			}
			if (descriptionSize > 0) {
				String description = new String(Arrays.copyOfRange(frame, 27 + labelSize + tagSize + codeSize,
						27 + labelSize + tagSize + codeSize + descriptionSize), StandardCharsets.UTF_8);
				data.setDescription(description);
			}
		}

		return data;
	}

	/**
	 * Attaches the message only to a successfully parsed result.
	 */
	private TelegramFields countersFromMessage(RawMessage message) {
		TelegramFields result = parseCounters(message.getRawFrame());
		if (result != null) {
			result.setMessage(message);
		}
		return result;
	}

	private static TimingConfig parseMeterRecord(byte[] frame) {
		TimingConfig data = null;

		// Requires more than 33 bytes with 0F 00 08 at offsets 19 to 21. All counts are
		// little-endian: 2 bytes at 22, 1 byte at 24, 4 bytes at 25, 2 bytes at 29, and the
		// time-unit code at 31 to 32.
		if (frame.length > 33 && 0x0f == frame[19] && 0 == frame[20] && 0x08 == frame[21]) {

			data = new TimingConfig();
			// For example, bytes 10 00 give 16 and bytes 00 01 give 256.
			int count1 = (frame[22] & 0xFF) + ((frame[23] & 0xFF) << 8);
			data.setFirstCount(count1);
			int count2 = frame[24] & 0xFF;
			data.setSecondCount(count2);
			// A high byte of 0x80 or more makes this 32-bit sum negative as an int.
			int count3 = (frame[25] & 0xFF) + ((frame[26] & 0xFF) << 8) + ((frame[27] & 0xFF) << 16)
					+ ((frame[28] & 0xFF) << 24);
			data.setThirdCount(count3);
			int count4 = (frame[29] & 0xFF) + ((frame[30] & 0xFF) << 8);
			data.setFourthCount(count4);

			int time_unit = (frame[31] & 0xFF) + ((frame[32] & 0xFF) << 8);
			// The raw code is passed on as it is; its meaning is decided in setTimeUnitByCode.
			data.setTimeUnitByCode(time_unit);
		}

		return data;
	}

	/**
	 * Returns null for frames without the 0x08 layout; otherwise it attaches the source message.
	 */
	private TimingConfig meterRecordFromMessage(RawMessage message) {
		TimingConfig result = parseMeterRecord(message.getRawFrame());
		if (result != null) {
			result.setMessage(message);
		}
		return result;
	}
}
