package com.bridetra.metering.izar.module.internal.protocol.optical;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveAcknowledge;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.ReceiveData;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationPrios;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.prios.PriosRequest;
import com.bridetra.metering.izar.module.common.api.v1r0.exception.LoginException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumDeviceErrorMessage;

import java.io.IOException;
import java.util.Arrays;

/**
 * PRIOS application layer over the optical head. Each request waits for its answer and keeps it
 * for {@link #read()}. A request payload is the request code and its parameters; the code is the
 * position in {@link PriosRequest} plus one (0x01 reading M bytes ... 0x07 reading the encoder),
 * 0x08 for the test function and 0x09 for the radio telegram. An answer payload is a status byte,
 * 0x00 for accepted, else the device's error code, and the answer data. read() then gives the data
 * as {@link ReceiveData}, or a {@link ReceiveAcknowledge} if there is none.
 * <ul>
 * <li>reading M bytes: length, then the address (low, high) or the caller's request bytes</li>
 * <li>writing N bytes: address (low, high), then the data; multiframe writes go in blocks of 15
 * bytes at rising addresses</li>
 * <li>login: the password bytes; a refusal throws {@link LoginException}</li>
 * </ul>
 * See {@link AbstractOpticalApplicationLayer} for the frames and timeouts.
 */
public class ApplicationLayerPrios extends AbstractOpticalApplicationLayer implements IApplicationPrios {

    /** Request code of the test function */
    private static final byte TEST_FUNCTION = 0x08;

    /** Request code of the radio telegram */
    private static final byte RADIO_TELEGRAM = 0x09;

    /** Most data bytes written by one frame of a multiframe write */
    private static final int BLOCK_SIZE = 15;

    private static byte code(final PriosRequest request) {
        return (byte) (request.ordinal() + 1);
    }

    private static byte[] join(final byte[] head, final byte[] tail) {
        final byte[] joined = Arrays.copyOf(head, head.length + tail.length);
        System.arraycopy(tail, 0, joined, head.length, tail.length);
        return joined;
    }

    /**
     * Sends a request and keeps its answer.
     *
     * @return the device's status byte, 0 for accepted; also 0 for a damaged answer, which is kept as
     *         null
     */
    private int exchange(final byte code, final byte[] parameters) throws IOException {
        send(join(new byte[] { code }, parameters));
        final ReceiveData received = receive(getParams().getTimeoutNoAnswer());
        final byte[] payload = received == null ? null : received.getData();
        if (payload == null || payload.length == 0) {
            keepAnswer(null);
            return 0;
        }
        final int status = payload[0] & 0xFF;
        if (status == 0) {
            keepAnswer(payload.length == 1 ? new ReceiveAcknowledge(received.getTime())
                    : new ReceiveData(Arrays.copyOfRange(payload, 1, payload.length), received.getTime()));
        }
        return status;
    }

    private void request(final byte code, final byte[] parameters) throws IOException {
        final int status = exchange(code, parameters);
        if (status != 0) {
            throw new IOException("PRIOS request " + code + " refused with error " + status);
        }
    }

    @Override
    public void sendStandardReply() throws IOException {
        request(code(PriosRequest.READING_STANDARD_REPLY), new byte[0]);
    }

    @Override
    public void sendStartRadioSending() throws IOException {
        request(code(PriosRequest.START_RADIO_SENDING), new byte[0]);
    }

    @Override
    public void sendLogin(final byte[] data) throws IOException, LoginException {
        if (exchange(code(PriosRequest.LOGIN_REQUESTED), data) != 0) {
            throw new LoginException(EnumDeviceErrorMessage.LOGIN_FAILED);
        }
    }

    @Override
    public void sendReadProductionNumber() throws IOException {
        request(code(PriosRequest.READING_FABRICATION_NUMBER), new byte[0]);
    }

    @Override
    public void sendTestFunction(final byte[] data) throws IOException {
        request(TEST_FUNCTION, data);
    }

    @Override
    public void sendReadingData(final int id, final int length) throws IOException {
        request(code(PriosRequest.READING_M_BYTES), new byte[] { (byte) length, (byte) id, (byte) (id >> 8) });
    }

    @Override
    public void sendCustomReadingData(final byte[] data, final int length) throws IOException {
        request(code(PriosRequest.READING_M_BYTES), join(new byte[] { (byte) length }, data));
    }

    @Override
    public void sendWritingData(final int id, final byte[] data) throws IOException {
        request(code(PriosRequest.WRITING_N_BYTES), join(new byte[] { (byte) id, (byte) (id >> 8) }, data));
    }

    @Override
    public void sendWritingDataMultiframe(final int id, final byte[] data) throws IOException {
        int offset = 0;
        do {
            final int end = Math.min(data.length, offset + BLOCK_SIZE);
            sendWritingData(id + offset, Arrays.copyOfRange(data, offset, end));
            offset = end;
        } while (offset < data.length);
    }

    @Override
    public void sendRadioTelegram() throws IOException {
        request(RADIO_TELEGRAM, new byte[0]);
    }

    @Override
    public void sendReadDecoder() throws IOException {
        request(code(PriosRequest.READING_ENCODER), new byte[0]);
    }

    /**
     * Sends a request that the caller built whole; {@link #read()} then waits for its answer frame.
     */
    @Override
    public void write(final byte[] data, final Integer... delay) throws IOException {
        send(data);
    }
}
