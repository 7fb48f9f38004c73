package com.bridetra.metering.izar.module.common.api.v1r0.communication;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

/**
 * Configuration for the application settings
 *
 */
@ApiBeanMarker
public final class ConfigurationCommunicationSettingsApp {
    /**
     * The amount of retries to read the provider anew after it has been read once
     */
    private int retries = 1;
    /**
     * The amount of retries to wake up DLMS meters
     */
    private int retriesWakeUp = 1;

    /**
     * The amount of retries to read the provider anew after it has been read into the read buffer,
     * as the getter and setter describe it. Like the other retry and try counts, it starts at 1.
     */
    private int retriesReOpen = 1;
    /**
     * The amount of tries to wake up TECHEM meter
     */
    private int triesWakeUp = 1;
    /**
     * Time in milliseconds to get the start byte of a M-Bus telegram
     */
    private int timeoutNoAnswer = 509;
    /**
     * Time in milliseconds to get the next byte of the same M-Bus telegram
     */
    private int timeoutNoDataFollows = 10;
    /**
     * Time in milliseconds to send an echo request directly after a read request is sent (COSEM)
     */
    private int timeoutAfterTelegram = 10;
    /**
     * Time in milliseconds to get the start byte of a M-Bus telegram when waking up
     */
    private int timeoutWakeUp = 500;
    /**
     * Time in milliseconds to try connecting the transport layer
     */
    private int timeoutConnect = 1000;
    /**
     * Time in milliseconds to try reading the next data in the transport layer
     */
    private int timeoutNoReceive = 1000;
    /**
     * Time in bit times of the used baudrate to get the start byte of a M-Bus telegram
     */
    private int timeoutNoAnswerBt;
    /**
     * Time in bit times of the used baudrate to get the next byte of the same M-Bus telegram
     */
    private int timeoutNoDataFollowsBt;
    /**
     * Time in bit times of the used baudrate to send an echo request directly after a read request is sent (COSEM)
     */
    private int timeoutAfterTelegramBt;
    /**
     * Time in bit times of the used baudrate to get the start byte of a M-Bus telegram when waking up
     */
    private int timeoutWakeUpBt;
    /**
     * Time in bit times of the used baudrate to try connecting the transport layer
     */
    private int timeoutConnectBt;
    /**
     * Time in bit times of the used baudrate to try reading the next data in the transport layer
     */
    private int timeoutNoReceiveBt;

    /**
     * Default constructor
     */
    public ConfigurationCommunicationSettingsApp() {
        // Leaves every field at its initializer: the four retry and try counts at 1, the
        // millisecond timeouts at 509, 10, 10, 500, 1000 and 1000, and all six bit-time timeouts
        // at 0.
        super();
    }

    /**
     * Copy constructor
     *
     * @param orig Object to copy
     */
    public ConfigurationCommunicationSettingsApp(final ConfigurationCommunicationSettingsApp orig) {
        // Every field is a primitive int, so the result is an independent copy and changing it
        // never affects the original.
        super();
        // A null original is not an error: the new object simply keeps the defaults of the default
        // constructor.
        if (orig == null) {
            return;
        }

        // Every field must appear in this list. A field added to the class but not copied here
        // makes copies fall back to its initializer without any warning.
        this.retries = orig.retries;
        this.retriesWakeUp = orig.retriesWakeUp;
        this.retriesReOpen = orig.retriesReOpen;
        this.triesWakeUp = orig.triesWakeUp;
        this.timeoutNoAnswer = orig.timeoutNoAnswer;
        this.timeoutNoDataFollows = orig.timeoutNoDataFollows;
        this.timeoutAfterTelegram = orig.timeoutAfterTelegram;
        this.timeoutWakeUp = orig.timeoutWakeUp;
        this.timeoutConnect = orig.timeoutConnect;
        this.timeoutNoReceive = orig.timeoutNoReceive;
        // The bit-time values are copied as they are, independently of the millisecond values.
        // Nothing in this class converts between the two units or keeps them consistent.
        this.timeoutNoAnswerBt = orig.timeoutNoAnswerBt;
        this.timeoutNoDataFollowsBt = orig.timeoutNoDataFollowsBt;
        this.timeoutAfterTelegramBt = orig.timeoutAfterTelegramBt;
        this.timeoutWakeUpBt = orig.timeoutWakeUpBt;
        this.timeoutConnectBt = orig.timeoutConnectBt;
        this.timeoutNoReceiveBt = orig.timeoutNoReceiveBt;
    }

