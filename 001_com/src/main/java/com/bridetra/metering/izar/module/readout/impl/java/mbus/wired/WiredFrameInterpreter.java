package com.bridetra.metering.izar.module.readout.impl.java.mbus.wired;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.readout.bean.MbusWiredFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;

import java.util.Arrays;

/**
 * Topmost wired MBus frame processor.<br>
 * The wired interpreter
 * handles the interpretation of wired MBus long and long long frames.
 * <p>
 * The license service is validated on single instance initialization.
 *
 */
public final class WiredFrameInterpreter {

	/**
	 * The only instance of the Wired Frame Interpreter
	 */
	public static final WiredFrameInterpreter INSTANCE = new WiredFrameInterpreter();

	/**
	 * Fixed once when INSTANCE is built; later license changes are not seen by this flag.
	 */
	private final boolean wiredLicensed;

	/**
	 * Constructor for Wired Frame Interpreter class object.
	 * <p>
	 * The constructor validates the license and checks the wired MBus features.
	 */
	private WiredFrameInterpreter() {
		// License validation and the feature lookup run only once, on creation of the singleton.
		LicenseService lc = LicenseService.getInstance();
		lc.validate();
		wiredLicensed = lc.hasFeature(Feature.INTERPRET_MBUS_WIRED) || lc.hasFeature(Feature.MBUS_WIRED);
	}

	/**
	 * Interprets a single Wired frame.
	 * The LicenseService is already validated upon service initialization, therefore
	 * just the Wired feature will be checked.
	 * @param rawMessage Collected data frame that is input for the wired interpretation
	 * @return Measurement reading data
	 */
	public final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpret(RawMessage rawMessage) {
		MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> result = null;

		// A null message never yields null: it gives a format-error result with frame type
		// UNKNOWN.
		if (rawMessage == null) {

			result = new MeasurementReadingData<>();
			result.setFrameFormatError(true);

			MbusWiredFrameDesc frameDesc = new MbusWiredFrameDesc();
			frameDesc.setFrameType(EnumTelegramType.UNKNOWN);
			result.setFrameDescription(frameDesc);

		} else {
			// May return null when neither the head nor the wired feature is licensed.
			result = interpretFrame(rawMessage, false, null);
		}

		return result;

	}

	/**
	 * Interprets a single Wired frame and decrypts it if possible.
	 * The LicenseService is already validated upon service initialization, therefore
	 * just the Wired feature will be checked.
	 * @param rawMessage Collected data frame that is input for the wired interpretation
	 * @param decryptService Service to decrypt wired frames
	 * @param callback Callbacks for 3rd party services
	 * @return Measurement reading data
	 */
	public final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretDecrypted(RawMessage rawMessage,
	        IReadoutDecryptSPI decryptService, IInterpretCallable... callback) {
		MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> result = null;

		if (rawMessage == null) {

			result = new MeasurementReadingData<>();
			result.setFrameFormatError(true);

			MbusWiredFrameDesc frameDesc = new MbusWiredFrameDesc();
			frameDesc.setFrameType(EnumTelegramType.UNKNOWN);
			result.setFrameDescription(frameDesc);

		} else {
			result = interpretFrame(rawMessage, true, decryptService, callback);
			// interpretFrame returns null without a matching license, so the frame description is
			// read only when a result exists.
			if (result != null) {
				AbstractFrameDescMBusWired frameHead = result.getFrameDescription();
				// A frame recognized neither as long nor long long frame is marked HEAD_NOKEY.
				if (frameHead.getFrameType() == EnumTelegramType.UNKNOWN) {
					result.setFrameParsingLevel(EnumParsingLevel.HEAD_NOKEY);
				}
			}
		}

		return result;

	}

