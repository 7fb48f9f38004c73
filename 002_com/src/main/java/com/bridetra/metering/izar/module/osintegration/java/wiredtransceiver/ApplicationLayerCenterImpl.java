package com.bridetra.metering.izar.module.osintegration.java.wiredtransceiver;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementDate;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementSource;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretMBusWired;

/**
 * This class implements additional commands for the communication with an IZAR Center over the wired MBus interface.<br>
 * This is a sample implementation, which relies on the sample implementation for device specific commands
 * and may or may not work in this specific use case!
 */
public class ApplicationLayerCenterImpl extends ApplicationLayerWiredMBusImpl {

	/**
	 * The confioguration of the current center
	 */
	private CenterConfiguration currentCenter = null;

	/**
	 * The difference between the center time and the one of the local system.
	 */
	private CenterTime centerTime = null;

	/**
	 * This must equal the manufacturer string from the interpreter exactly, and the medium must
	 * also match, before a telegram counts as a center.
	 */
	private static final String MANUFACTURER_HYDROMETER = "HYD";

	/**
	 * The medium byte is compared as a hex string, not as a number.
	 */
	private static final String MEDIUM_SYSTEM = "0E";

	/**
	 * Constructor
	 *
	 * @param interpretMBusWired to interpret the received data
	 */
	public ApplicationLayerCenterImpl(IInterpretMBusWired interpretMBusWired) {
		super(interpretMBusWired);
	}

	/**
	 * Creates a CenterConfgiuration by querying the device, if the given id
	 * points to a center.
	 *
	 * @param did the Identification of the Center to search/get
	 * @return the configuration of the center or <code>null</code> if the
	 *         answered id is not a center
	 * @throws MBusCommunicationException if the communication fails.
	 */
	public CenterConfiguration identifyCenterSimple(AbstractIdentifiable did) throws MBusCommunicationException {

		// This uses a fresh counter, not the one in currentCenter, so identifying a center here
		// leaves the stored center's FCB sequence untouched.
		Fcb fcb = new Fcb();
		// The answer-type telegram goes out with FCB 0 and the REQ_UD2 after it with FCB 1.
		writeReadAck(fcb.init(), WiredMBusTelegramGenerator.getICRspUdAnswerType(0));

		write(fcb.inc(), WiredMBusTelegramGenerator.getReqUd2(did));
		return identifyCenterSimple(read());
	}

	/**
	 * Calculates a center configuration from the given telegram.
	 * <p>
	 * Note: Only hydrometer centers with the versions 0x90 to 0x93 are identified.
	 * </p>
	 * @param tel the telegrams answer to the request to identify the center
	 * @return the CenterConfiguration if it this is a center, null otherwise.
	 */
	private CenterConfiguration identifyCenterSimple(Response tel) {
		if (tel == null) {
			return null;
		}
		byte[] data = tel.getByteArray();
		// An empty array means nothing arrived before read() timed out, so there is no center.
		if (data != null && data.length >= 1) {
			IInterpretMBusWired w = getInterpretMBusWired();
			// Without an interpreter a telegram can never be identified as a center.
			if (w != null) {
				boolean isCenter = false;
				@SuppressWarnings("rawtypes")
				AbstractReadingData<AbstractFrameDescMBusWired, ISemanticValue> interpretedTel = w.interpretFull(new RawMessage(data, 0L));

				AbstractFrameDescMBusWired frameDesc = interpretedTel.getFrameDescription();
				if (frameDesc.getManufacturer().equals(MANUFACTURER_HYDROMETER) && frameDesc.getMediumByte().equals(MEDIUM_SYSTEM)) {
					switch (frameDesc.getVersion()) {
						case 0x90:
						case 0x91:
						case 0x92:
						case 0x93:
							isCenter = true;
							break;
						default:
							break;
					}
				}

				// This holds only for the listed versions; any other version of the same
				// manufacturer and medium returns null.
				if (isCenter) {
					CenterConfiguration ret = new CenterConfiguration();

					// The identification comes from the answered meter id, not from the identifier
					// that was asked for.
					ret.setIdentification(new MBusSecondaryIdentifier(frameDesc.getMeterId().getUid()));

					// Only the first measurement source is read.
					MeasurementSource src = interpretedTel.getMeasurementSources().get(0);

					Measurement<ISemanticValue> mesCur = interpretedTel.getMeasurementsCurrent(src);
					int errorflags = ((MeasurementNumber)mesCur.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.ERRORFLAGS).getUid())).getValue().intValue();
					// Bit 0x40 of the error flags marks a memory. For example, 0x41 gives true and
					// 0x01 gives false.
					ret.setHasMemory((errorflags & 0x40) != 0);

					byte bd = ((MeasurementNumber)mesCur.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.BAUDRATE).getUid())).getValue().byteValue();
					// The device reports a CI-field code, and the generator converts it to a
					// baudrate.
					ret.setMBusBaudrate(WiredMBusTelegramGenerator.convertCIField2Baudrate(bd));

