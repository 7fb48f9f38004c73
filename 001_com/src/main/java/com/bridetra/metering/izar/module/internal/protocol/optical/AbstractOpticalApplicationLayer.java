package com.bridetra.metering.izar.module.internal.protocol.optical;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ConfigurationCommunicationSettings;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.EnumConnectionServiceStatus;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayer;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IApplicationLayerStatusListener;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ICommunicationWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.IPhysicalWriterReader;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.HyGroupIrdaFrame;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Common part of the optical head application layers, HyGroup IrDA and PRIOS. Both carry their
 * telegrams in frames of the optical protocol, as {@link HyGroupIrdaFrame} checks them:
 *
 * <pre>
 * 0x00 0xBF | L (low, high) | L (low, high) | payload (L bytes) | CRC (low, high) | 0xEF
 * </pre>
 *
 * The CRC ({@link Checksum#getCrcHygroupIrda(byte[], int, int)}) covers both length fields and the
 * payload. An answer is awaited for timeoutNoAnswer ms of the settings, and once it has begun its
 * bytes may pause no longer than timeoutNoDataFollows ms. {@link #read()} returns the payload of
 * the next frame as {@link ReceiveData}, its uncut data the whole frame, or null for a damaged
 * frame; where a request waits for its answer itself, read() returns that answer.
 */
abstract class AbstractOpticalApplicationLayer implements IApplicationLayer {

    private static final Logger logger = LoggerFactory.getLogger(AbstractOpticalApplicationLayer.class);

    /** Number of frame bytes besides the payload */
    private static final int FRAME_OVERHEAD = 9;

    /** Poll interval while an answer is awaited, in ms */
    private static final long POLL_INTERVAL = 10L;

    private final List<IApplicationLayerStatusListener> listeners = new ArrayList<>();

    private ICommunicationWriterReader communicationWriterReader;

    private ConfigurationCommunicationSettings settings;

    /** Received bytes that are not yet part of a complete frame */
    private byte[] received = new byte[0];

    /** The answer to the last request, handed out by the next read() */
    private Object answer;

    private boolean answerKept;

    /**
     * Builds the frame around a payload.
     *
     * @param payload the payload
     * @return the complete frame
     */
    static byte[] frame(final byte[] payload) {
        final byte[] frame = new byte[payload.length + FRAME_OVERHEAD];
        frame[0] = 0x00;
        frame[1] = (byte) 0xBF;
        frame[2] = (byte) payload.length;
        frame[3] = (byte) (payload.length >> 8);
        frame[4] = frame[2];
        frame[5] = frame[3];
        System.arraycopy(payload, 0, frame, 6, payload.length);
        final byte[] crc = Checksum.getCrcHygroupIrda(frame, 2, 6 + payload.length);
        frame[6 + payload.length] = crc[0];
        frame[7 + payload.length] = crc[1];
        frame[8 + payload.length] = (byte) 0xEF;
        return frame;
    }

    /**
     * Drops stale input and any kept answer, then sends the payload in a frame.
     *
     * @param payload the payload
     */
    protected final void send(final byte[] payload) {
        answer = null;
        answerKept = false;
        received = new byte[0];
        communicationWriterReader.emptyBuffer();
        communicationWriterReader.write(new HexString(frame(payload)));
    }

    /**
     * Keeps the answer to a request for the next {@link #read()}.
     *
     * @param requestAnswer the answer, may be null
     */
    protected final void keepAnswer(final Object requestAnswer) {
        answer = requestAnswer;
        answerKept = true;
    }

    /**
     * Waits for the next frame.
     *
     * @param answerTimeout how long to wait for its first byte, in ms
     * @return its payload, or null if the frame is damaged
     * @throws IOException if no complete frame arrives in time
     */
    protected final ReceiveData receive(final long answerTimeout) throws IOException {
        final long gapTimeout = settings.getTimeoutNoDataFollows() + POLL_INTERVAL;
        final long start = System.currentTimeMillis();
        long lastData = 0L;
        while (true) {
            if (atFrameStart() && received.length >= 6) {
                final int length = (received[2] & 0xFF) + ((received[3] & 0xFF) << 8);
                final int end = length + FRAME_OVERHEAD;
                if (received.length >= end) {
                    final byte[] frame = Arrays.copyOf(received, end);
                    received = Arrays.copyOfRange(received, end, received.length);
                    return check(frame, length);
                }
            }
            final byte[] data = communicationWriterReader.read();
            final long now = System.currentTimeMillis();
            if (data != null && data.length > 0) {
                final byte[] joined = Arrays.copyOf(received, received.length + data.length);
                System.arraycopy(data, 0, joined, received.length, data.length);
                received = joined;
                lastData = now;
            } else if (lastData == 0L ? now - start > answerTimeout : now - lastData > gapTimeout) {
                received = new byte[0];
                throw new IOException("Timeout: no complete answer from the optical head");
            } else {
                try {
                    Thread.sleep(POLL_INTERVAL);
                } catch (final InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IOException("Interrupted while waiting for an answer", e);
                }
            }
        }
    }

    /**
     * Drops the received bytes before the frame start 0x00 0xBF.
     *
     * @return whether the received bytes now begin with a frame start
     */
    private boolean atFrameStart() {
        for (int i = 0; i + 1 < received.length; i++) {
            if (received[i] == 0x00 && received[i + 1] == (byte) 0xBF) {
                received = Arrays.copyOfRange(received, i, received.length);
                return true;
            }
        }
        return false;
    }

    private static ReceiveData check(final byte[] frame, final int length) {
        final byte[] crc = Checksum.getCrcHygroupIrda(frame, 2, 6 + length);
        if (!new HyGroupIrdaFrame(frame).isValid() || crc[0] != frame[6 + length] || crc[1] != frame[7 + length]) {
            logger.warn("Damaged frame from the optical head: {}", HexString.getHumanReadableString(frame));
            return null;
        }
        return new ReceiveData(Arrays.copyOfRange(frame, 6, 6 + length), frame);
    }

    @Override
    public void addListener(final IApplicationLayerStatusListener listener) {
        listeners.add(listener);
    }

    @Override
    public boolean removeListener(final IApplicationLayerStatusListener listener) {
        return listeners.remove(listener);
    }

    @Override
    public ConfigurationCommunicationSettings getParams() {
        return settings;
    }

    @Override
    public EnumConnectionServiceStatus getStatus() {
        return communicationWriterReader == null ? EnumConnectionServiceStatus.ERROR : communicationWriterReader.getStatus();
    }

    /**
     * @return the answer kept from the last request, else the payload of the next frame (null if
     *         damaged)
     * @throws IOException if no frame arrives in time
     */
    @Override
    public Object read() throws IOException {
        if (answerKept) {
            final Object keptAnswer = answer;
            answer = null;
            answerKept = false;
            return keptAnswer;
        }
        return receive(settings.getTimeoutNoAnswer());
    }

    @Override
    public void release() {
        communicationWriterReader.close();
    }

    @Override
    public void reserve(final ConfigurationCommunicationSettings params) throws IOException {
        setParams(params);
        if (!communicationWriterReader.open()) {
            throw new IOException("Could not open the connection to the optical head");
        }
    }

    @Override
    public void setParams(final ConfigurationCommunicationSettings params) {
        settings = params;
        communicationWriterReader.setCommunicationSettings(params);
    }

    @Override
    public void setPhysicalWriterReader(final IPhysicalWriterReader physicalWriterReader) {
        if (communicationWriterReader != null) {
            communicationWriterReader.setPhysicalWriterReader(physicalWriterReader);
        }
    }

    @Override
    public void shutDown() {
        communicationWriterReader.close();
        communicationWriterReader.shutDown();
    }

    @Override
    public void setCommunicationWriterReader(final ICommunicationWriterReader reader) {
        communicationWriterReader = reader;
    }

    @Override
    public ICommunicationWriterReader getCommunicationWriterReader() {
        return communicationWriterReader;
    }

    @Override
    public void stopOpen() {
        communicationWriterReader.stopOpen();
    }
}
