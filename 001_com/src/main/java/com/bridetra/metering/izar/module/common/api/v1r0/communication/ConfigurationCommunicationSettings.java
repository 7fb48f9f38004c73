package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumDTR;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumParity;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumRTS;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumStopBit;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.sitp.SitpKeyInformation;
import com.bridetra.metering.izar.module.common.api.v1r0.mbus.MbusSecondaryAddress;

/** Configuration settings for the various types of interface.
 *
 * This settings contain the communication-layer settings.
 *
 ***/

@ApiBeanMarker
public final class ConfigurationCommunicationSettings {

    //-- Attributes --------------------------------------------------------------------------------------

    // Types of interfaces.
    private EnumProtocolLayer protocolLayer        = EnumProtocolLayer.HY_GROUP_IRDA;
    /**
     * toString calls name() on all three layers, so none of them may be null when it runs.
     */
    private EnumCommunicationLayer communicationLayer = EnumCommunicationLayer.HYD_OPTO_HEAD;
    /**
     * With the BLUETOOTH default, toString on a new instance prints the bluetooth settings.
     */
    private EnumPhysicalLayer physicalLayer        = EnumPhysicalLayer.BLUETOOTH;

    /** Point to point communication. True when the communication
        will be done only between the local and one remote station. */
    private boolean pointToPoint = false;

    /** Time to sleep */
    private long sleepTime = 100;

    /** size of read buffer */
    private int bufferSize = 1024;

    /** path for logfile. Is set to null if not used
    */
    private String logPathPhysicalLayer = null;

    /**
     * Every submodule is created up front, so the delegating accessors work on a new instance.
     * Each delegating accessor dereferences its submodule without a null check.
     */
    private ConfigurationCommunicationSettingsModem modem = new ConfigurationCommunicationSettingsModem();
    private ConfigurationCommunicationSettingsUsb usb = new ConfigurationCommunicationSettingsUsb();
    private ConfigurationCommunicationSettingsSerial serial = new ConfigurationCommunicationSettingsSerial();
    private ConfigurationCommunicationSettingsBluetooth bluetooth = new ConfigurationCommunicationSettingsBluetooth();
    private ConfigurationCommunicationSettingsApp app = new ConfigurationCommunicationSettingsApp();
    private ConfigurationCommunicationSettingsSitp sitp = new ConfigurationCommunicationSettingsSitp();
    private ConfigurationCommunicationSettingsEthernet ethernet = new ConfigurationCommunicationSettingsEthernet();
    private ConfigurationCommunicationSettingsIzarCenter center = new ConfigurationCommunicationSettingsIzarCenter();

    /**
     * The copy constructor does not copy this field, so a copy always starts without a tag. The
     * stored object is not type-checked.
     */
    private Object androidNfcTag;

    //-- Methods -----------------------------------------------------------------------------------------

    /** Create a new instance.*/
    public ConfigurationCommunicationSettings() { }

    /** Create a new instance by cloning another one.
     *
     * @param source The instance to be cloned.
     */
    public ConfigurationCommunicationSettings(final ConfigurationCommunicationSettings source) {
      // A null source keeps the field defaults instead of throwing.
      super();
      if (source == null) {
        return;
      }
      // Enums and strings are immutable, so copying their references is enough.
      this.protocolLayer = source.protocolLayer;
      this.communicationLayer = source.communicationLayer;
      this.physicalLayer = source.physicalLayer;
      this.pointToPoint = source.pointToPoint;
      this.sleepTime = source.sleepTime;
      this.bufferSize = source.bufferSize;
      // Null here means no logfile path is used.
      this.logPathPhysicalLayer = source.logPathPhysicalLayer;

      // duplicate submodule settings
      this.modem = new ConfigurationCommunicationSettingsModem(source.modem);
      // Like the modem settings above, each submodule is rebuilt through its copy constructor.
      // Setters called on the copy's submodules therefore change new objects, not those of the
      // source.
      this.usb = new ConfigurationCommunicationSettingsUsb(source.usb);
      this.serial = new ConfigurationCommunicationSettingsSerial(source.serial);
      this.bluetooth = new ConfigurationCommunicationSettingsBluetooth(source.bluetooth);
      this.app = new ConfigurationCommunicationSettingsApp(source.app);
      this.sitp = new ConfigurationCommunicationSettingsSitp(source.sitp);
      this.ethernet = new ConfigurationCommunicationSettingsEthernet(source.ethernet);
      this.center = new ConfigurationCommunicationSettingsIzarCenter(source.center);
    }

