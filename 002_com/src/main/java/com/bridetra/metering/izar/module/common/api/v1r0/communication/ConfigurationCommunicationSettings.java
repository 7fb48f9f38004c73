package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumDTR;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumParity;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumRTS;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumStopBit;

/**
 * Communication settings.
 *
 */
public final class ConfigurationCommunicationSettings {
	
	/**
	 * Current protocol selected.
	 */
	private EnumProtocolLayer protocolLayer = EnumProtocolLayer.HY_GROUP_IRDA;
	
	/**
	 * Current communication selected.
	 */
	private EnumCommunicationLayer communicationLayer = EnumCommunicationLayer.HYD_OPTO_HEAD;
	
	/**
	 * Current physical selected.
	 */
	private EnumPhysicalLayer physicalLayer = EnumPhysicalLayer.BLUETOOTH;

	/**
	 * Physical address.
	 */
	private String physicalAddress = "";
	
	/**
	 * Master adress.
	 */
	private String masterAdress;
	
	/**
	 * Slave adress.
	 */
	private String slaveAdress;
	
	
	/**
	 * True if it's point to point.
	 */
	private boolean pointToPoint;
	
	/**
	 *  True if primary addressing.
	 */
	private boolean primaryAddressing;
	
	/**
	 * True if connection with modem.
	 */
	private boolean modemConnection;
	
	/**
	 * False by default and only changed through setAlreadyIdentified.
	 */
	private boolean alreadyIdentified;
	
	/**
	 * Openings list.
	 */
	private String openActionList = "";
	
	/**
	 * Usb address.
	 */
	private String usbAddress;
	
	/**
	 * Ip address.
	 */
	private String ipAdress;

	/**
	 * Communication port.
	 */
	private int port = 10001;
	
	/**
	 * Com port.
	 */
	private String serialComPort;
	
	/**
	 * Data bits.
	 */
	private int dataBits = 8;

	/**
	 * Stop bits (1, 1.5, 2).
	 */
	private EnumStopBit stopBits = EnumStopBit.ONE;

	/**
	 * Parity.
	 */
	private EnumParity parity = EnumParity.EVEN;
	
	/**
	 * RTS and DTR both default to SET.
	 */
	private EnumRTS rts = EnumRTS.SET;
	
	private EnumDTR dtr = EnumDTR.SET;
	
	/**
	 * serialBaudRate and mbusBaudrate have no initializer, so both read 0 until their setters are
	 * called.
	 */
	private int serialBaudRate;
	
	private int mbusBaudrate;
	
	/**
	 * False by default. It is a flag read through isSetMBusBaudrate, separate from the baud rate
	 * value itself.
	 */
	private boolean setMBusBaudrate;
	
	/**
	 * mbusUser and mbusPassword are stored exactly as given and are null until set.
	 */
	private String mbusUser;

	private String mbusPassword;
	
	/**
	 *  Default number of retries without wake up and reopening.
	 */
	private int retries = 1;

	/**
	 *  Default number of retries with wake up retry.
	 */
	private int retriesWakeUp = 1;

	/**
	 *  Default number of retries with re-opening physical device.
	 */
	private int retriesReOpen = 1;

	/**
	 * Num of wake up tries.
	 */
	private int triesWakeUp = 1;
	
	/**
	 * The timeout in ms for not getting any data.
	 */
	private int timeoutNoAnswer = 509;
	
	/**
	 * The timeout in ms for receiving several messages from MUT.
	 */
	private int timeoutNoDataFollows = 10;
	
	/**
	 * The timeout in ms for receiving only single telegram..
	 */
	private int timeoutAfterTelegram = 10;

	/**
	 * The timeout in ms for receiving the responses to wake up sequence.
	 */
	private int timeoutWakeUp = 500;

	/**
	 * The timeout in ms for connecting to MUT (i.e. failed connection).
	 */
	private int timeoutConnect = 1000;
	
	/**
	 * The timeout in ms for non receiving of data.
	 */
	private int timeoutNoReceive = 1000;;

	
	/**
	 * Bluetooth
	 */
	private int timeoutNoAnswerBt;
	
	/**
	 * All Bluetooth timeouts have no initializer and read 0 until set, while the general timeouts
	 * start at non-zero values.
	 */
	private int timeoutNoDataFollowsBt;
	
	private int timeoutAfterTelegramBt;
	
	private int timeoutWakeUpBt;
	
