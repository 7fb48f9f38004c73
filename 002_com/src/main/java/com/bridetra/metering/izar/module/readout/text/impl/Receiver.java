/*
 * Streams radio frames from a Bluetooth receiver on a background thread and hands them to a
 * callback supplied by the caller. start validates the arguments and launches one thread per
 * Receiver. run reserves a BTR connection and polls it every 100 ms, passing each frame's hex text
 * and head identifier to onFrame, with keep-alives on empty polls. The volatile flags are written
 * by stop on the caller's thread and read by the polling loop.
 */
package com.bridetra.metering.izar.module.readout.text.impl;

import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class Receiver implements Runnable {

    /**
     * running is set by the polling thread itself, so isRunning reads false until run() starts.
     * stopRequested keeps a stop issued before that moment from being undone.
     */
    private volatile boolean running;
    private volatile boolean stopRequested;
    private String btAddress;
    private IReceiverCallback callback;
    private IConnectionFactoryService connFactory;

    public static List<String> scanForReceiver() {
        return new ArrayList<>();
    }

    /**
     * Trims and upper-cases the address, then requires six two-character alphanumeric groups with
     * optional colons between them, so the colon-separated and plain forms of the same twelve
     * characters both pass, lower case included. The thread starts before this returns, so
     * callbacks may fire before the caller stores the result.
     */
    public static Receiver start(String btAddressParam, IReceiverCallback callbackParam) throws IllegalArgumentException {
        if (callbackParam == null) {
            throw new IllegalArgumentException("The callback has to be not null!");
        }
        final String btAddr = trimToEmpty(btAddressParam).toUpperCase(Locale.ENGLISH);
        if (!btAddr.matches("[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}")) {
            throw new IllegalArgumentException("The bluetooth address is not valid!");
        }
        final IConnectionFactoryService factory = PrimaryModuleService.INSTANCE.getConnectionFactoryService();
        final Receiver result = new Receiver();
        result.btAddress = btAddr;
        result.callback = callbackParam;
        result.connFactory = factory;

        new Thread(result).start();

        return result;
    }

    /**
     * Only records the request and clears the flag. The loop notices it within about 100 ms, then releases the connection
     * and reports it closed.
     */
    public void stop() {
        stopRequested = true;
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {

        // A stop() issued before the thread ran has already set stopRequested, so running is
        // cleared again and the loop is skipped. The connection is still reserved, then released.
        running = true;
        if (stopRequested) {
            running = false;
        }

        final ConfigurationCommunicationSettings communicationSettings = new ConfigurationCommunicationSettings();

        communicationSettings.setPhysicalAddress(btAddress); //BT address from where incoming data is awaited

        // BTR dedicated parameters
        communicationSettings.setProtocolLayer(EnumProtocolLayer.BTR);
        communicationSettings.setSleepTime(0);
        communicationSettings.setBufferSize(2048);

        // apply
        final IApplicationLayerBtr applicationLayerBtr = connFactory.createBTRService();
        try {
            applicationLayerBtr.reserve(communicationSettings);
            Thread.sleep(500);

            // Ends when stop() clears running or the connection reports ERROR. Each pass first
            // waits 100 ms, which sets how soon a stop is noticed.
            while (running && applicationLayerBtr.getStatus() != EnumConnectionServiceStatus.ERROR) {
                Thread.sleep(100);

                final List<RawMessage> messages = applicationLayerBtr.getTelegrams();

                if (messages.isEmpty()) {
                    callback.onKeepAlive();
                    continue;
                }

                for (RawMessage msg : messages) {
                    final byte[] rawFrame = msg.getRawFrame();
                    // Messages without raw bytes are skipped. The uid is an empty string when the
                    // head cannot be interpreted.
                    if (rawFrame != null) {
                        final String frame = HexString.getString(rawFrame);
                        final String uid = RadioInterpret.INSTANCE.interpretHead(frame);
                        callback.onFrame(uid, frame);
                    }
                }
            }

            // An ERROR status that ended the loop is reported as a ConnectException with no
            // message.
            if (applicationLayerBtr.getStatus() == EnumConnectionServiceStatus.ERROR) {
                callback.onError(new ConnectException());
            }

        } catch (Exception ex) {
            // Any exception, including an interrupt during a sleep, is passed to onError. The
            // connection is released afterwards.
            callback.onError(ex);
        }

        // Runs on every path out of the try, so release and onConnectionClosed follow even after
        // onError.
        if (applicationLayerBtr != null) {
            applicationLayerBtr.release();
        }
        callback.onConnectionClosed();
    }

    private static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * All four methods are invoked on the receiver's own thread, not on the thread that called
     * start.
     */
    public interface IReceiverCallback {

        void onFrame(String uid, String frame);

        void onKeepAlive();

        void onError(Exception error);

        void onConnectionClosed();
    }

}