    /**
     * @return buffer size for reads
     */
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * @return the callCmd
     */
    public String getCallCmd() {
        // The modem command strings, phone number, pin, call timeout, call retries and connection
        // flag are all held by the modem submodule.
        return this.modem.getCallCmd();
    }

    /**
     * @return the communicationLayer
     */
    final public EnumCommunicationLayer getCommunicationLayer() {
        return this.communicationLayer;
    }

    /**
     * @return the dataBits
     */
    public int getDataBits() {
        // The serial line parameters (data bits, dtr, rts, parity, stop bits, baud rate and port)
        // are held by the serial submodule.
        return this.serial.getDataBits();
    }

    /**
     * @return the dtr
     */
    public EnumDTR getDtr() {
        return this.serial.getDtr();
    }

    /**
     * @return the hangUpCmd
     */
    public String getHangUpCmd() {
        return this.modem.getHangUpCmd();
    }

    /**
     * Gets the ip adress.
     *
     * @return the ip adress
     */
    public String getIpAdress() {
        // The IP address and port come from the ethernet submodule.
        return this.ethernet.getAddress();
    }

    /**
     * @return the logPathPhysicalLayer
     */
    public String getLogPathPhysicalLayer() {
        return this.logPathPhysicalLayer;
    }

    /**
     * @return Mbus baudrate
     */
    public int getMbusBaudrate() {
        // The M_Bus baudrate, user and password are held by the center submodule, not by the
        // serial one.
        return this.center.getMbusBaudrate();
    }

    /**
     * @return M_Bus password
     */
    public String getMbusPassword() {
        return this.center.getMbusPassword();
    }

    /**
     * @return M_Bus user
     */
    public String getMbusUser() {
        return this.center.getMbusUser();
    }

    /**
     * @return the modemCmdEnd string
     */
    public String getModemCmdEnd() {
        return this.modem.getCmdEnd();
    }

    /**
     * @return the modemInit
     */
    public String getModemInit() {
        return this.modem.getInit();
    }

    /**
     * @return the modemPhoneNumber
     */
    public String getModemPhoneNumber() {
        return this.modem.getPhoneNumber();
    }

    /**
     * @return the modemPin
     */
    public String getModemPin() {
        return this.modem.getPin();
    }

    /**
     * @return the open action list of the bluetooth settings
     */
    public String getOpenActionList() {
        // The open action list and the physical address both belong to the bluetooth submodule.
        return this.bluetooth.getOpenActionList();
    }

    /**
     * @return the parity
     */
    public EnumParity getParity() {
        return this.serial.getParity();
    }

    /**
     * @return the address
     */
    public String getPhysicalAddress() {
        // This always returns the bluetooth address, whatever the physical layer is. The USB and
        // ethernet addresses have their own accessors.
        return this.bluetooth.getAddress();
    }

    /**
     * @return the physicalLayer
     */
    final public EnumPhysicalLayer getPhysicalLayer() {
        return this.physicalLayer;
    }

    /**
     * Returns the port for Ethernet Connection<br><br>
     * See also {@link #getIpAdress()}
     *
     * @return the port
     */
    public int getPort() {
        return this.ethernet.getPort();
    }

    /**
     *
     * @return the protocolLayer
     */
    final public EnumProtocolLayer getProtocolLayer() {
        return this.protocolLayer;
    }

    /**
     *
     * @return number of retries per telegram
     */
    public int getRetries() {
        // Retries, wake-up counts and all timeouts except the modem call timeout are held by the
        // application-layer submodule.
        return app.getRetries();
    }