    /**
     * Gets the amount of retries to read the provider anew after it has been read once
     *
     * @return The amount of retries to read the provider anew after it has been read once
     */
    public final int getRetries() {
        return this.retries;
    }

    /**
     * Gets the amount of retries to read the provider anew after it has been read into the read buffer
     *
     * @return The amount of retries to read the provider anew after it has been read into the read buffer
     */
    public final int getRetriesReOpen() {
        // Counted separately from getRetries; the two are never combined in this class.
        return this.retriesReOpen;
    }

    /**
     * Gets the amount of retries to wake up DLMS meters
     *
     * @return The amount of retries to wake up DLMS meters
     */
    public final int getRetriesWakeUp() {
        // Kept separate from the TECHEM count returned by getTriesWakeUp.
        return this.retriesWakeUp;
    }

    /**
     * Gets the time in milliseconds to send an echo request directly after a read request
     *
     * @return The time in milliseconds to send an echo request directly after a read request
     */
    public final int getTimeoutAfterTelegram() {
        return this.timeoutAfterTelegram;
    }

    /**
     * Gets the time in bit times of the used baudrate to send an echo request directly after a read request
     *
     * @return The time in bit times of the used baudrate to send an echo request directly after a read request
     */
    public final int getTimeoutAfterTelegramBt() {
        return this.timeoutAfterTelegramBt;
    }

    /**
     * Gets the time in milliseconds to try connecting the transport layer
     *
     * @return Time in milliseconds to try connecting the transport layer
     */
    public final int getTimeoutConnect() {
        // The unit is milliseconds, and the default is 1000, the same as for getTimeoutNoReceive.
        return this.timeoutConnect;
    }

    /**
     * Gets the time in bit times of the used baudrate to try connecting the transport layer
     *
     * @return Time in bit times of the used baudrate to try connecting the transport layer
     */
    public final int getTimeoutConnectBt() {
        return this.timeoutConnectBt;
    }

    /**
     * Gets the time in milliseconds to get the start byte of a M-Bus telegram
     *
     * @return The time in milliseconds to get the start byte of a M-Bus telegram
     */
    public final int getTimeoutNoAnswer() {
        // The default is 509 ms, a different value from the 500 ms default used when waking up.
        return this.timeoutNoAnswer;
    }

    /**
     * Gets the time in bit times of the used baudrate to get the start byte of a M-Bus telegram
     *
     * @return The time in bit times of the used baudrate to get the start byte of a M-Bus telegram
     */
    public final int getTimeoutNoAnswerBt() {
        // Bit times scale with the baudrate in use, so the same count means a different duration
        // on each connection. For example, at 2400 baud one bit time is about 0.417 ms, so 1200
        // bit times last 500 ms.
        return this.timeoutNoAnswerBt;
    }

    /**
     * Gets the time in milliseconds to get the next byte of the same M-Bus telegram
     *
     * @return The time in milliseconds to get the next byte of the same M-Bus telegram
     */
    public final int getTimeoutNoDataFollows() {
        return this.timeoutNoDataFollows;
    }

    /**
     * Gets the time in bit times of the used baudrate to get the next byte of the same M-Bus telegram
     *
     * @return The time in bit times of the used baudrate to get the next byte of the same M-Bus telegram
     */
    public final int getTimeoutNoDataFollowsBt() {
        return this.timeoutNoDataFollowsBt;
    }

    /**
     * Gets the time in milliseconds to try reading the next data in the transport layer
     *
     * @return Time in milliseconds to try reading the next data in the transport layer
     */
    public final int getTimeoutNoReceive() {
        return this.timeoutNoReceive;
    }

    /**
     * Gets the time in bit times of the used baudrate to try reading the next data in the transport layer
     *
     * @return Time in bit times of the used baudrate to try reading the next data in the transport layer
     */
    public final int getTimeoutNoReceiveBt() {
        return this.timeoutNoReceiveBt;
    }

    /**
     * Gets the Time in milliseconds to get the start byte of a M-Bus telegram when waking up
     *
     * @return Time in milliseconds to get the start byte of a M-Bus telegram when waking up
     */
    public final int getTimeoutWakeUp() {
        return this.timeoutWakeUp;
    }