	private int timeoutConnectBt;
	
	
	/**
	 * Like the other Bluetooth timeouts, this stays 0 unless setTimeoutNoReceiveBt is called.
	 */
	private int timeoutNoReceiveBt;
	

	/**
	 * Modem phone number.
	 */
	private String modemPhoneNumber;

	/**
	 * Modem PIN code.
	 */
	private String modemPin;

	/**
	 * Modem call timeout.
	 */
	private int timeoutCall;

	/**
	 * Modem call retries.
	 */
	private int retriesCall;

	/**
	 * Modem call command.
	 */
	private String callCmd;

	/**
	 * Modem hang up command.
	 */
	private String hangUpCmd;

	/**
	 * Modem initialization command.
	 */
	private String modemInit;

	/**
	 * Modem end command.
	 */
	private String modemCmdEnd;
	
	/**
	 * Sleep time.
	 */
	private long sleepTime = 100;

	/**
	 * Buffer size.
	 */
	private int bufferSize = 1024;

	/**
	 * Log path of the physical layer.
	 */
	private String logPathPhysicalLayer;
	
	/**
	 * Gets the dedicated master address for this MUT.
	 * @return master address
	 */
	public final String getMasterAdress() {
		// Master, slave, USB and IP addresses start as null, while physicalAddress starts as an
		// empty string.
		return masterAdress;
	}
	
	/**
	 * 
	 * @param masterAdressCfg is master address
	 */
	public final void setMasterAdress(final String masterAdressCfg) {
		
		// No validation: null or any string is stored as given. The other setters in this class
		// also store values unchecked.
		this.masterAdress = masterAdressCfg;
	}	
	
	/**
	 * Gets the dedicated slave address for this MUT.
	 * @return slave address
	 */
	public final String getSlaveAdress() {
		return slaveAdress;
	}
	
	/**
	 * 
	 * @param slaveAdressCfg is slave address
	 */
	public final void setSlaveAdress(final String slaveAdressCfg) {
		
		this.slaveAdress = slaveAdressCfg;
	}
	
	/**
	 * Gets the usb address.
	 * @return usb address
	 */
	public final String getUsbAddress() {
		return usbAddress;
	}
	
	/**
	 *  
	 * @param anUsbAddress is usb address
	 */
	public final void setUsbAddress(final String anUsbAddress) {
		
		this.usbAddress = anUsbAddress;
	}
	
	/**
	 * Gets the ip address.
	 * @return ip address 
	 */
	public final String getIpAdress() {
		return ipAdress;
	}
	
	/**
	 * 
	 * @param anIpAdress is ip address
	 */
	public final void setIpAdress(final String anIpAdress) {
		
		this.ipAdress = anIpAdress;
	}
	
	/**
	 * Gets the serial com port.
	 * @return serial com port
	 */
	public final String getSerialComPort() {
		return serialComPort;
	}
	
	/**
	 * 
	 * @param aSerialComPort is serial com port
	 */
	public final void setSerialComPort(final String aSerialComPort) {
		
		this.serialComPort = aSerialComPort;
	}
	
	/**
	 * Gets the (serial) baud rate.
	 * @return serial baud rate
	 */
	public final int getSerialBaudRate() {
		return serialBaudRate;
	}
	
	/**
	 * 
	 * @param aSerialBaudRate is serial baud rate
	 */
	public final void setSerialBaudRate(final int aSerialBaudRate) {
		
		this.serialBaudRate = aSerialBaudRate;
	}
	
	/**
	 * Gets the configured M-Bus baud rate.
	 * @return MBus baud rate
	 */
	public final int getMbusBaudrate() {
		return mbusBaudrate;
	}

	/**
	 * 
	 * @param anMbusBaudrate is MBus baud rate
	 */
	public final void setMbusBaudrate(final int anMbusBaudrate) {
		
		// Stored unchecked; 0 or negative values are kept.
		this.mbusBaudrate = anMbusBaudrate;
	}
	
	/**
	 * Gets the M-Bus user name.
	 * @return M-Bus user name
	 */
	public final String getMbusUser() {
		return mbusUser;
	}

	/**
	 * 
	 * @param anMbusUser is M-Bus user name
	 */
	public final void setMbusUser(final String anMbusUser) {
		
		this.mbusUser = anMbusUser;
	}
	
	/**
	 * Gets the M-Bus password.
	 * @return M-Bus password
	 */
	public final String getMbusPassword() {
		return mbusPassword;
	}

	/**
	 * 
	 * @param anMbusPassword is M-Bus password
	 */
	public final void setMbusPassword(final String anMbusPassword) {
		
		this.mbusPassword = anMbusPassword;
	}
	