    /**
     * Gets the retries call.
     *
     * @return the retries call
     */
    public int getRetriesCall() {
        // Call retries live in the modem settings, unlike the other retry counts.
        return modem.getRetriesCall();
    }

    /**
     * @return Retries for re Open
     */
    public int getRetriesReOpen() {
        return this.app.getRetriesReOpen();
    }

    /**
     * @return Retries for wake up
     */
    public int getRetriesWakeUp() {
        return this.app.getRetriesWakeUp();
    }

    /**
     * @return the rts
     */
    public EnumRTS getRts() {
        return this.serial.getRts();
    }

    /**
     * @return the serialBaudRate
     */
    public int getSerialBaudRate() {
        return this.serial.getBaudRate();
    }

    /**
     * @return the serialPort
     */
    public String getSerialComPort() {
        return this.serial.getComPort();
    }

    /**
     * Gets the sleep time.
     *
     * @return the sleep time
     */
    public long getSleepTime() {
        return this.sleepTime;
    }

    /**
     * @return the stopBits
     */
    public EnumStopBit getStopBits() {
        return this.serial.getStopBits();
    }

    /**
     * @return the timeout after telegram
     */
    public int getTimeoutAfterTelegram() {
        // Each timeout has a separate Bt variant. The two sets are stored independently, and
        // nothing in this class picks one by physical layer.
        return app.getTimeoutAfterTelegram();
    }

    /**
     * @return the timeout after telegram (blueTooth)
     */
    public int getTimeoutAfterTelegramBt() {
        return app.getTimeoutAfterTelegramBt();
    }

    /**
     * @return the timeoutCall
     */
    public int getTimeoutCall() {
        return this.modem.getTimeoutCall();
    }

    /** Returns the timeout for Connection Total-Time <br><br>
      * See {@link #getTimeoutNoAnswer()} and {@link #getTimeoutAfterTelegram()}
      * @return the timeout connect
      */
    public int getTimeoutConnect() {
        return this.app.getTimeoutConnect();
    }

    /** Returns the timeout for Connection Total-Time (blueTooth) <br><br>
      * See {@link #getTimeoutNoAnswerBt()} and {@link #getTimeoutAfterTelegramBt()}
      * @return the timeout connect
      */
    public int getTimeoutConnectBt() {
        return app.getTimeoutConnectBt();
    }

    /** Returns the timeout for Connection before receiving or abort waiting after Start <br><br>
      * See {@link #getTimeoutConnect()} and {@link #getTimeoutAfterTelegram()}
      * @return the timeout
      */
    public int getTimeoutNoAnswer() {
        return app.getTimeoutNoAnswer();
    }

    /** Returns the timeout for Connection before receiving or abort waiting
      * after Start (blueTooth) <br><br>
      * See {@link #getTimeoutConnectBt()} and {@link #getTimeoutAfterTelegramBt()}
      * @return the timeout
      */
    public int getTimeoutNoAnswerBt() {
        return this.app.getTimeoutNoAnswerBt();
    }

    /** Returns the timeout for Connection before receiving the first Byte of the Device<br><br>
      * See {@link #getTimeoutConnect()} and {@link #getTimeoutAfterTelegram()}
      * @return the timeout
      */
    public int getTimeoutNoDataFollows() {
        return app.getTimeoutNoDataFollows();
    }

    /** Returns the timeout for Connection before receiving the first Byte of the Device (bluetooth)<br><br>
      * See {@link #getTimeoutConnectBt()} and {@link #getTimeoutAfterTelegramBt()}
      * @return the timeout
      */
    public int getTimeoutNoDataFollowsBt() {
        return app.getTimeoutNoDataFollowsBt();
    }

    /** Returns the timeout for Connection before receiving the next Byte after interruption <br><br>
      * See {@link #getTimeoutConnect()} and {@link #getTimeoutAfterTelegram()}
      * @return the timeout
      */
    public int getTimeoutNoReceive() {
        return this.app.getTimeoutNoReceive();
    }

