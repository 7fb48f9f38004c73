package com.bridetra.metering.izar.module.readout.text.impl;

import com.bridetra.metering.izar.module.common.api.v1r0.PrimaryModuleService;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumCommunicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumProtocolLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.btr.IApplicationLayerBtr;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.service.IConnectionFactoryService;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receiver to get radio frames; the handling of bluetooth is hidden behind
 * this class.
 */
public final class Receiver implements Runnable {

    private static final int BUFFER_SIZE = 2048;
    private static final int SLEEP_100 = 100;
    private static final int SLEEP_500 = 500;

    private volatile boolean running;
    private String btAddress;
    private IReceiverCallback callback;
    private IConnectionFactoryService connFactory;

    /**
     * Always returns a new empty list; no scan takes place.
     */
    public static List<String> scanForReceiver() {
        return new ArrayList<>();

    }

    /**
     * The callback is needed for each received record.
     *
     * @param btAddress The bluetooth address like 11:22:33:44:55:66 or 112233445566 or 112233:445566
     * @param callback  the callback receiving the frames and events
     * @return the started receiver
     */
    public static Receiver start(final String btAddress, final IReceiverCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("The callback has to be not null!");
        }

        // Null becomes "", so a missing address fails the check below; ENGLISH keeps upper-casing
        // independent of the default locale.
        String btSave = trimToEmpty(btAddress).toUpperCase(Locale.ENGLISH);

        // Six groups of two characters from 0-9 or A-Z, each optionally followed by a colon, e.g.
        // 11:22:33:44:55:66 or 112233:445566.
        if (!btSave.matches("[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}")) {
            throw new IllegalArgumentException("The bluetooth address is not valid!");
        }

        IConnectionFactoryService connectionFactoryService =
                PrimaryModuleService.INSTANCE.getConnectionFactoryService();

        Receiver receiver = new Receiver();
        receiver.btAddress = btSave;
        receiver.callback = callback;
        receiver.connFactory = connectionFactoryService;

        // Returns at once; running is set before the thread starts, so isRunning() is true just
        // after start.
        receiver.running = true;
        Thread t = new Thread(receiver);
        t.start();
        return receiver;
    }

    public final void stop() {
        // Only clears the flag; the loop ends at its next check, after the current sleep of up to
        // 100 ms and any callbacks in progress.
        running = false;
    }

    public final boolean isRunning() {
        return running;
    }

    @Override
    public final void run() {
        ConfigurationCommunicationSettings configCommSettings = new ConfigurationCommunicationSettings();
        configCommSettings.setPhysicalAddress(btAddress);
        configCommSettings.setProtocolLayer(EnumProtocolLayer.BTR);
        configCommSettings.setCommunicationLayer(EnumCommunicationLayer.NONE);
        configCommSettings.setSleepTime(0L);
        configCommSettings.setBufferSize(BUFFER_SIZE);

        // Created outside the try, so an exception here leaves run() without calling onError or
        // onConnectionClosed.
        IApplicationLayerBtr btr = connFactory.createAppLayer(IApplicationLayerBtr.class, null, configCommSettings);
        try {
            btr.reserve(configCommSettings);

            Thread.sleep(SLEEP_500); // wait after open

            while (running && btr.getStatus() != EnumConnectionServiceStatus.ERROR) {
                Thread.sleep(SLEEP_100); // poll interval

                List<RawMessage> messages = btr.getTelegrams();
                // Every empty poll raises onKeepAlive, about every 100 ms while no frames arrive;
                // all callbacks run on this thread, so a slow one delays polling.
                if (messages.isEmpty()) {
                    callback.onKeepAlive();
                } else {
                    handleIncomingMessages(messages);
                }
            }
            // Checked again to tell an ERROR exit from a stop(); only ERROR is reported, as a
            // ConnectException.
            if (btr.getStatus() == EnumConnectionServiceStatus.ERROR) {
                // report the error status as connect exception
                callback.onError(new ConnectException());
            }
        } catch (final Exception e) {
            // Any exception, including an interrupt during sleep or one thrown by a callback, ends
            // the loop and goes to onError.
            callback.onError(e);
        } finally {
            if (btr != null) {
                btr.release();
            }
        }
        // Called after release, both after a stop and after an error.
        callback.onConnectionClosed();
    }

    /**
     * Interprets the received frames and passes them to the callback.
     */
    private void handleIncomingMessages(final List<RawMessage> messages) {
        for (final RawMessage message : messages) {
            final byte[] rawFrame = message.getRawFrame();

            if (rawFrame != null) {
                String record = HexString.getString(rawFrame);
                // interpretHead returns "" when the header cannot be read, so onFrame may receive
                // an empty meter id.
                final String metrId = RadioInterpret.INSTANCE.interpretHead(record);

                callback.onFrame(metrId, record);
            }
        }
    }

    private static String trimToEmpty(final String value) {
        return value == null ? "" : value.trim();
    }

    /**
     * This interface is used to handle events from the receiver in an extern service.<br>
     * The handler should avoid long blocking operation in order to avoid stalling the receiver service
     *
     */
    public interface IReceiverCallback {
        /**
         * Callback for the received frame
         *
         * @param meterId The meter id
         * @param frame   The received frame as data string
         */
        void onFrame(final String meterId, final String frame);

        /**
         * Callback for keep alive
         */
        void onKeepAlive();

        /**
         * Callback for errors
         */
        void onError(final Exception e);

        /**
         * Callback for connection was closed
         */
        void onConnectionClosed();
    }

}
