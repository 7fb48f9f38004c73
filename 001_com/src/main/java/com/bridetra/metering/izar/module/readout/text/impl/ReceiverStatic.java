/*
 * Keeps one shared Receiver behind static synchronized methods and gathers its frames into a text
 * buffer that callers drain by polling. start creates a receiver only when none exists, the
 * callback appends one "meterId<TAB>frame" line per frame, pollFrames returns and empties the
 * buffer, and stop ends the receiver and forgets it. getStatus derives its text from whether a
 * receiver exists and whether frames are waiting.
 */
package com.bridetra.metering.izar.module.readout.text.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides static functions to use the {@link Receiver} as singleton.
 */
public final class ReceiverStatic {

    private static final Logger LOG = LoggerFactory.getLogger(ReceiverStatic.class);

    private static final StringBuilder frames = new StringBuilder();
    private static Receiver receiver;

    public static final String STATUS_WRONG_BT_ADDRESS = "The bluetooth address is not valid!";

    public static final String STATUS_RECEIVER_NOT_ENABLED = "The receiver is not enabled";

    public static final String STATUS_CONNECTION_ENABLED = "Connection enabled";

    public static final String STATUS_UNCONNECTED = "Connection needs to be started";

    private static String connectionInfo = STATUS_UNCONNECTED;

    private static final Receiver.IReceiverCallback IZAR_REC_CALLBACK = new Receiver.IReceiverCallback() {

        @Override
        public void onFrame(final String meterId, final String frame) {
            // onFrame runs on the receiver thread without the class lock, so the buffer is guarded
            // by its own monitor.
            synchronized (frames) {
                frames.append(meterId).append('\t').append(frame).append('\n');
            }
        }

        @Override
        public void onKeepAlive() {
            // not used

        }

        @Override
        public void onError(final Exception e) {
            // The ended receiver is forgotten, so the status shows the error and a later start
            // creates a new one.
            synchronized (ReceiverStatic.class) {
                receiver = null;
                // If the exception has no message, connectionInfo becomes null, and getStatus then
                // turns it into STATUS_UNCONNECTED.
                connectionInfo = e.getMessage();
            }
        }

        @Override
        public void onConnectionClosed() {
            // not used
        }
    };

    private ReceiverStatic() {
        // not used
    }

    public static synchronized void start(final String btAddress) {
        if (receiver == null) {
            try {
                receiver = Receiver.start(btAddress, IZAR_REC_CALLBACK);
            } catch (final IllegalArgumentException ex) {
                // Receiver.start rejects an address that is not six groups of two letters or
                // digits; receiver stays null, so a later start can try again.
                connectionInfo = STATUS_WRONG_BT_ADDRESS;
                LOG.trace("init error", ex);
            }
        }
    }

    public static synchronized String getStatus() {
        if (receiver == null) {
            if (connectionInfo == null) {
                connectionInfo = STATUS_UNCONNECTED;
            }
        } else if (frames.length() == 0) {
            connectionInfo = STATUS_RECEIVER_NOT_ENABLED;
        } else {
            connectionInfo = STATUS_CONNECTION_ENABLED;
        }
        return connectionInfo;
    }

    public static synchronized String pollFrames() {
        synchronized (frames) {
            String all = frames.toString();
            frames.setLength(0);
            return all;
        }
    }

    public static synchronized void stop() {
        if (receiver != null) {
            // This only clears the running flag; the receiver thread leaves its loop on its next
            // check and releases the connection itself.
            receiver.stop();
            receiver = null;
        }
    }

}