    /**
     * Gets the time in bit times of the used baudrate to get the start byte of a M-Bus telegram when waking up
     *
     * @return The time in bit times of the used baudrate to get the start byte of a M-Bus telegram when waking up
     */
    public final int getTimeoutWakeUpBt() {
        return this.timeoutWakeUpBt;
    }

    /**
     * Gets the amount of tries to wake up TECHEM meter
     *
     * @return The amount of tries to wake up TECHEM meter
     */
    public final int getTriesWakeUp() {
        return this.triesWakeUp;
    }

    /**
     * Sets the amount of retries to read the provider anew after it has been read once
     *
     * @param retries The amount of retries to read the provider anew after it has been read once
     */
    public final void setRetries(final int retries) {
        // No range check is made: zero, negative and very large counts are stored exactly as
        // given.
        this.retries = retries;
    }

    /**
     * Sets the amount of retries to read the provider anew after it has been read into the read buffer
     *
     * @param retriesReOpen The amount of retries to read the provider anew after it has been read into the read buffer
     */
    public final void setRetriesReOpen(final int retriesReOpen) {
        this.retriesReOpen = retriesReOpen;
    }

    /**
     * Sets the amount of retries to wake up DLMS meters
     *
     * @param retriesWakeUp The amount of retries to wake up DLMS meters
     */
    public final void setRetriesWakeUp(final int retriesWakeUp) {
        this.retriesWakeUp = retriesWakeUp;
    }

    /**
     * Sets the time in milliseconds to send an echo request directly after a read request
     *
     * @param timeoutAfterTelegram The time in milliseconds to send an echo request directly after a read request
     */
    public final void setTimeoutAfterTelegram(final int timeoutAfterTelegram) {
        // Like all setters here, the value is stored without validation or conversion, and a
        // negative timeout is accepted as is.
        this.timeoutAfterTelegram = timeoutAfterTelegram;
    }

    /**
     * Sets the time in bit times of the used baudrate to send an echo request directly after a read request
     *
     * @param timeoutAfterTelegramBt The time in bit times of the used baudrate to send an echo request directly after a read request
     */
    public final void setTimeoutAfterTelegramBt(final int timeoutAfterTelegramBt) {
        // Setting a bit-time value does not change the matching millisecond value, and the other
        // way round.
        this.timeoutAfterTelegramBt = timeoutAfterTelegramBt;
    }

    /**
     * Sets the time in milliseconds to try connecting the transport layer
     *
     * @param timeoutConnect The time in milliseconds to try connecting the transport layer
     */
    public final void setTimeoutConnect(final int timeoutConnect) {
        this.timeoutConnect = timeoutConnect;
    }

    /**
     * Sets the time in bit times of the used baudrate to try connecting the transport layer
     *
     * @param timeoutConnectBt The time in bit times of the used baudrate to try connecting the transport layer
     */
    public final void setTimeoutConnectBt(final int timeoutConnectBt) {
        this.timeoutConnectBt = timeoutConnectBt;
    }

    /**
     * Sets the time in milliseconds to get the start byte of a M-Bus telegram
     *
     * @param timeoutNoAnswer The time in milliseconds to get the start byte of a M-Bus telegram
     */
    public final void setTimeoutNoAnswer(final int timeoutNoAnswer) {
        this.timeoutNoAnswer = timeoutNoAnswer;
    }

    /**
     * Sets the time in bit times of the used baudrate to get the start byte of a M-Bus telegram
     *
     * @param timeoutNoAnswerBt The time in bit times of the used baudrate to get the start byte of a M-Bus telegram
     */
    public final void setTimeoutNoAnswerBt(final int timeoutNoAnswerBt) {
        // Independent of setTimeoutNoAnswer. Callers who want both units to agree must set each
        // one themselves.
        this.timeoutNoAnswerBt = timeoutNoAnswerBt;
    }

    /**
     * Sets the time in milliseconds to get the next byte of the same M-Bus telegram
     *
     * @param timeoutNoDataFollows The time in milliseconds to get the next byte of the same M-Bus telegram
     */
    public final void setTimeoutNoDataFollows(final int timeoutNoDataFollows) {
        this.timeoutNoDataFollows = timeoutNoDataFollows;
    }

