/*
 * Connects to a TCP endpoint taken from the inherited communication settings and moves raw bytes
 * over it. open() drops any earlier connection before opening a new one, and a failed write closes
 * the socket so that getStatus() then reports NOT_RESERVED. read() and emptyBuffer() both switch
 * the socket to a 25 ms read timeout and loop on single-byte reads, so a 25 ms pause marks the end
 * of a reply. readOne() and the ranged read() reuse whatever timeout was set last.
 */
package com.bridetra.metering.izar.module.osintegration.pc.socket;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.osintegration.pc.AbstractPhysicalWriterReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketWriterReaderImpl extends AbstractPhysicalWriterReader {
    private static final Logger LOG = LoggerFactory.getLogger(SocketWriterReaderImpl.class);

    /**
     * Kept after close(), so getStatus() sees its closed state instead of a null; it stays null
     * until a connect first succeeds.
     */
    private Socket socket;
    private InputStream inputStream;
    private OutputStream outputStream;

    @Override
    public void shutDown() {
        close();
    }

    @Override
    public void stopOpen() {
    }

    @Override
    public void close() {
        // Streams are closed before the socket that owns them; the fields keep their references
        // afterwards.
        closeCloseAble(outputStream);
        closeCloseAble(inputStream);
        closeCloseAble(socket);
    }

    @Override
    public boolean open() {
        // Closes any previous connection before the fields are replaced.
        close();

        String address = communicationSettings.getIpAdress();
        int port = communicationSettings.getPort();
        try {
            // The constructor resolves the host and connects, blocking until it succeeds or
            // throws; stopOpen() is empty, so this wait cannot be cut short from here.
            socket = new Socket(address, port);
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
        } catch (IOException e) {
            LOG.debug("open of {}:{}", communicationSettings.getIpAdress(),communicationSettings.getPort(), e);
            // After a failed connect the fields still hold the objects of the previous connection,
            // which the close() at the start already shut.
            close();
            return false;
        }
        return true;
    }

    @Override
    public EnumConnectionServiceStatus getStatus() {
        // Java keeps a socket connected even after the peer hangs up, so only a local close()
        // turns RESERVED back into NOT_RESERVED.
        if (socket != null) {
            if (socket.isClosed()) {
                return EnumConnectionServiceStatus.NOT_RESERVED;
            } else if (socket.isConnected()) {
                return EnumConnectionServiceStatus.RESERVED;
            } else if (socket.isInputShutdown()) {
                return EnumConnectionServiceStatus.ERROR;
            } else if (socket.isOutputShutdown()) {
                return EnumConnectionServiceStatus.ERROR;
            }
        }
        return EnumConnectionServiceStatus.NOT_RESERVED;
    }

    @Override
    public void write(HexString data) {
        // Before the first successful open() the data is dropped without any error.
        if (outputStream != null) {
            try {
                outputStream.write(data.getByteArray());
            } catch (IOException e) {
                LOG.warn("write from {}:{}", communicationSettings.getIpAdress(),communicationSettings.getPort(), e);
                // Closes the broken connection so getStatus() and later reads report the failure.
                close();
            }
        }
    }

    @Override
    public void emptyBuffer() {
        try {
            if (this.socket != null) {
                // The 25 ms timeout turns the blocking read into a drain: bytes already waiting
                // are read and logged, and the loop ends at the first 25 ms gap or at end of
                // stream (-1).
                this.socket.setSoTimeout(25);
            }
            if (inputStream != null) {
                int b;
                do {
                    try {
                        b = inputStream.read();
                    } catch(SocketTimeoutException exception) {
                        break;
                    }
                    LOG.debug("Read byte {} from {}:{}", b, communicationSettings.getIpAdress(),
                            communicationSettings.getPort());
                } while (b != -1);
            }
        } catch (IOException e) {
            // Errors other than the timeout only end the drain; they are logged at debug level and
            // not passed to the caller.
            LOG.debug("empty buffer from {}:{}", communicationSettings.getIpAdress(),
                    communicationSettings.getPort(), e);
        }
    }


    @Override
    public byte[] read() throws IOException {
        // Null, rather than an empty array, means no connect has succeeded yet.
        if (this.socket == null) {
            return null;
        }

        HexString hexStringBuffer = null;
        // Example: if bytes 0x68 and 0x10 arrive back to back and nothing follows for 25 ms, the
        // timeout ends the loop and {0x68, 0x10} is returned; that timeout is logged as a warning
        // on every call.
        this.socket.setSoTimeout(25);

        if (inputStream != null) {
            int readval;
            do {
                try {
                    readval = inputStream.read();
                } catch(SocketTimeoutException exception) {
                    LOG.warn(exception.getMessage());
                    break;
                }
                // -1 means the peer closed its side; bytes read before it are still returned.
                if(readval!=-1){
                    if(hexStringBuffer == null){
                        hexStringBuffer = new HexString(new int[]{readval});
                    }else{
                        hexStringBuffer.append(new HexString(new int[]{readval}));
                    }
                }else{
                    break;
                }
            } while (true);
            if(hexStringBuffer != null){
                return hexStringBuffer.getByteArray();
            }
        }
        // An empty array means nothing arrived within the first 25 ms.
        return new byte[] {};
    }

    @Override
    public int readOne() throws IOException {
        // Uses the socket's current timeout: 25 ms once read() or emptyBuffer() has run, otherwise
        // none, so this can block; a timeout reaches the caller as SocketTimeoutException.
        return inputStream.read();
    }

    @Override
    public int read(byte[] data, int start, int length) throws IOException {
        return inputStream.read(data, start, length);
    }
}