	/**
	 * Gets the bt no answer timeout
	 * @return bt no answer timeout
	 */
	public final int getTimeoutNoAnswerBt() {
		return timeoutNoAnswerBt;
	}
	
	/**
	 * 
	 * @param aTimeoutNoAnswerBt is bt no answer timeout
	 */
	public final void setTimeoutNoAnswerBt(final int aTimeoutNoAnswerBt) {
		
		this.timeoutNoAnswerBt = aTimeoutNoAnswerBt;
	}
	
	/**
	 * Gets the bt no data follows timeout
	 * @return bt no data follows timeout
	 */
	public final int getTimeoutNoDataFollowsBt() {
		return timeoutNoDataFollowsBt;
	}
	
	/**
	 * 
	 * @param aTimeoutNoDataFollowsBt is bt no data follows timeout
	 */
	public final void setTimeoutNoDataFollowsBt(final int aTimeoutNoDataFollowsBt) {
		
		this.timeoutNoDataFollowsBt = aTimeoutNoDataFollowsBt;
	}
	
	
	/**
	 * Gets the bt after telegram timeout.
	 * @return bt after telegram timeout
	 */
	public final int getTimeoutAfterTelegramBt() {
		return timeoutAfterTelegramBt;
	}
	
	/**
	 * 
	 * @param aTimeoutAfterTelegramBt is bt after telegram timeout
	 */
	public final void setTimeoutAfterTelegramBt(final int aTimeoutAfterTelegramBt) {
		
		this.timeoutAfterTelegramBt = aTimeoutAfterTelegramBt;
	}
	
	/**
	 * Gets the bt wake up timeout.
	 * @return bt wake up timeout
	 */
	public final int getTimeoutWakeUpBt() {
		return timeoutWakeUpBt;
	}
	
	/**
	 * 
	 * @param aTimeoutWakeUpBt is bt wake up timeout
	 */
	public final void setTimeoutWakeUpBt(final int aTimeoutWakeUpBt) {
		
		this.timeoutWakeUpBt = aTimeoutWakeUpBt;
	}
	
	/**
	 * Gets the bt connect timeout.
	 * @return bt connect timeout
	 */
	public final int getTimeoutConnectBt() {
		return timeoutConnectBt;
	}
	
	/**
	 * 
	 * @param aTimeoutConnectBt is bt connect timeout
	 */
	public final void setTimeoutConnectBt(final int aTimeoutConnectBt) {
		
		this.timeoutConnectBt = aTimeoutConnectBt;
	}
	
	/**
	 * Gets the bt no receive timeout.
	 * @return bt no receive timeout
	 */
	public final int getTimeoutNoReceiveBt() {
		return timeoutNoReceiveBt;
	}
	
	/**
	 * 
	 * @param aTimeoutNoReceiveBt is bt no receive timeout
	 */
	public final void setTimeoutNoReceiveBt(final int aTimeoutNoReceiveBt) {
		
		this.timeoutNoReceiveBt = aTimeoutNoReceiveBt;
	}

	/**
	 * Get the modem phone number.
	 * @return modem phone number
	 */
	public final String getModemPhoneNumber() {
		return modemPhoneNumber;
	}

	/**
	 * Set the modem phone number.
	 * @param modemPhoneNumberCfg modem phone number
	 */
	public final void setModemPhoneNumber(final String modemPhoneNumberCfg) {
		this.modemPhoneNumber = modemPhoneNumberCfg;
	}

	/**
	 * Get the modem PIN code.
	 * @return modem PIN code
	 */
	public final String getModemPin() {
		// The PIN is kept as a plain String and returned as stored; it is null until set.
		return modemPin;
	}
	/**
	 * Set the modem PIN code.
	 * @param modemPinCfg modem PIN code
	 */
	public final void setModemPin(final String modemPinCfg) {
		this.modemPin = modemPinCfg;
	}
	
	/**
	 * Get the modem call timeout.
	 * @return modem call timeout
	 */
	public final int getTimeoutCall() {
		// timeoutCall and retriesCall have no initializer, so both read 0 until set.
		return timeoutCall;
	}
	/**
	 * Set the modem call timeout.
	 * @param aTimeoutCall modem call timeout
	 */
	public final void setTimeoutCall(final int aTimeoutCall) {
		this.timeoutCall = aTimeoutCall;
	}
	

	/**
	 * Get the modem call retries.
	 * @return modem call retries
	 */
	public final int getRetriesCall() {
		return retriesCall;
	}