    /** Returns the timeout for Connection before receiving the next Byte after interruption (Bluetooth) <br><br>
     * See {@link #getTimeoutConnectBt()} and {@link #getTimeoutAfterTelegramBt()}
     * @return the timeout
     */
   public int getTimeoutNoReceiveBt() {
       return app.getTimeoutNoReceiveBt();
   }

   /** Returns the timeout for Connection before or abort waiting after wake up <br><br>
      * See {@link #getTimeoutConnect()} and {@link #getTimeoutAfterTelegram()}
    * @return the timeout
    */
   public int getTimeoutWakeUp() {
       return this.app.getTimeoutWakeUp();
   }

   /** Returns the timeout for Connection before or abort waiting after wake up (Bluetooth) <br><br>
      * See {@link #getTimeoutConnectBt()} and {@link #getTimeoutAfterTelegramBt()}
    * @return the timeout
    */
   public int getTimeoutWakeUpBt() {
       return app.getTimeoutWakeUpBt();
   }

    /**
     *
     * @return number of send/receive cycles repeated after wake up
     */
    public int getTriesWakeUp() {
        return this.app.getTriesWakeUp();
    }

    /**
     * Gets the usb address.
     *
     * @return the usb address
     */
    public String getUsbAddress() {
        // The USB address is held by the usb submodule.
        return this.usb.getAddress();
    }

    /** Reads the connection flag of the ConfigurationCommunicationSettingsModem.
     * @return the connection flag of the modem settings
     */
    public boolean isModemConnection() {
        // The flag is stored only in the modem submodule, not in this class.
        return this.modem.isConnection();
    }

    /**
     * @return true if communication is single Point to Point
     */
    public boolean isPointToPoint() {
        return pointToPoint;
    }

    /**
     * @return true in case M_Bus baudrate is to be set on M_Bus device
     */
    public boolean isSetMBusBaudrate() {
        // The flag is held by the center submodule, next to the M_Bus baudrate it refers to.
        return this.center.isSetMBusBaudrate();
    }

    /**
     * @param bufferSize the bufferSize to set
     */
    public void setBufferSize(final int bufferSize) {
        // The value is stored as given; zero or negative sizes are not rejected here.
        this.bufferSize = bufferSize;
    }

    /**
     * @param callCmd the callcmd to set
     */
    public void setCallCmd(final String callCmd) {
        this.modem.setCallCmd(callCmd);
    }

    /**
     * @param communicationLayer the communicationLayer to set
     */
    final public void setCommunicationLayer(final EnumCommunicationLayer communicationLayer) {
        this.communicationLayer = communicationLayer;
    }

    /** @param dataBits the dataBits to set */
    public void setDataBits(final int dataBits) {
        this.serial.setDataBits(dataBits);
    }

    /**
     * @param dtr the dtr to set
     */
    public void setDtr(final EnumDTR dtr) {
        this.serial.setDtr(dtr);
    }

    /**
     * @param hangUpCmd the hangUpcmd to set
     */
    public void setHangUpCmd(final String hangUpCmd) {
        this.modem.setHangUpCmd(hangUpCmd);
    }

    /**
     * Sets the ip adress.
     *
     * @param ipAddress
     *          the ip adress
     */
    public void setIpAdress(final String ipAddress) {
        this.ethernet.setAddress(ipAddress);
    }

    /**
     * @param logPathPhysicalLayer the logPathPhysicalLayer to set
     */
    public void setLogPathPhysicalLayer(final String logPathPhysicalLayer) {
        this.logPathPhysicalLayer = logPathPhysicalLayer;
    }

    /**
     * @param mbusBaudrate the Mbus baudrate to set
     */
    public void setMbusBaudrate(final int mbusBaudrate) {
        this.center.setMbusBaudrate(mbusBaudrate);
    }

    /**
     * @param password M_Bus password to set
     */
    public void setMbusPassword(final String password) {
        this.center.setMbusPassword(password);
    }

