package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumDTR;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumParity;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumRTS;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.mbus.EnumStopBit;

/**
 * Configuration for the serial settings
 *
 */
@ApiBeanMarker
public final class ConfigurationCommunicationSettingsSerial {

    /**
     * The serial port name, use i.e. 'COM1 or /dev/ttyS1'
     */
    private String comPort;

    /**
     * The data bits to use, default is 8 bits
     */
    private int dataBits = 8;

    /**
     * The stop bits to use, default is one stop bit
     */
    private EnumStopBit stopBits = EnumStopBit.ONE;

    /**
     * The parity to use, default is even
     */
    private EnumParity parity = EnumParity.EVEN;

    /**
     * Optional serial device specific option. RTS state.
     */
    private EnumRTS rts = EnumRTS.SET;

    /**
     * Optional serial device specific option. DTR state.
     */
    private EnumDTR dtr = EnumDTR.SET;

    /**
     * The baud rate to use
     */
    private int baudRate;

    /**
     * Default constructor
     */
    public ConfigurationCommunicationSettingsSerial() {
        // Defaults are 8 data bits, one stop bit, even parity, and RTS and DTR set. The port name
        // starts as null and the baud rate at 0.
        super();
    }

    /**
     * Copy constructor
     *
     * @param orig Object to copy
     */
    public ConfigurationCommunicationSettingsSerial(final ConfigurationCommunicationSettingsSerial orig) {
        super();

        // A null original keeps these defaults.
        if (orig == null) {
            return;
        }

        // Enum constants and strings are immutable, so sharing them keeps the copy independent.
        this.comPort = orig.comPort;
        this.dataBits = orig.dataBits;
        this.stopBits = orig.stopBits;
        this.parity = orig.parity;
        this.rts = orig.rts;
        this.dtr = orig.dtr;
        this.baudRate = orig.baudRate;
    }

    /**
     * Gets the data bit to use, default is 8bit
     *
     * @return The data bit to use, default is 8bit
     */
    public final int getDataBits() {
        return this.dataBits;
    }

    /**
     * Gets the optional serial device specific option. DTR state.
     *
     * @return The optional serial device specific option. DTR state.
     */
    public final EnumDTR getDtr() {
        return this.dtr;
    }

    /**
     * Gets the parity to use, default is even
     *
     * @return The parity to use, default is even
     */
    public final EnumParity getParity() {
        return this.parity;
    }

    /**
     * Gets the Optional serial device specific option. RTS state.
     *
     * @return The Optional serial device specific option. RTS state.
     */
    public final EnumRTS getRts() {
        return this.rts;
    }

    /**
     * Gets the baud rate to use
     *
     * @return The baud rate to use
     */
    public final int getBaudRate() {
        return this.baudRate;
    }

    /**
     * Gets the serial port name, use i.e. 'COM1' or /dev/ttyS1
     *
     * @return The serial port name, use i.e. 'COM1' or /dev/ttyS1
     */
    public final String getComPort() {
        return this.comPort;
    }

    /**
     * Gets the stop bit to use, default is one stop bit
     *
     * @return The stop bit to use, default is one stop bit
     */
    public final EnumStopBit getStopBits() {
        return this.stopBits;
    }

    /**
     * Sets the data bit to use, default is 8bit
     *
     * @param dataBits The data bit to use, default is 8bit
     */
    public final void setDataBits(final int dataBits) {
        // Stored without a range check; any int is accepted.
        this.dataBits = dataBits;
    }

    /**
     * Sets the optional serial device specific option. DTR state.
     *
     * @param dtr The optional serial device specific option. DTR state.
     */
    public final void setDtr(final EnumDTR dtr) {
        this.dtr = dtr;
    }

    /**
     * Sets the parity to use, default is even
     *
     * @param parity The parity to use, default is even
     */
    public final void setParity(final EnumParity parity) {
        this.parity = parity;
    }

    /**
     * Sets the Optional serial device specific option. RTS state.
     *
     * @param rts The Optional serial device specific option. RTS state.
     */
    public final void setRts(final EnumRTS rts) {
        this.rts = rts;
    }

    /**
     * Sets the baud rate to use
     *
     * @param baudRate The baud rate to use
     */
    public final void setBaudRate(final int baudRate) {
        // No default baud rate is chosen here, so 0 remains until a value is set.
        this.baudRate = baudRate;
    }

    /**
     * Sets the serial port name, use i.e. 'COM1' or /dev/ttyS1
     *
     * @param comPort The serial port name, use i.e. 'COM1' or /dev/ttyS1
     */
    public final void setComPort(final String comPort) {
        // The name is stored as given; its format is not checked.
        this.comPort = comPort;
    }

    /**
     * Sets the stop bit to use, default is one stop bit
     *
     * @param stopBits The stop bit to use, default is one stop bit
     */
    public final void setStopBits(final EnumStopBit stopBits) {
        this.stopBits = stopBits;
    }

    /**
     * Gets a string which contains representation to all instance variables in human readable format
     *
     * @return A string which contains representation to all instance variables in human readable format
     */
    @Override
    public final String toString() {

        final StringBuilder builder = new StringBuilder();

        // A missing port name is written as 'null'.
        builder.append("Com port=").append(this.comPort).append('\n');
        builder.append("Baud rate=").append(this.baudRate).append('\n');
        builder.append("Data bits=").append(this.dataBits).append('\n');
        // DTR, parity, RTS and stop bits must be non-null here, since name() is called on each. A
        // null set through a setter makes toString throw NullPointerException.
        builder.append("DTR=").append(this.dtr.name()).append('\n');
        builder.append("Parity=").append(this.parity.name()).append('\n');
        builder.append("RTS=").append(this.rts.name()).append('\n');
        // Enum values are written by constant name, for example EVEN or ONE.
        builder.append("Stopbits=").append(this.stopBits.name()).append('\n');

        return builder.toString();
    }
}