    /**
     * Sets the time in bit times of the used baudrate to get the next byte of the same M-Bus telegram
     *
     * @param timeoutNoDataFollowsBt The time in bit times of the used baudrate to get the next byte of the same M-Bus telegram
     */
    public final void setTimeoutNoDataFollowsBt(final int timeoutNoDataFollowsBt) {
        this.timeoutNoDataFollowsBt = timeoutNoDataFollowsBt;
    }

    /**
     * Sets the time in milliseconds to try reading the next data in the transport layer
     *
     * @param timeoutNoReceive The time in milliseconds to try reading the next data in the transport layer
     */
    public final void setTimeoutNoReceive(final int timeoutNoReceive) {
        this.timeoutNoReceive = timeoutNoReceive;
    }

    /**
     * Sets the time in bit times of the used baudrate to try reading the next data in the transport layer
     *
     * @param timeoutNoReceiveBt The time in bit times of the used baudrate to try reading the next data in the transport layer
     */
    public final void setTimeoutNoReceiveBt(final int timeoutNoReceiveBt) {
        this.timeoutNoReceiveBt = timeoutNoReceiveBt;
    }

    /**
     * Sets the time in milliseconds to get the start byte of a M-Bus telegram when waking up
     *
     * @param timeoutWakeUp The time in milliseconds to get the start byte of a M-Bus telegram when waking up
     */
    public final void setTimeoutWakeUp(final int timeoutWakeUp) {
        this.timeoutWakeUp = timeoutWakeUp;
    }

    /**
     * Sets the time in bit times of the used baudrate to get the start byte of a M-Bus telegram when waking up
     *
     * @param timeoutWakeUpBt The time in bit times of the used baudrate to get the start byte of a M-Bus telegram when waking up
     */
    public final void setTimeoutWakeUpBt(final int timeoutWakeUpBt) {
        this.timeoutWakeUpBt = timeoutWakeUpBt;
    }

    /**
     * Sets the amount of tries to wake up TECHEM meter
     *
     * @param triesWakeUp The amount of tries to wake up TECHEM meter
     */
    public final void setTriesWakeUp(final int triesWakeUp) {
        // Only counts TECHEM wake-up tries; DLMS wake-up uses setRetriesWakeUp.
        this.triesWakeUp = triesWakeUp;
    }

    /**
     * Gets a string which contains representation to all instance variables in human readable format
     *
     * @return A string which contains representation to all instance variables in human readable format
     */
    @Override
    public final String toString() {
        // Writes all sixteen fields, one per line as name=value followed by a line feed.
        final StringBuilder builder = new StringBuilder();

        // The four counts come first, in an order that differs from the field declarations.
        builder.append("Retries=").append(this.retries).append('\n');
        builder.append("Retries reopen=").append(this.retriesReOpen).append('\n');
        builder.append("Retries wake up=").append(this.retriesWakeUp).append('\n');
        builder.append("Tries wake up=").append(this.triesWakeUp).append('\n');

        // From here on, each millisecond timeout is directly followed by its bit-time counterpart,
        // labelled with the suffix 'bittime'.
        builder.append("Timeout after telegram=").append(this.timeoutAfterTelegram).append('\n');
        builder.append("Timeout after telegram bittime=").append(this.timeoutAfterTelegramBt).append('\n');

        builder.append("Timeout connect=").append(this.timeoutConnect).append('\n');
        builder.append("Timeout connect bittime=").append(this.timeoutConnectBt).append('\n');

        builder.append("Timeout no answer=").append(this.timeoutNoAnswer).append('\n');
        builder.append("Timeout no answer bittime=").append(this.timeoutNoAnswerBt).append('\n');

        builder.append("Timeout no data follows=").append(this.timeoutNoDataFollows).append('\n');
        builder.append("Timeout no data follows bittime=").append(this.timeoutNoDataFollowsBt).append('\n');

        builder.append("Timeout no receive=").append(this.timeoutNoReceive).append('\n');
        builder.append("Timeout no receive bittime=").append(this.timeoutNoReceiveBt).append('\n');

        builder.append("Timeout wake up=").append(this.timeoutWakeUp).append('\n');
        builder.append("Timeout wake up bittime=").append(this.timeoutWakeUpBt).append('\n');

        // The text always ends with a line feed and is never empty, even for a default object.
        return builder.toString();
    }
}