	/**
	 * Set the modem call retries.
	 * @param aRetriesCall modem call retries
	 */
	public final void setRetriesCall(final int aRetriesCall) {
		this.retriesCall = aRetriesCall;
	}
	
	/**
	 * Get the modem call command.
	 * @return modem call command
	 */
	public final String getCallCmd() {
		// All modem command strings are null until set.
		return callCmd;
	}
	
	/**
	 * Set the modem call command.
	 * @param aCallCmd modem call command
	 */
	public final void setCallCmd(final String aCallCmd) {
		this.callCmd = aCallCmd;
	}
	
	/**
	 * Get the modem hang up command.
	 * @return modem hang up command
	 */
	public final String getHangUpCmd() {
		return hangUpCmd;
	}
	
	/**
	 * Set the modem hang up command.
	 * @param anHangUpCmd modem hang up command
	 */
	public final void setHangUpCmd(final String anHangUpCmd) {
		this.hangUpCmd = anHangUpCmd;
	}
	
	/**
	 * Get the modem initialization command.
	 * @return modem initialization command
	 */
	public final String getModemInit() {
		return modemInit;
	}
	
	/**
	 * Set the modem initialization command.
	 * @param aModemInit modem initialization command
	 */
	public final void setModemInit(final String aModemInit) {
		this.modemInit = aModemInit;
	}
	

	/**
	 * Get the modem end command.
	 * @return modem end command
	 */
	public final String getModemCmdEnd() {
		return modemCmdEnd;
	}

	/**
	 * Set the modem end command.
	 * @param aModemCmdEnd modem end command
	 */
	public final void setModemCmdEnd(final String aModemCmdEnd) {
		this.modemCmdEnd = aModemCmdEnd;
	}

	/**
	 * @return the logPathPhysicalLayer
	 */
	public final String getLogPathPhysicalLayer() {
		return this.logPathPhysicalLayer;
	}

	/**
	 * @param logPathPhysicalLayer
	 *            the logPathPhysicalLayer to set
	 */
	public final void setLogPathPhysicalLayer(final String logPathPhysicalLayer) {
		this.logPathPhysicalLayer = logPathPhysicalLayer;
	}
	
	/**
	 * @return the protocolLayer
	 */
	public final EnumProtocolLayer getProtocolLayer() {
		// Defaults to HY_GROUP_IRDA. A null passed to setProtocolLayer replaces it, so this can
		// return null.
		return protocolLayer;
	}
	
	/**
	 * @return Communication mode
	 */
	public final EnumCommunicationLayer getCommunicationLayer() {
		// Defaults to HYD_OPTO_HEAD; null is possible after setCommunicationLayer(null).
		return communicationLayer;
	}
	
	/**
	 * @return Gets Physical layer mode
	 */
	public final EnumPhysicalLayer getPhysicalLayer() {
		// Defaults to BLUETOOTH; null is possible after setPhysicalLayer(null).
		return physicalLayer;
	}

	
	/**
	 * 
	 * @return physical address
	 */
	public final String getPhysicalAddress() {
		// Starts as an empty string rather than null; setPhysicalAddress(null) makes it null.
		return physicalAddress;
	}
	
	/**
	 * Get point to point
	 * @return point to point
	 */
	public final boolean isPointToPoint() {
		return pointToPoint;
	}
	
	/**
	 * @return Get primary addressing
	 */
	public final boolean isPrimaryAddressing() {
		return primaryAddressing;
	}
	
	/**
	 * @return Is modem connection
	 */
	public final boolean isModemConnection() {
		return modemConnection;
	}
	
	/**
	 * @return Already identified
	 */
	public final boolean isAlreadyIdentified() {
		return alreadyIdentified;
	}
	
	/**
	 * @return Open action list
	 */
	public final String getOpenActionList() {
		// Starts as an empty string rather than null; setOpenActionList(null) makes it null.
		return openActionList;
	}
	
	/**
	 * @return the port
	 */
	public final int getPort() {
		// Defaults to 10001. setPort does not range-check, so values outside 0 to 65535 are kept.
		return this.port;
	}

	/**
	 * @param port
	 *            the port to set
	 */
	public final void setPort(final int port) {
		this.port = port;
	}
	
	/**
	 * @return the dataBits
	 */
	public final int getDataBits() {
		// Defaults to 8.
		return this.dataBits;
	}
	
	/**
	 * @return the stopBits
	 */
	public final EnumStopBit getStopBits() {
		// Defaults to ONE.
		return this.stopBits;
	}
	