					DateTimePoint dtp = ((MeasurementDate)mesCur.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.DATE_TIME).getUid())).getValue();
					// This replaces centerTime on every successful identification, whichever
					// public method called it. The timestamp is the local time the first bytes
					// arrived.
					centerTime = new CenterTime(tel.getTimestamp(), dtp);

					int any_vif = ((MeasurementNumber)mesCur.getMeasurement(new SemanticValueMBus(SemanticValueMBus.EnumDescription.ANY_VIF).getUid())).getValue().intValue();
					// Bit 0x100 marks maintenance mode. For example, 0x1A3 gives true and 0x0A3
					// gives false.
					ret.setIsMaintenanceModeActive((any_vif & 0x100) != 0);

					return ret;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the difference between the time of the center and the given local
	 * time. Positive values indicate: RTU is ahead Negative values indicate: RTU
	 * is behind.
	 *
	 * @return the differance in ms
	 */
	public long getDiff() {
		// Before any center has been identified this returns 0, the same value as no drift.
		if (centerTime != null) {
			return centerTime.getDiff();
		}
		return 0;
	}

	/**
	 * Searches a center and read our some basic information of it. It sends the
	 * REQ_UD2 to the current center and interprets the response.
	 *
	 * @throws MBusCommunicationException if the communication fails.
	 */
	public void sendICIdentifySimple() throws MBusCommunicationException {

		if (currentCenter != null && currentCenter.getIdentification() != null) {
			// This uses the center's own counter, so the FCB carries on from the previous command
			// to this center.
			writeReadAck(currentCenter.getFcb().inc(), WiredMBusTelegramGenerator.getICRspUdAnswerType(0));
			write(currentCenter.getFcb().inc(), WiredMBusTelegramGenerator.getReqUd2(currentCenter.getIdentification()));
			// A response that is not identified as a center keeps the previous configuration. A
			// new one brings its own Fcb, which starts again at 0.
			CenterConfiguration conf = identifyCenterSimple(read());
			if (conf != null) {
				currentCenter = conf;
			}
		} else {
			throw new MBusCommunicationException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_IZARCENTER_DEFINED);
		}

	}

	/**
	 * selects/searches a center. You need to call first a reset and could then send a
	 * startup serious of commands by this application layer.
	 *
	 * @return true if the selection was successful, false otherwise.
	 * @throws MBusCommunicationException if the communication fails.
	 * @throws TelegramGeneratorException if the given address was not correct.
	 */
	public boolean sendICSelect() throws MBusCommunicationException, TelegramGeneratorException {
		if (currentCenter == null || currentCenter.getIdentification() == null) {
			throw new MBusCommunicationException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_IZARCENTER_DEFINED);
		}
		// Selecting restarts the center's FCB at 0.
		if (writeReadAck(currentCenter.getFcb().init(), WiredMBusTelegramGenerator.getSelect(currentCenter.getIdentification()))) {
			return true;
		}
		// The inherited device flag is cleared, so device commands refuse to run until a device is
		// selected again.
		currentSelectedActive = false;
		return false;
	}

	/**
	 * selects/searches a center. You need to call first a reset and could then send a
	 * startup serious of commands by this application layer.
	 *
	 * @param did : the identifier of the center
	 * @return true if the selection was successful, false otherwise.
	 * @throws MBusCommunicationException if the communication fails.
	 * @throws TelegramGeneratorException if the given address was not correct.
	 */
	public boolean sendICSelect(AbstractIdentifiable did) throws MBusCommunicationException, TelegramGeneratorException {
		// If the identifier is equal, the existing configuration and its counter are kept. A null
		// identifier leads to the exception below.
		setIC(did);
		if (currentCenter == null || currentCenter.getIdentification() == null) {
			throw new MBusCommunicationException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_IZARCENTER_DEFINED);
		}
		if (writeReadAck(currentCenter.getFcb().init(), WiredMBusTelegramGenerator.getSelect(currentCenter.getIdentification()))) {
			return true;
		}
		currentSelectedActive = false;
		return false;
	}

	/**
	 * Sets the center to communicate with. The current configuration is kept
	 * if the identifier did not change.
	 *
	 * @param did the identifier of the center.
	 */
	public void setIC(AbstractIdentifiable did) {
		if (currentCenter != null) {
			AbstractIdentifiable id = currentCenter.getIdentification();
			// A new configuration resets memory, baudrate, maintenance flag and Fcb, which stay
			// unknown until the next identification.
			if (id != null && id.equals(did)) {
				return;
			}
		}
		currentCenter = new CenterConfiguration();
		currentCenter.setIdentification(did);
	}

	/**
	 * Sets the baudrate to set on the center. The sequence performed by this command
	 * is the following:
	 * <ol>
	 * <li>SELECT </li>
	 * <li>set Baudrate</li>
	 * <li>deselect</li>
	 * </ol>
	 *
	 * @param baudrate the baudrate
	 *
	 * @return <code>true</code> if the new baudrate was set by the center,
	 *         <code>false</code> otherwise
	 * @throws MBusCommunicationException if the communication fails.
	 * @throws TelegramGeneratorException if the given baudrate was not correct.
	 */
	public boolean setICBaudrate(int baudrate) throws MBusCommunicationException, TelegramGeneratorException {

		if (currentCenter == null) {
			throw new MBusCommunicationException(MBusCommunicationException.EnumMBusCommunicationExceptionMessage.NO_IZARCENTER_DEFINED);
		}
		// Any selected device counts as inactive from here on, whether or not the center answers.
		currentSelectedActive = false;
		if (writeReadAck(currentCenter.getFcb().init(), WiredMBusTelegramGenerator.getSelect(currentCenter.getIdentification()))) {
			if (writeReadAck(currentCenter.getFcb().inc(), WiredMBusTelegramGenerator.getSetBaudrate(currentCenter.getIdentification(), baudrate))) {
				// The deselect is sent at the old baudrate and not awaited. Only after it is out
				// does the local side switch rates.
				write(currentCenter.getFcb().inc(), WiredMBusTelegramGenerator.getDeselect(currentCenter.getIdentification()));
				// This changes the shared link settings, so every later write() computes its send
				// time from the new rate.
				writerReader.getCommunicationSettings().setMbusBaudrate(baudrate);
				return true;
			}
		}
		return false;
	}

}