	/**
	 * Interprets handed over symbol stream for given frame type, also decrypts when possible (internal or external)
	 * Decryption can be omitted (head only interpretation)
	 * @param rawMessage raw message holding the frame
	 * @param fullInterpretation, do full interpretation
	 * @param decryptionService - may be null when full info is not requested
	 * @param callback Callbacks for 3rd party services
	 * @return parsing info and parsed data, or null when the license does not allow the interpretation
	 */
	public final MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretFrame(RawMessage rawMessage,
			boolean fullInterpretation, IReadoutDecryptSPI decryptionService, IInterpretCallable... callback) {

		// need to verify the license here
		if (!LicenseService.getInstance().hasFeature(Feature.INTERPRET_HEAD) && !wiredLicensed)
			return null;

		// rawMessage must be non-null here; the public entry points check this before calling.
		byte[] rawFrame = rawMessage.getRawFrame();

		MeasurementReadingData<AbstractFrameDescMBusWired, ISemanticValue> result = new MeasurementReadingData<>();
		result.setRawMessage(rawMessage);
		MbusWiredFrameDesc frameDesc = new MbusWiredFrameDesc();
		frameDesc.setFrameType(EnumTelegramType.UNKNOWN);
		result.setFrameDescription(frameDesc);

		boolean recognized;
		// Check for MBus long frame
		if (rawFrame.length > 15) {
			recognized = isMbusLongFrame(rawFrame);
			if (recognized) {
				frameDesc.setLField(rawFrame[1]);
				frameDesc.setCField(rawFrame[4]);
				frameDesc.setCiField(rawFrame[6]);
				frameDesc.setFrameType(EnumTelegramType.MBUS_LONG_FRAME);
				MBusWiredFrameParser.INSTANCE.parseWiredFrame(rawFrame, result, fullInterpretation, decryptionService, callback);
				return result;
			}
		}
		// Check for MBus long long frame
		if (rawFrame.length > 17) {
			recognized = isMbusLongLongFrame(rawFrame);
			if (recognized) {
				frameDesc.setLField(rawFrame[1]);
				frameDesc.setCField(rawFrame[6]);
				frameDesc.setCiField(rawFrame[8]);
				frameDesc.setFrameType(EnumTelegramType.MBUS_LONG_LONG_FRAME);
				MBusWiredFrameParser.INSTANCE.parseWiredFrame(rawFrame, result, fullInterpretation, decryptionService, callback);
				return result;
			}
		}

		// Nothing recognized: the parser is not run and the frame type stays UNKNOWN.
		result.setFrameFormatError(true);
		return result;
	}

	private static boolean isMbusLongFrame ( byte[] rawFrame ) {
		// MBus long frame format: 0x68 L L 0x68 ... CS 0x16
		boolean isMbusLongFrame = false;
		// Masked to read L as 0..255, so a long frame is at most 261 bytes.
		int lField = rawFrame[1] & 0xff;

		// first Format check - do some basic checks
		// 1) the message length info must be the same
		// 2) first start sign
		// 3) start sign again
		// 4) Last index sign
		// 5) overall length check (+4 { Start, Length, Length, Start } + 2 { CheckSum, End } )
		if ((lField == (rawFrame[2] & 0xff))
		        && rawFrame[0] == 0x68
		        && rawFrame[3] == 0x68
		        && rawFrame[rawFrame.length - 1] == 0x16
		        && rawFrame.length == (lField + 4 + 2)) {
			// second format check happens to be a checksum control
			byte csControlByte = Checksum.getOneByteCheckSum(rawFrame, 4, rawFrame.length - 2);
			// The checksum byte sits just before the 0x16 stop byte and covers the bytes from
			// index 4, the C-field, onward.
			if (rawFrame[rawFrame.length - 2] == csControlByte) {
				isMbusLongFrame = true;
			}
		}
		return isMbusLongFrame;
	}

	private static boolean isMbusLongLongFrame ( byte[] rawFrame ) {
		boolean islongLong = false;
		// copyOfRange excludes the end index: the first L-field is bytes 1-2, the repeated one
		// bytes 3-4.
		byte[] lField1 = Arrays.copyOfRange(rawFrame, 1, 3);
		byte[] lField2 = Arrays.copyOfRange(rawFrame, 3, 5);

		// first Format check - do some basic checks
		// 1) the message length info must be the same
		// 2) first start sign
		// 3) start sign again
		// 4) Last index sign
		// 5) overall length check (+4 { Start, L1, L1 ... } + 4 { ... L2, L2, Start, CheckSum, End } )
		if (lField1[0] == lField2[0] && lField1[1] == lField2[1] &&
		        rawFrame[0] == (byte) 0xd8 && rawFrame[5] == (byte) 0xd8
		        && rawFrame[rawFrame.length - 1] == 0x16) {
			long lFieldFromInput = new HexString(lField1).getTypeB();
			// The total is the two-byte L plus 8 framing bytes, so L = 20 gives a 28-byte frame.
			if (rawFrame.length == (lFieldFromInput + 4 + 4)) {
				// second format check happens to be a checksum control
				byte csControlByte = Checksum.getOneByteCheckSum(rawFrame, 6, rawFrame.length - 2);
				// Here the checksum covers the bytes from index 6, after the second 0xd8 start
				// byte.
				if (rawFrame[rawFrame.length - 2] == csControlByte) {
					islongLong = true;
				}
			}
		}
		return islongLong;
	}

}