    /**
     * @param user M_Bus user to be set
     */
    public void setMbusUser(final String user) {
        this.center.setMbusUser(user);
    }

    /**
     * @param modemCmdEnd the modemCmdEnd to set
     */
    public void setModemCmdEnd(final String modemCmdEnd) {
        this.modem.setCmdEnd(modemCmdEnd);
    }

    /** Writes the connection flag to the ConfigurationCommunicationSettingsModem.
    * @param modemConnection the connection flag of the modem settings
    */
    public void setModemConnection(final boolean modemConnection) {
        this.modem.setConnection(modemConnection);
    }

    /**
     * @param modemInit the modemInit to set
     */
    public void setModemInit(final String modemInit) {
        this.modem.setInit(modemInit);
    }

    /**
     * @param modemPhoneNumber the modemPhoneNumber to set
     */
    public void setModemPhoneNumber(final String modemPhoneNumber) {
        this.modem.setPhoneNumber(modemPhoneNumber);
    }

    /**
     * @param modemPin the modemPin to set
     */
    public void setModemPin(final String modemPin) {
        this.modem.setPin(modemPin);
    }

    /**
     * @param openActionList the open action list of the bluetooth settings
     */
    public void setOpenActionList(final String openActionList) {
        this.bluetooth.setOpenActionList(openActionList);
    }

    /**
     * @param parity the parity to set
     */
    public void setParity(final EnumParity parity) {
        this.serial.setParity(parity);
    }

    /**
     * @param physicalAddress the address to set
     */
    public void setPhysicalAddress(final String physicalAddress) {
        this.bluetooth.setAddress(physicalAddress);
    }

    /**
     * @param physicalLayer the physicalLayer to set
     */
    final public void setPhysicalLayer(final EnumPhysicalLayer physicalLayer) {
        this.physicalLayer = physicalLayer;
    }

    /**
     * @param pointToPoint true or false
     */
    public void setPointToPoint(final boolean pointToPoint) {
        this.pointToPoint = pointToPoint;
    }

    /**
     * Sets the port for Ethernet Connection.
     *
     * @param port the port
     */
    public void setPort(final int port) {
        this.ethernet.setPort(port);
    }

    /**
     *
     * @param protocolLayer the protocolLayer to set
     */
    final public void setProtocolLayer(final EnumProtocolLayer protocolLayer) {
        this.protocolLayer = protocolLayer;
    }

    /**
     *
     * @param retries to set
     */
    public void setRetries(final int retries) {
        this.app.setRetries(retries);
    }

    /**
     * Sets the retries call.
     *
     * @param retriesCall
     *          the retries call to set
     */
    public void setRetriesCall(final int retriesCall) {
        this.modem.setRetriesCall(retriesCall);
    }

    /**
     * @param retriesReOpen to set
     */
    public void setRetriesReOpen(final int retriesReOpen) {
        this.app.setRetriesReOpen(retriesReOpen);
    }

    /**
     * @param retriesWakeUp to set
     */
    public void setRetriesWakeUp(final int retriesWakeUp) {
        this.app.setRetriesWakeUp(retriesWakeUp);
    }

    /**
     * @param rts the rts to set
     */
    public void setRts(final EnumRTS rts) {
        this.serial.setRts(rts);
    }

    /**
     * @param serialBaudRate the serialBaudRate to set
     */
    public void setSerialBaudRate(final int serialBaudRate) {
        this.serial.setBaudRate(serialBaudRate);
    }

    /** @param serialComPort the serialPort to set */
    public void setSerialComPort(final String serialComPort) {
        this.serial.setComPort(serialComPort);
    }

    /**
     * @param setMBusBaudrate true in case MBus baudrate is to be set to baudrate defined in configuration
     */
    public void setSetMBusBaudrate(final boolean setMBusBaudrate) {
        this.center.setSetMBusBaudrate(setMBusBaudrate);
    }

