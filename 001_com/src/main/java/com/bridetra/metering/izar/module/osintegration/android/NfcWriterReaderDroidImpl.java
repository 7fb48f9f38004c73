/*
 * Satisfies the reader/writer contract with fixed results: open returns false, the reads return
 * null or 0, and write, close, emptyBuffer and stopOpen do nothing. getStatus reports RESERVED
 * regardless of state, and shutDown delegates to close.
 */
package com.bridetra.metering.izar.module.osintegration.android;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.osintegration.pc.AbstractPhysicalWriterReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;

@ApiBeanMarker
public class NfcWriterReaderDroidImpl extends AbstractPhysicalWriterReader {
    private static final Logger LOG = LoggerFactory.getLogger(NfcWriterReaderDroidImpl.class);

    @Override
    public void close() {

    }

    @Override
    public EnumConnectionServiceStatus getStatus() {
        // Does not depend on open, so it reports RESERVED even though open always returns false.
        return EnumConnectionServiceStatus.RESERVED;
    }

    @Override
    public void emptyBuffer() {

    }

    @Override
    public byte[] read() throws IOException {
        // Returns null rather than an empty array, so callers must check for null.
        return null;
    }

    @Override
    public int readOne() throws IOException {
        return 0;
    }

    @Override
    public int read(byte[] buffer, int offset, int maxLength) throws IOException {
        return 0;
    }

    @Override
    public void write(HexString command) {
    }

    @Override
    public void stopOpen() {

    }

    @Override
    public boolean open() {
        return false;
    }

    @Override
    public void shutDown() {
        // close does nothing, so neither does this.
        this.close();
    }
}
