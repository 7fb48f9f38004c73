package com.bridetra.metering.izar.module.readout.impl.java.dispatch;

import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.bean.MiotyFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EUI64;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionStatus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMioty;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMioty;
import com.bridetra.metering.izar.module.readout.impl.ReadoutDecryptImplV1R0;
import com.bridetra.metering.izar.system.data.oui.ManufacturerLookup;
import com.bridetra.metering.izar.system.data.device.entity.Manufacturer;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Topmost MioTy frame processor.
 * The MioTy interpreter handles the interpretation of MioTy frames, including decryption where possible.
 * <p>
 * The license is validated on construction.
 *
 */
public final class MiotyFrameInterpreter implements IInterpretMioty {

	private static final Logger logger = LoggerFactory.getLogger(MiotyFrameInterpreter.class);

	/**
	 * default decrypt service
	 */
	private final ReadoutDecryptImplV1R0 decryptor = new ReadoutDecryptImplV1R0();

	/**
	 * Constructor for MioTy frame interpreter class object.
	 *
	 * ... validates license
	 */
	public MiotyFrameInterpreter() {
		// validate license
		if (!LicenseService.getInstance().validate()) {
			// An instance only exists with a valid license, which is why the interpret methods do
			// not check it again.
			throw new IllegalStateException("Invalid license");
		}
	}

	/**
	 * Interprets a single MioTy frame. Head only.
	 * The LicenseService is already validated upon service initialization, therefore no need to check the
	 * license related features.
	 *
	 * @param rawMessageData Collected data frame that is input ot MIoTYInterpreter
	 * @return Measurement reading data with frame information
	 */
	@Override
	public final AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretHead(RawMessage rawMessageData) {

		return interpretMioty(rawMessageData, false, decryptor);

	}

	/**
	 * Interprets a single MioTy frame. Head only.
	 * The LicenseService is already validated upon service initialization, therefore no need to check the
	 * license related features.
	 *
	 * @param rawFrame Collected data frame that is input ot MIoTYInterpreter
	 * @return Measurement reading data with frame information
	 */
	@Override
	public final AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretHead(byte[] rawFrame) {

		// Wrapped with reception instant 0; such a message never gets its reception time applied
		// to the main measurement.
		return interpretMioty(new RawMessage(rawFrame, 0L), false, decryptor);

	}

	/**
	 * Interprets head and body of a single MioTy frame and tries to decrypt it if possible.
	 * The LicenseService is already validated upon service initialization, therefore no need to check the
	 * license related features.
	 *
	 * @param rawMessageData Collected data frame that is input for MIoTYInterpreter
	 * @param interpretFilters filter list, not evaluated
	 * @param callback Callbacks for 3rd party providers
	 * @return Measurement reading data with frame information
	 */
	@Override
	public final AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretFull(
	        RawMessage rawMessageData, List<byte[]> interpretFilters, IInterpretCallable... callback) {
		// the filter list is not evaluated
		return interpretMioty(rawMessageData, true, decryptor, callback);

	}

	/**
	 * Interprets head and body of a single MioTy frame and tries to decrypt it if possible.
	 * Note that partial encrypted or encrypted frames can only be fully interpreted when a
	 * decryption key ha been previously assigned to the corresponding 64-Bit device End Point Id
	 * (EP EUI).
	 * The LicenseService is already validated upon service initialization, therefore no need to check the
	 * license related feature.
	 *
	 * @param rawMessage Collected data frame that is input for MIoTy MIoTYInterpreter
	 * @param decryptService The Service for MioTy frame decryption
	 * @param callback Callbacks for 3rd party providers
	 * @return Measurement reading data with frame information and body content (eventually decrypted)
	 */
	@Override
	public final AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretFull(
	        RawMessage rawMessage, IReadoutDecryptSPI decryptService,
	        IInterpretCallable... callback) {

		return interpretMioty(rawMessage, true, decryptService, callback);

	}

	/**
	 * Interprets head and body of a single MioTy frame and tries to decrypt it is possible.
	 * The LicenseService is already validated upon service initialization, therefore no need to check the
	 * license related feature.
	 *
	 * @param rawMessageData Collected data frame that is input for MIoTYInterpreter
	 * @param callback Callbacks for 3rd party providers
	 * @return Measurement reading data with frame information and body content (eventually decrypted)
	 */
	@Override
	public final AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretFull(
	        RawMessage rawMessageData, IInterpretCallable... callback) {

		return interpretMioty(rawMessageData, true, decryptor, callback);

	}