    /**
     * Sets the sleep time.
     *
     * @param sleepTime
     *          the new sleep time
     */
    public void setSleepTime(final long sleepTime) {
        // The value is stored as given, with no range check.
        this.sleepTime = sleepTime;
    }

    /**
     * @param stopBits the stopBits to set
     */
    public void setStopBits(final EnumStopBit stopBits) {
        this.serial.setStopBits(stopBits);
    }

    /**
     * @param timeoutAfterTelegram to set
     */
    public void setTimeoutAfterTelegram(final int timeoutAfterTelegram) {
        this.app.setTimeoutAfterTelegram(timeoutAfterTelegram);
    }

    /**
     * @param timeoutAfterTelegram to set
     */
    public void setTimeoutAfterTelegramBt(final int timeoutAfterTelegram) {
        this.app.setTimeoutAfterTelegramBt(timeoutAfterTelegram);
    }

    /**
     * Sets the timeout to reach a modem partner.
     *
     * @param timeoutCall
     *          the timeout to set
     */
    public void setTimeoutCall(final int timeoutCall) {
        this.modem.setTimeoutCall(timeoutCall);
    }

    /**
     * @param timeoutConnect
     *          to set
     */
    public void setTimeoutConnect(final int timeoutConnect) {
        this.app.setTimeoutConnect(timeoutConnect);
    }

    /**
     * @param timeoutConnect
     *          to set
     */
    public void setTimeoutConnectBt(final int timeoutConnect) {
        this.app.setTimeoutConnectBt(timeoutConnect);
    }

    /**
     * @param timeoutNoAnswer
     *          to set
     */
    public void setTimeoutNoAnswer(final int timeoutNoAnswer) {
        this.app.setTimeoutNoAnswer(timeoutNoAnswer);
    }

    /**
     * @param timeoutNoAnswer to set
     */
    public void setTimeoutNoAnswerBt(final int timeoutNoAnswer) {
        this.app.setTimeoutNoAnswerBt(timeoutNoAnswer);
    }

    /**
     * @param timeoutNoDataFollows to set
     */
    public void setTimeoutNoDataFollows(final int timeoutNoDataFollows) {
        this.app.setTimeoutNoDataFollows(timeoutNoDataFollows);
    }

    /**
     * @param timeoutNoDataFollows to set
     */
    public void setTimeoutNoDataFollowsBt(final int timeoutNoDataFollows) {
        this.app.setTimeoutNoDataFollowsBt(timeoutNoDataFollows);
    }

    /**
     * @param timeoutNoReceive to set
     */
    public void setTimeoutNoReceive(final int timeoutNoReceive) {
        this.app.setTimeoutNoReceive(timeoutNoReceive);
    }

    /**
     * @param timeoutNoReceive to set
     */
    public void setTimeoutNoReceiveBt(final int timeoutNoReceive) {
        this.app.setTimeoutNoReceiveBt(timeoutNoReceive);
    }

    /**
     * @param timeoutWakeUp to set
     */
    public void setTimeoutWakeUp(final int timeoutWakeUp) {
        this.app.setTimeoutWakeUp(timeoutWakeUp);
    }

   /**
     * @param timeoutWakeUp to set
     */
    public void setTimeoutWakeUpBt(final int timeoutWakeUp) {
        this.app.setTimeoutWakeUpBt(timeoutWakeUp);
    }

    /**
     * @param triesWakeUp to set
     */
    public void setTriesWakeUp(final int triesWakeUp) {
        this.app.setTriesWakeUp(triesWakeUp);
    }

    /**
     * Sets the usb address.
     *
     * @param usbAdress
     *          the usb address
     */
    public void setUsbAddress(final String usbAdress) {
        this.usb.setAddress(usbAdress);
    }

    /** @return sitpKeyInformation  see {@link SitpKeyInformation}
     */
    public SitpKeyInformation getSitpKeyInformation() {
        // The key information and the device address are both held by the sitp submodule.
        return this.sitp.getKeyInformation();
    }


