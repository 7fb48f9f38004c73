package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Configuration for the modem settings
 *
 */
@ApiBeanMarker
public final class ConfigurationCommunicationSettingsModem {
    /**
     * Whether the modem should connect automatic so a fix phone number
     */
    private boolean connection;

    /**
     * The phone number
     */
    private String phoneNumber;

    /**
     * The needed pin to connect to the modem
     */
    private String pin;

    /**
     * The timeout in seconds to connect to the modem
     */
    private int timeoutCall;

    /**
     * The amount of retries to connect to the modem
     */
    private int retriesCall;

    /**
     * The command to call another modem
     */
    private String callCmd;

    /**
     * The command to hang up the connection to another modem
     */
    private String hangUpCmd;

    /**
     * The initial command
     */
    private String init;

    /**
     * The End command
     */
    private String cmdEnd;

    /**
     * Default constructor
     */
    public ConfigurationCommunicationSettingsModem() {
        // All strings start as null, the flag as false, and the call timeout and retry count at 0.
        super();
    }

    /**
     * Copy constructor
     *
     * @param orig Object to copy
     */
    public ConfigurationCommunicationSettingsModem(final ConfigurationCommunicationSettingsModem orig) {
        super();

        // A null original keeps these defaults.
        if (orig == null) {
            return;
        }
        // Every field is a primitive or an immutable string, so assigning them gives an
        // independent copy. A new field must be added here as well.
        this.connection = orig.connection;
        this.phoneNumber = orig.phoneNumber;
        this.pin = orig.pin;
        this.timeoutCall = orig.timeoutCall;
        this.retriesCall = orig.retriesCall;

        this.callCmd = orig.callCmd;
        this.hangUpCmd = orig.hangUpCmd;
        this.init = orig.init;
        this.cmdEnd = orig.cmdEnd;
    }

    /**
     * Gets whether the modem should connect automatic so a fix phone number
     *
     * @return whether the modem should connect automatic so a fix phone number
     */
    public final boolean isConnection() {
        return this.connection;
    }

    /**
     * Gets the command to call another modem
     *
     * @return the command to call another modem
     */
    public final String getCallCmd() {
        return this.callCmd;
    }

    /**
     * Gets the command to hang up the connection to another modem
     *
     * @return the command to hang up the connection to another modem
     */
    public final String getHangUpCmd() {
        return this.hangUpCmd;
    }

    /**
     * Gets the End command
     *
     * @return the end command
     */
    public final String getCmdEnd() {
        return this.cmdEnd;
    }

    /**
     * Gets the initial command
     *
     * @return the initial command
     */
    public final String getInit() {
        return this.init;
    }

    /**
     * Gets the phone number
     *
     * @return the phone number
     */
    public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    /**
     * Gets the needed pin to connect to the modem
     *
     * @return the needed pin to connect to the modem
     */
    public final String getPin() {
        return this.pin;
    }

    /**
     * Gets the amount of retries to connect to the modem
     *
     * @return the amount of retries to connect to the modem
     */
    public final int getRetriesCall() {
        // A count of retries, separate from the retry counts of the application settings.
        return this.retriesCall;
    }

    /**
     * Gets the timeout in seconds to connect to the modem
     *
     * @return the timeout in seconds to connect to the modem
     */
    public final int getTimeoutCall() {
        return this.timeoutCall;
    }

    /**
     * Sets the command to call another modem
     *
     * @param callCmd the command to call another modem
     */
    public final void setCallCmd(final String callCmd) {
        // Commands are stored verbatim, including null; no terminator or prefix is added here.
        this.callCmd = callCmd;
    }

    /**
     * Sets the command to hang up the connection to another modem
     *
     * @param hangUpCmd the command to hang up the connection to another modem
     */
    public final void setHangUpCmd(final String hangUpCmd) {
        this.hangUpCmd = hangUpCmd;
    }

    /**
     * Sets the End command
     *
     * @param cmdEnd the end command
     */
    public final void setCmdEnd(final String cmdEnd) {
        this.cmdEnd = cmdEnd;
    }

    /**
     * Sets whether the modem should connect automatic so a fix phone number
     *
     * @param connection whether the modem should connect automatic so a fix phone number
     */
    public final void setConnection(final boolean connection) {
        // Only stores the flag; the phone number used with it is set separately.
        this.connection = connection;
    }

    /**
     * Sets the initial command
     *
     * @param init the initial command
     */
    public final void setInit(final String init) {
        this.init = init;
    }

    /**
     * Sets the phone number
     *
     * @param phoneNumber the phone number
     */
    public final void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * Sets the needed pin to connect to the modem
     *
     * @param pin the needed pin to connect to the modem
     */
    public final void setPin(final String pin) {
        // The pin is stored as plain text; only toString masks it.
        this.pin = pin;
    }

    /**
     * Sets the amount of retries to connect to the modem
     *
     * @param retriesCall the amount of retries to connect to the modem
     */
    public final void setRetriesCall(final int retriesCall) {
        // No range check: zero and negative counts are kept.
        this.retriesCall = retriesCall;
    }

    /**
     * Sets the timeout in seconds to connect to the modem
     *
     * @param timeoutCall the timeout in seconds to connect to the modem
     */
    public final void setTimeoutCall(final int timeoutCall) {
        // The unit is seconds, unlike the millisecond timeouts of the application settings.
        this.timeoutCall = timeoutCall;
    }

    /**
     * Gets a string which contains representation to all instance variables in human readable format
     *
     * @return A string which contains representation to all instance variables in human readable format
     */
    @Override
    public final String toString() {
        // The pin is masked, never written out

        final StringBuilder builder = new StringBuilder();

        // The connect flag is not written, and each unset command shows as 'null'.
        builder.append("Phone number=").append(this.phoneNumber).append('\n');
        builder.append("Timeout call=").append(this.timeoutCall).append('\n');
        builder.append("Call command=").append(this.callCmd).append('\n');
        builder.append("End command=").append(this.cmdEnd).append('\n');
        builder.append("Hang up command=").append(this.hangUpCmd).append('\n');
        builder.append("Initial command=").append(this.init).append('\n');
        // Labelled 'Retries' in the text, although it holds the call retries from getRetriesCall.
        builder.append("Retries=").append(this.retriesCall).append('\n');
        // The mask has a fixed length, so the text reveals neither the pin nor whether one is set.
        builder.append("Pin=").append("******").append('\n');

        return builder.toString();
    }
}
