package com.bridetra.metering.izar.module.internal.protocol.optical;

import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.IApplicationHygroupIrda;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup.AbstractHygroupIrdaTelegram;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HyGroup IrDA application layer over the optical head. Payloads begin with the C-field:
 * <ul>
 * <li>the setup request is the single C-field 0x00; the meter answers with its 24 byte setup
 * telegram (C-field 0x00, or 0x20 in the old format);</li>
 * <li>{@link #write(byte[], Integer...)} sends C-field 0x82, 0x02, the CI-field (the optional
 * argument, else 0x51 for a manufacturer command, e.g. 0x50 for an application reset, 0xC3 for
 * SITP) and the data; the meter answers with C-field 0x02, 0x02, CI-field and data, which
 * {@link #read()} returns whole.</li>
 * </ul>
 * See {@link AbstractOpticalApplicationLayer} for the frames and timeouts.
 */
public class ApplicationLayerHygroupIrda extends AbstractOpticalApplicationLayer implements IApplicationHygroupIrda {

    private static final Logger logger = LoggerFactory.getLogger(ApplicationLayerHygroupIrda.class);

    /** The byte after the C-field */
    private static final byte ADDRESS = 0x02;

    /** CI-field of a manufacturer specific command */
    private static final int CI_COMMAND = 0x51;

    /**
     * Requests the setup telegram and keeps it for {@link #read()}; frames that follow it within
     * timeoutNoDataFollows are read and dropped, so the next exchange starts clean.
     */
    @Override
    public void sendSetupAnswer() throws IOException {
        sendSetupAnswerWithoutReading();
        try {
            while (true) {
                logger.debug("Dropped a further segment after the setup answer: {}", receive(getParams().getTimeoutNoDataFollows()));
            }
        } catch (final IOException e) {
            // no further segment
        }
    }

    /**
     * Requests the setup telegram and keeps it for {@link #read()}.
     */
    @Override
    public void sendSetupAnswerWithoutReading() throws IOException {
        send(new byte[] { AbstractHygroupIrdaTelegram.CFIELDSETUP });
        keepAnswer(receive(getParams().getTimeoutNoAnswer()));
    }

    /**
     * Sends data to the meter; {@link #read()} then waits for its answer.
     *
     * @param data the data after the CI-field
     * @param ciField optional CI-field, 0x51 if absent
     */
    @Override
    public void write(final byte[] data, final Integer... ciField) throws IOException {
        final byte[] payload = new byte[data.length + 3];
        payload[0] = AbstractHygroupIrdaTelegram.CFIELD_SENDDATA_PRIM;
        payload[1] = ADDRESS;
        payload[2] = (byte) (ciField.length > 0 && ciField[0] != null ? ciField[0] : CI_COMMAND);
        System.arraycopy(data, 0, payload, 3, data.length);
        send(payload);
    }
}
