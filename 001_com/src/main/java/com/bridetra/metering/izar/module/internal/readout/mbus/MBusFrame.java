package com.bridetra.metering.izar.module.internal.readout.mbus;

/**
 * <code>MBusFrame</code> encapsulates an M-Bus frame: its header, body, checksum and trailer bytes together with the parse error.
 */
public final class MBusFrame {

    /**
     * Each of the four byte arrays is copied on the way in and on the way out, so a caller never
     * shares the array held here. A null array stays null and is not copied.
     */
    private byte[] headerBytes;
    private byte[] bodyBytes;
    private byte[] checksumBytes;
    private byte[] trailerBytes;
    private ParseError parseError;

    /**
     * Constructor.
     */
    public MBusFrame() {
        // A new frame reports NOERROR until the parse error is set.
        parseError = ParseError.NOERROR;
    }

    /**
     * @param headerBytes the headerBytes to set
     */
    private void setHeaderBytes(final byte[] headerBytes) {
        if (headerBytes == null) {
            this.headerBytes = null;
        } else {
            // This stores a copy, so later changes to the caller's array do not reach this frame.
            this.headerBytes = headerBytes.clone();
        }
    }

    /**
     * @param bodyBytes the bodyBytes to set
     */
    private void setBodyBytes(final byte[] bodyBytes) {
        if (bodyBytes == null) {
            this.bodyBytes = null;
        } else {
            this.bodyBytes = bodyBytes.clone();
        }
    }

    /**
     * @param checksumBytes the checksumBytes to set
     */
    private void setChecksumBytes(final byte[] checksumBytes) {
        if (checksumBytes == null) {
            this.checksumBytes = null;
        } else {
            this.checksumBytes = checksumBytes.clone();
        }
    }

    /**
     * @param trailerBytes the trailerBytes to set
     */
    private void setTrailerBytes(final byte[] trailerBytes) {
        if (trailerBytes == null) {
            this.trailerBytes = null;
        } else {
            this.trailerBytes = trailerBytes.clone();
        }
    }

    /**
     * @param parseError the parseError to set
     */
    private void setParseError(final ParseError parseError) {
        this.parseError = parseError;
    }

    /**
     * @return the headerBytes
     */
    private byte[] getHeaderBytes() {
        if (null == headerBytes) {
            return null;
        } else {
            // This returns a copy, so changing the returned array leaves this frame unchanged.
            return this.headerBytes.clone();
        }
    }

    /**
     * @return the bodyBytes
     */
    private byte[] getBodyBytes() {
        if (null == bodyBytes) {
            return null;
        } else {
            return this.bodyBytes.clone();
        }
    }

    /**
     * @return the checksumBytes
     */
    private byte[] getChecksumBytes() {
        if (null == checksumBytes) {
            return null;
        } else {
            return this.checksumBytes.clone();
        }
    }

    /**
     * @return the trailerBytes
     */
    private byte[] getTrailerBytes() {
        if (null == trailerBytes) {
            return null;
        } else {
            return this.trailerBytes.clone();
        }
    }

    /**
     * @return the parseError
     */
    private ParseError getParseError() {
        return parseError;
    }

}