    /** @param sitpKeyInformation value see {@link SitpKeyInformation}
     */
    public void setSitpKeyInformation(final SitpKeyInformation sitpKeyInformation) {
        this.sitp.setKeyInformation(sitpKeyInformation);
    }

   /**
    * Gets the address of the device used by sitp.
    * @return SitpDeviceAddress
    */
    public MbusSecondaryAddress getSitpDeviceAddress() {
        return this.sitp.getDeviceAddress();
    }

   /**
    * Sets the address of the device used by sitp.
    * @param sitpDeviceAddress the device address
    */
    public void setSitpDeviceAddress(final MbusSecondaryAddress sitpDeviceAddress) {
        this.sitp.setDeviceAddress(sitpDeviceAddress);
    }


    /**
     * Gets the modem settings.
     *
     * @return the modem settings
     */
    public ConfigurationCommunicationSettingsModem getModemSettings() {
        // Returns the live submodule, not a copy, so changes made through it alter this
        // configuration. The same holds for the other submodule getters.
        return (this.modem);
    }

    /**
     * Gets the usb settings.
     *
     * @return the usb settings
     */
    public ConfigurationCommunicationSettingsUsb getUsbSettings() {
        return (this.usb);
    }

    /**
     * Gets the serial settings.
     *
     * @return the serial settings
     */
    public ConfigurationCommunicationSettingsSerial getSerialSettings() {
        return (this.serial);
    }

    /**
     * Gets the bluetooth settings.
     *
     * @return the bluetooth settings
     */
    public ConfigurationCommunicationSettingsBluetooth getBluetoothSettings() {
        return (this.bluetooth);
    }

    /**
     * Gets the application layer settings.
     *
     * @return the application layer settings
     */
    public ConfigurationCommunicationSettingsApp getApplicationLayerSettings() {
        return (this.app);
    }

    /**
     * Gets the sitp settings.
     *
     * @return the sitp settings
     */
    public ConfigurationCommunicationSettingsSitp getSitpSettings() {
        return (this.sitp);
    }

    /**
     * Gets the ethernet settings.
     *
     * @return the ethernet settings
     */
    public ConfigurationCommunicationSettingsEthernet getEthernetSettings() {
        return (this.ethernet);
    }

    /**
     * Gets the center settings.
     *
     * @return the center settings
     */
    public ConfigurationCommunicationSettingsIzarCenter getCenterSettings() {
        return (this.center);
    }

    /**
     * Sets the modem settings.
     *
     * @param modem
     *          the instance with the modem settings
     * @return the configuration communication settings
     */
    public ConfigurationCommunicationSettings setModemSettings(final ConfigurationCommunicationSettingsModem modem) {
        // Stores the given instance itself, so the caller and this configuration share it
        // afterwards. Passing null makes every modem accessor above throw NullPointerException.
        this.modem = modem;
        // Returning this lets several set...Settings calls be chained.
        return (this);
    }

    /**
     * Sets the usb settings.
     *
     * @param usb
     *          the instance with the usb settings
     * @return the configuration communication settings
     */
    public ConfigurationCommunicationSettings setUsbSettings(final ConfigurationCommunicationSettingsUsb usb) {
        // The instance is shared, not copied; null breaks the USB address accessors.
        this.usb = usb;
        return (this);
    }

    /**
     * Sets the serial settings.
     *
     * @param serial
     *          the instance with the serial settings
     * @return the configuration communication settings
     */
    public ConfigurationCommunicationSettings setSerialSettings(final ConfigurationCommunicationSettingsSerial serial) {
        // The instance is shared, not copied; null breaks the serial accessors and the SERIAL and
        // SERIAL_MODEM branches of toString.
        this.serial = serial;
        return (this);
    }

    /**
     * Sets the bluetooth settings.
     *
     * @param bluetooth
     *          the instance with the bluetooth settings
     * @return the configuration communication settings
     */
    public ConfigurationCommunicationSettings setBluetoothSettings(final ConfigurationCommunicationSettingsBluetooth bluetooth) {
        // The instance is shared, not copied; null breaks the bluetooth accessors.
        this.bluetooth = bluetooth;
        return (this);
    }