	/**
	 * @return the parity
	 */
	public final EnumParity getParity() {
		// Defaults to EVEN.
		return this.parity;
	}
	
	/**
	 * @return the rts
	 */
	public final EnumRTS getRts() {
		return this.rts;
	}
	
	/**
	 * @return the dtr
	 */
	public final EnumDTR getDtr() {
		return this.dtr;
	}
	
	/**
	 * @return setMBusBaudrate
	 */
	public final boolean isSetMBusBaudrate() {
		return setMBusBaudrate;
	}
	
	/**
	 * @return the retries
	 */	
	public final int getRetries() {
		// retries, retriesWakeUp, retriesReOpen and triesWakeUp each default to 1; setters accept
		// 0 or negative values.
		return this.retries;
	}	
		
	/**
	 * @return the retriesWakeup
	 */	
	public final int getRetriesWakeUp() {
		return this.retriesWakeUp;
	}	
	
	/**
	 * @return the retriesReOpen
	 */	
	public final int getRetriesReOpen() {
		return this.retriesReOpen;
	}	
	
	/**
	 * @return Number of wake up tries
	 */
	public final int getTriesWakeUp() {
		return triesWakeUp;
	}
	
	/**
	 * @return Timeout in ms for no answer
	 */
	public final int getTimeoutNoAnswer() {
		// Defaults to 509 ms.
		return timeoutNoAnswer;
	}
	
	/**
	 * @return Timeout in ms for no data follows
	 */
	public final int getTimeoutNoDataFollows() {
		// Defaults to 10 ms, the same as timeoutAfterTelegram.
		return timeoutNoDataFollows;
	}
	
	/**
	 * @return Timeout in ms after telegram reading
	 */
	public final int getTimeoutAfterTelegram() {
		return timeoutAfterTelegram;
	}
	
	/**
	 * @return Timeout in ms for waking up
	 */
	public final int getTimeoutWakeUp() {
		// Defaults to 500 ms.
		return timeoutWakeUp;
	}
	
	/**
	 * @return Timeout in ms for connecting
	 */
	public final int getTimeoutConnect() {
		// Defaults to 1000 ms, the same as timeoutNoReceive.
		return timeoutConnect;
	}
	
	/**
	 * @return Timeout in ms for no receiving message
	 */
	public final int getTimeoutNoReceive() {
		return timeoutNoReceive;
	}
	
	/**
	 * @param protocolLayerCfg
	 *            Sets protocol layer
	 */
	public final void setProtocolLayer(final EnumProtocolLayer protocolLayerCfg) {
		this.protocolLayer = protocolLayerCfg;
	}
	
	/**
	 * @param communicationLayerCfg Sets communication layer
	 */
	public final void setCommunicationLayer(final EnumCommunicationLayer communicationLayerCfg) {
		this.communicationLayer = communicationLayerCfg;
	}
	
	/**
	 * @param physicalLayerCfg Sets physical layer
	 */
	public final void setPhysicalLayer(final EnumPhysicalLayer physicalLayerCfg) {
		this.physicalLayer = physicalLayerCfg;
	}
	
	/**
	 * @param pointToPointCfg Sets point to point
	 */
	public final void setPointToPoint(final boolean pointToPointCfg) {
		this.pointToPoint = pointToPointCfg;
	}
	
	/**
	 * @param primaryAddressingCfg Sets primary addressing
	 */
	public final void setPrimaryAddressing(final boolean primaryAddressingCfg) {
		this.primaryAddressing = primaryAddressingCfg;
	}
	
	/**
	 * @param modemConnectionCfg Sets modem connection
	 */
	public final void setModemConnection(final boolean modemConnectionCfg) {
		this.modemConnection = modemConnectionCfg;
	}
	
	/**
	 * @param alreadyIdentifiedCfg Sets already identified
	 */
	public final void setAlreadyIdentified(final boolean alreadyIdentifiedCfg) {
		this.alreadyIdentified = alreadyIdentifiedCfg;
	}
	
	/**
	 * @param openActionListCfg
	 *            Sets open action list
	 */
	public final void setOpenActionList(final String openActionListCfg) {
		this.openActionList = openActionListCfg;
	}

	/**
	 * @param physicalAddressCfg
	 *            Sets physical address
	 */
	public final void setPhysicalAddress(final String physicalAddressCfg) {
		this.physicalAddress = physicalAddressCfg;
	}