	/**
	 * 
	 * Internal use only.
	 * 
	 * Interprets a MioTy frame, head only or full.
	 * 
	 * @param rawMessage	the encapsulated raw wireless radio frame as provided by receivers.
	 * @param fullInterpretation	true = full interpretation including decryption etc...
	 * @param decryptionService all given decryption service(s) 
	 * @param callback Callbacks for 3rd party providers
	 * @return a filled structure with measurements including any decoded semantics and address data.
	 *      
	 */
	private static AbstractReadingData<AbstractFrameDescMioty, ISemanticValue> interpretMioty(
	        RawMessage rawMessage, boolean fullInterpretation, IReadoutDecryptSPI decryptionService,
	        IInterpretCallable... callback) {

		// These defaults (MIOTY, PARTIAL_ENCRYPTED, HEAD_ONLY) stay in the result whenever the
		// endpoint or manufacturer cannot be resolved.
		MeasurementReadingData<AbstractFrameDescMioty, ISemanticValue> result =
		        new MeasurementReadingData<>(rawMessage);

		MiotyFrameDesc frameHeader = new MiotyFrameDesc();
		frameHeader.setFrameType(EnumTelegramType.MIOTY);
		frameHeader.setEncryptionStatus(EnumEncryptionStatus.PARTIAL_ENCRYPTED);
		result.setFrameDescription(frameHeader);
		result.setFrameParsingLevel(EnumParsingLevel.HEAD_ONLY);

		// meta data of the raw message into the frame header
		frameHeader.setBiDi(BooleanUtils.toBoolean(rawMessage.getMetaData("bidi")));

		String metaEUI = rawMessage.getMetaData("bsEui");
		// A null or empty EUI string leaves the base station EUI unset.
		if (StringUtils.isNotEmpty(metaEUI)) {
			frameHeader.setBsEui(new EUI64(metaEUI));
		}

		String metaRx = rawMessage.getMetaData("packetCntRx");
		// isNumeric accepts digits only, so a null, empty, signed or decimal counter is skipped.
		if (StringUtils.isNumeric(metaRx)) {
			frameHeader.setPacketCntRx(Integer.parseInt(metaRx));
		}

		String metaTx = rawMessage.getMetaData("packetCntTx");
		if (StringUtils.isNumeric(metaTx)) {
			frameHeader.setPacketCntTx(Integer.parseInt(metaTx));
		}

		String format = rawMessage.getMetaData("format");
		if (StringUtils.isNumeric(format)) {
			frameHeader.setMpfByte(Integer.valueOf(format));
		}

		Identifiable ii = rawMessage.getEndPoint();
		// A null or non-EUI64 endpoint skips the manufacturer lookup and all body parsing, even
		// for full interpretation.
		if (ii instanceof EUI64) {
			EUI64 eui64 = (EUI64) ii;
			frameHeader.setEpEui(eui64);

			// get additional data
			Manufacturer mf = ManufacturerLookup.INSTANCE.getManufacturer(eui64);
			// Without a known manufacturer the body is not interpreted and the result stays head
			// only.
			if (mf == null) {
				logger.debug("No valid manufacturer found");
			} else {
				String mfCode = mf.getCode();

				// complete the frame header
				eui64.setManufacturerPrefixSize(mfCode.length());
				frameHeader.setManufacturerCode(mfCode);
				frameHeader.setManufacturerName(mf.getName());

				if (fullInterpretation) {

					// interpret frame and try decryption if possible
					boolean decrypt = PluginDispatcher.INSTANCE
							.interpretFrameAndDecrypt(result, rawMessage.getRawFrame(), decryptionService,
									callback);
					// After successful decryption the level is raised to FULL_CIPHERED only if the
					// plugin left it at HEAD_ONLY; a level set by the plugin is kept.
					if (decrypt) {
						if (result.getFrameParsingLevel() == EnumParsingLevel.HEAD_ONLY) {
							result.setFrameParsingLevel(EnumParsingLevel.FULL_CIPHERED);
						}
						// use the reception instant as time point of the main measurement
						Measurement mm = result.getMainMeasurement();
						long refTimestamp = result.getRawMessage().getReceptionInstant();
						// A reception instant of 0 or less, as for messages built from a bare byte
						// array, keeps the measurement's own time point.
						if (mm != null && refTimestamp > 0L) {
							mm.setTimePoint(new DateTimePoint(refTimestamp), EnumTsPrecision.DATE_TIME);
						}
					}

				} else {

					// parse frame
					PluginDispatcher.INSTANCE.interpretFrame(result, rawMessage.getRawFrame(), callback);
				}

			}
		}

		return result;

	}
}