    /**
     * Sets the application layer settings.
     *
     * @param app
     *          the instance with the app settings
     * @return the configuration communication settings
     */
    public ConfigurationCommunicationSettings setApplicationLayerSettings(final ConfigurationCommunicationSettingsApp app) {
        // The instance is shared, not copied; null breaks the retry and timeout accessors and
        // toString.
        this.app = app;
        return (this);
    }

    /**
     * Sets the sitp settings.
     *
     * @param sitp
     *          the instance with the sitp settings
     * @return the configuration communication settings
     */
    public ConfigurationCommunicationSettings setSitpSettings(final ConfigurationCommunicationSettingsSitp sitp) {
        // The instance is shared, not copied; null breaks the sitp accessors.
        this.sitp = sitp;
        return (this);
    }

    /**
     * Sets the ethernet settings.
     *
     * @param ethernet
     *          the instance with the ethernet settings
     * @return the configuration communication settings
     */
    public ConfigurationCommunicationSettings setEthernetSettings(final ConfigurationCommunicationSettingsEthernet ethernet) {
        // The instance is shared, not copied; null breaks the address and port accessors.
        this.ethernet = ethernet;
        return (this);
    }

    /**
     * Sets the center settings.
     *
     * @param center
     *          the instance with the center
     * @return the configuration communication settings
     */
    public ConfigurationCommunicationSettings setCenterSettings(final ConfigurationCommunicationSettingsIzarCenter center) {
        // The instance is shared, not copied; null breaks the M_Bus accessors.
        this.center = center;
        return (this);
    }

    /**
     * To string.
     *
     * @return the string
     */
    @Override
    public String toString() {
        // A null layer throws NullPointerException at name() or at the switch below.
        final EnumPhysicalLayer anInterfacePhysical = getPhysicalLayer();
        final EnumCommunicationLayer anInterfaceCommunication = getCommunicationLayer();
        final EnumProtocolLayer anInterfaceProtocol = getProtocolLayer();

        final StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("ConfigurationCommunicationSettings={\n");
        stringBuilder.append("Physical interface=");
        stringBuilder.append(anInterfacePhysical.name());
        stringBuilder.append('\n');

        // Append configuration string of each interface.
        switch (anInterfacePhysical) {
            // Only the settings block of the selected physical interface is printed.
            case BLUETOOTH:
                stringBuilder.append(getBluetoothSettings());
                break;

            case SERIAL:
                stringBuilder.append(getSerialSettings());
                break;

            case USB:
                stringBuilder.append(getUsbSettings());
                break;

            // A serial modem prints the serial port settings; the modem settings follow only when
            // the communication layer is MODEM.
            case SERIAL_MODEM:
                stringBuilder.append(getSerialSettings());
                break;

            case ETHERNET:
                stringBuilder.append(getEthernetSettings());
                break;

            // Other physical layers add no settings block.
            default:
                break;
        }

        stringBuilder.append("Communication interface=");
        stringBuilder.append(anInterfaceCommunication.name());
        stringBuilder.append('\n');
        if (anInterfaceCommunication == EnumCommunicationLayer.MODEM) {
            stringBuilder.append(getModemSettings());
        }

        stringBuilder.append("Application interface=");
        stringBuilder.append(anInterfaceProtocol.name());
        stringBuilder.append('\n');

        // The application-layer settings are printed for every layer combination.
        stringBuilder.append(getApplicationLayerSettings());
        stringBuilder.append('}');
        return (stringBuilder.toString());
    }

    /**
     * Return current android nfc tag.
     * @return android nfc tag
     */
    public Object getAndroidNfcTag() {
        // The tag is returned as stored, with no type check, and is null unless set.
        return this.androidNfcTag;
    }

    /**
     * Set a android nfc tag.
     * @param nfcTag nfc tag
     */
    public void setAndroidNfcTag(final Object nfcTag) {
        this.androidNfcTag = nfcTag;
    }
 }
