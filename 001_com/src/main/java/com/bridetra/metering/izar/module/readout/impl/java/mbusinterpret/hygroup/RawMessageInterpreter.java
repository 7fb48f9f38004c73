/*
 * Builds a measurement reading from a raw message by handing its frame, minus the last three
 * bytes, to the shared FrameParser. interpret creates the reading and attaches an
 * MbusWiredRadioFrameDesc before parsing, so the parser fills that descriptor. The frame type
 * HYGROUP_IRDA is set only when parsing throws no MBusParseException. On that exception the error
 * is logged and the partly filled reading is still returned.
 */
package com.bridetra.metering.izar.module.readout.impl.java.mbusinterpret.hygroup;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.internal.readout.bean.MbusWiredRadioFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusParseException;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.RadioFrameInterpreter;
import com.bridetra.metering.izar.module.readout.impl.java.radio.FrameParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RawMessageInterpreter implements RadioFrameInterpreter {

    private static final Logger LOGGER = LoggerFactory.getLogger(RawMessageInterpreter.class);

    /**
     * Parses a copy of the frame with its final three bytes cut off. A frame shorter than three
     * bytes is flagged as a format error and never reaches the parser. A frame of exactly three
     * bytes yields an empty body that is still parsed.
     */
    private static void interpretFrame(byte[] radioFrame, final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading, boolean withMeasurementValues, IReadoutDecryptSPI obtainLSFRKeySPI) throws MBusParseException {
        // the last 3 bytes of the raw frame are not passed to the parser
        if (radioFrame.length < 3) {
            LOGGER.info("Frame is too short to be interpreted.");
            reading.setFrameFormatError(true);
            return;
        }
        // For example, a 20-byte frame gives a 17-byte body holding bytes 0 to 16.
        byte[] body = new byte[radioFrame.length - 3];
        System.arraycopy(radioFrame, 0, body, 0, body.length);
        FrameParser.INSTANCE.parseFrameAt(body, reading, true, null, 8);
    }

    @Override
    public final AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> interpret(RawMessage rawMessage) {
        MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading = new MeasurementReadingData<>(rawMessage);

        MbusWiredRadioFrameDesc frameDesc = new MbusWiredRadioFrameDesc();
        reading.setFrameDescription(frameDesc);

        try {
            // start message interpreter
            interpretFrame(rawMessage.getRawFrame(), reading, true, null);

            frameDesc.setFrameType(EnumTelegramType.HYGROUP_IRDA);

        } catch (MBusParseException e) {
            LOGGER.error("Interpretation failed", e);
        }
        // Returned in every case, so callers must check the format-error flag and frame type
        // rather than expect an exception.
        return reading;
    }

}
