/*
 * Runs at most one Receiver at a time and turns its callbacks into a pollable text buffer and a
 * status string. onFrame appends "uid, tab, frame" lines to a shared buffer under its lock, and
 * pollFrames returns and empties it in one locked step. onError drops the receiver and stores the
 * error message as the status.
 */
package com.bridetra.metering.izar.module.readout.text.impl;

public final class ReceiverStatic {

    private static final StringBuilder frames = new StringBuilder();
    private static Receiver receiver;

    public static final String STATUS_WRONG_BT_ADDRESS = "The bluetooth address is not valid!";
    public static final String STATUS_RECEIVER_NOT_ENABLED = "The receiver is not enabled";
    public static final String STATUS_CONNECTION_ENABLED = "Connection enabled";
    public static final String STATUS_UNCONNECTED = "Connection needs to be started";
    private static String connectionInfo = STATUS_UNCONNECTED;

    private static final Receiver.IReceiverCallback IZARReceiverCallback = new Receiver.IReceiverCallback() {

        @Override
        public void onFrame(String uid, String frame) {
            synchronized (frames) {
                frames.append(uid).append('\t').append(frame).append('\n');
            }
        }

        @Override
        public void onKeepAlive() {

        }

        @Override
        public void onError(Exception error) {
            // A ConnectException from Receiver has no message, so connectionInfo becomes null and
            // getStatus then reports STATUS_UNCONNECTED.
            receiver = null;
            connectionInfo = error.getMessage();
        }

        @Override
        public void onConnectionClosed() {
        }
    };

    /**
     * Does nothing while a receiver exists. An IllegalArgumentException from Receiver.start sets
     * the wrong-address status; with the callback fixed here, only an invalid address triggers it.
     */
    public static void start(String btAddressParam) {
        if (receiver == null) {
            try {
                receiver = Receiver.start(btAddressParam, IZARReceiverCallback);

            } catch (IllegalArgumentException e) {
                connectionInfo = STATUS_WRONG_BT_ADDRESS;
            }

        }

    }

    /**
     * With a receiver running, the status shows only whether frames are waiting: right after
     * pollFrames empties the buffer it reads STATUS_RECEIVER_NOT_ENABLED until the next frame
     * arrives. Without a receiver, the last stored message is kept.
     */
    public static String getStatus() {
        if (receiver == null) {
            if(connectionInfo == null) {
                connectionInfo = STATUS_UNCONNECTED;
            }
        } else {
            if (frames.length() == 0) {
                connectionInfo = STATUS_RECEIVER_NOT_ENABLED;
            } else {
                connectionInfo = STATUS_CONNECTION_ENABLED;
            }
        }
        return connectionInfo;
    }

    public static String pollFrames() {
        final String currentFrames;
        synchronized (frames) {
            currentFrames = frames.toString();
            frames.setLength(0);
        }
        return currentFrames;
    }

    /**
     * Frames already buffered remain available to pollFrames after stopping.
     */
    public static void stop() {
        if (receiver != null) {
            receiver.stop();
            receiver = null;
        }

    }

}