	/**
	 * @param dataBitsCfg
	 *            the dataBits to set
	 */
	public final void setDataBits(final int dataBitsCfg) {
		this.dataBits = dataBitsCfg;
	}

	/**
	 * @param stopBitsCfg
	 *            the stopBits to set
	 */
	public final void setStopBits(final EnumStopBit stopBitsCfg) {
		this.stopBits = stopBitsCfg;
	}

	/**
	 * @param parityCfg
	 *            the parity to set
	 */
	public final void setParity(final EnumParity parityCfg) {
		this.parity = parityCfg;
	}

	/**
	 * @param rtsCfg
	 *            rts the RTS to set
	 */
	public final void setRts(final EnumRTS rtsCfg) {
		this.rts = rtsCfg;
	}

	/**
	 * @param dtrCfg
	 *            the DTR to set
	 */
	public final void setDtr(final EnumDTR dtrCfg) {
		this.dtr = dtrCfg;
	}

	/**
	 * @param setMBusBaudrateCfg
	 *            the setMBusBaudrate to set
	 */
	public final void setSetMBusBaudrate(final boolean setMBusBaudrateCfg) {
		this.setMBusBaudrate = setMBusBaudrateCfg;
	}

	/**
	 * @param retriesCfg
	 *            the retries to set
	 */
	public final void setRetries(final int retriesCfg) {
		this.retries = retriesCfg;
	}
	
	/**
	 * @param retriesWakeupCfg
	 *            the retriesWakeup to set
	 */
	public final void setRetriesWakeUp(final int retriesWakeupCfg) {
		this.retriesWakeUp = retriesWakeupCfg;
	}
	
	/**
	 * @param retriesReOpenCfg
	 *            the retriesReOpen to set
	 */
	public final void setRetriesReOpen(final int retriesReOpenCfg) {
		this.retriesReOpen = retriesReOpenCfg;
	}

	/**
	 * @param triesWakeUpCfg
	 *            Number of wake up tries
	 */
	public final void setTriesWakeUp(final int triesWakeUpCfg) {
		this.triesWakeUp = triesWakeUpCfg;
	}

	/**
	 * @param timeoutNoAnswerCfg
	 *            Timeout in ms for no answer
	 */
	public final void setTimeoutNoAnswer(final int timeoutNoAnswerCfg) {
		this.timeoutNoAnswer = timeoutNoAnswerCfg;
	}

	/**
	 * @param timeoutNoDataFollowsCfg Timeout in ms for no data follows
	 */
	public final void setTimeoutNoDataFollows(final int timeoutNoDataFollowsCfg) {
		this.timeoutNoDataFollows = timeoutNoDataFollowsCfg;
	}

	/**
	 * @param timeoutAfterTelegramCfg Timeout in ms after telegram reading
	 */
	public final void setTimeoutAfterTelegram(final int timeoutAfterTelegramCfg) {
		this.timeoutAfterTelegram = timeoutAfterTelegramCfg;
	}

	/**
	 * @param timeoutWakeUpCfg Timeout in ms for waking up
	 */
	public final void setTimeoutWakeUp(final int timeoutWakeUpCfg) {
		this.timeoutWakeUp = timeoutWakeUpCfg;
	}

	/**
	 * @param timeoutConnectCfg Timeout in ms for connecting
	 */
	public final void setTimeoutConnect(final int timeoutConnectCfg) {
		this.timeoutConnect = timeoutConnectCfg;
	}

	/**
	 * @param timeoutNoReceiveCfg Timeout in ms for no receiving message
	 */
	public final void setTimeoutNoReceive(final int timeoutNoReceiveCfg) {
		this.timeoutNoReceive = timeoutNoReceiveCfg;
	}

	/**
	 * 
	 * @return sleepTime
	 */
	public final long getSleepTime() {
		// Defaults to 100 and is a long, unlike the int timeouts.
		return sleepTime;
	}
	
	/**
	 * 
	 * @param sleepTimeCfg is sleep time
	 */
	public final void setSleepTime(final long sleepTimeCfg) {
		
		this.sleepTime = sleepTimeCfg;
	}
	
	/**
	 * 
	 * @return bufferSize
	 */
	public final int getBufferSize() {
		// Defaults to 1024; setBufferSize accepts 0 or negative values unchanged.
		return bufferSize;
	}

	/**
	 * 
	 * @param bufferSizeCfg is buffer size
	 */
	public final void setBufferSize(final int bufferSizeCfg) {
		
		this.bufferSize = bufferSizeCfg;
	}	
}
