/*
 * Checks the framing of an NB-IoT telegram (two 0x2f start bytes, a control byte, a 16-bit
 * little-endian meta data size and a closing 0x16) and, for control byte 0x02, hands the embedded
 * M-Bus telegram to RadioFrameInterpreter. It then scans the bytes after that telegram for
 * 0xff-tagged blocks and stores their signal values as measurements. parseHeadTelegram runs this
 * parse on a raw message and sets the NB-IoT frame type on its own fresh result only when no
 * MBusParseException is thrown.
 */
package com.bridetra.metering.izar.module.readout.impl.java.nbiot;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.internal.readout.bean.SimpleFrameDesc;
import com.bridetra.metering.izar.module.internal.readout.bean.MeasurementReadingData;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusParseException;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.ByteFrameDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.impl.java.radio.RadioFrameInterpreter;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses NBIoT telegrams.
 *
 */
public class NbiotTelegramParser {
    private static final Logger logger = LoggerFactory.getLogger(NbiotTelegramParser.class);
    public static final NbiotTelegramParser INSTANCE = new NbiotTelegramParser();

    private NbiotTelegramParser() {
        // nothing to do
    }
    private static MeasurementReadingData<ByteFrameDesc, ISemanticValue> parseFullTelegram(final byte[] frame, final boolean fullInterpret, final IReadoutDecryptSPI keyProvider) throws MBusParseException {

        final MeasurementReadingData<ByteFrameDesc, ISemanticValue> out = new MeasurementReadingData<ByteFrameDesc, ISemanticValue>();
        out.setFrameDescription(new SimpleFrameDesc());

        // Five bytes are needed before the meta data size at indexes 3 and 4 can be read.
        if (frame.length < 5) {
            throw new MBusParseException("Telegram too short");
        }

        if (/*start*/ 0x2f != frame[0] || 0x2f != frame[1]) {
            throw new MBusParseException("False start magic number");
        }

        /* meta data size */
        final int metaSize = ((frame[3] & 0xff) + ((frame[4] & 0xff) << 8));

        // Together with the next two checks this requires the frame length to equal 14 + metaSize
        // exactly; meta bytes 0x0a 0x00 give metaSize 10, so the frame must be 24 bytes with the
        // end byte at index 23.
        if ((metaSize + 14) > frame.length) {
            throw new MBusParseException("meta data length defines longer telegram as it is");
        }

        if (frame.length < (14 + metaSize)) {
            throw new MBusParseException("telegram too short");
        }

        if (frame.length > (14 + metaSize)) {
            throw new MBusParseException("telegram too long");
        }

        /* end */
        if (/*end*/ 0x16 != frame[13 + metaSize]) {
            throw new MBusParseException("False end magic number");
        }
        // These fields are set only after every framing check has passed, since any failed check
        // throws first.
        out.getFrameDescription().setControlByte(frame[2]);
        out.getFrameDescription().setFrameType(EnumTelegramType.NBIOT);
        // Only control byte 0x02 is decoded; any other value flags a frame format error and
        // returns without a wrapped reading.
        if (0x02 == frame[2]) {

            /* mBus telegram length */
            final int mbusTelSize = (frame[5] & 0xff);

            // The length byte at index 5 counts the bytes after itself, so length byte plus
            // telegram take mbusTelSize + 1 bytes and must fill the meta data exactly.
            if (((mbusTelSize) + 1) != metaSize) {
                throw new MBusParseException("telegram length defines longer mBus telegram as meta data length allows");
            }
            // The copy includes the length byte; mbusTelSize 0x1e gives a 31-byte array taken from
            // indexes 5 to 35.
            final byte[] mbusTelegram = new byte[((frame[5] & 0xff)) + 1];
            System.arraycopy(frame, 5, mbusTelegram, 0, mbusTelegram.length);
            final RawMessage message = new RawMessage(mbusTelegram, 0);
            // The embedded telegram is interpreted without a decryptor.
            final MeasurementReadingData<AbstractFrameDescMBusRadio, ISemanticValue> mbusTelegramResult = RadioFrameInterpreter.INSTANCE.interpretFrame(message, true, null);
            out.setWrapped(mbusTelegramResult);
            out.setRawMessage(new RawMessage(frame, 0));
            // The scan covers the eight bytes between the end of the meta data and the closing
            // 0x16; bytes other than 0xff are skipped.
            for (int index = 5 + 1 + mbusTelSize; index < frame.length - 1; index++) {
                if (0xff == (frame[index] & 0xff)) {
                    // A block needs the tag, a type byte and two value bytes; if these would pass
                    // the end of the frame the error is flagged and scanning stops.
                    if (3 + index >= frame.length) {
                        out.setFrameFormatError(true);
                        break;
                    }
                    // parameter block: 0x01 = signal to noise ratio, 0x02 = reference signal received power
                    if (0x01 == (frame[1 + index] & 0xff)) {
                        // Signed 16-bit little-endian value in -32768..32767. For example, bytes 0x2c
                        // 0x01 give 300.
                        final int snr = (short) ((frame[2 + index] & 0xff) | ((frame[3 + index] & 0xff) << 8));
                        // Skips the type and both value bytes; the loop increment then moves past
                        // the last one.
                        index += 3;
                        // Both signal values go into measurement 0 keyed by the embedded
                        // telegram's meter id, so they share one measurement.
                        final Measurement msmt = out.getOrCreateMeasurement(0,mbusTelegramResult.getFrameDescription().getMeterId());
                        final MeasurementQuantity msmtQuant1 = new MeasurementQuantity(snr,0, AdvUnits.DBM);
                        msmtQuant1.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.SIGNAL_TO_NOISE_RATIO));
                        msmt.addMeasurement(msmtQuant1);
                    } else if (0x02 == (frame[1 + index] & 0xff)) {
                        final int refPower = (short) ((frame[2 + index] & 0xff) | ((frame[3 + index] & 0xff) << 8));
                        index += 3;
                        final Measurement msmt = out.getOrCreateMeasurement(0,mbusTelegramResult.getFrameDescription().getMeterId());
                        final MeasurementQuantity msmtQuant2 = new MeasurementQuantity(refPower,0, AdvUnits.DBM);
                        msmtQuant2.setSemantic(new SemanticValueMBus(SemanticValueMBus.EnumDescription.REFERENCE_SIGNAL_RECEIVED_POWER));
                        msmt.addMeasurement(msmtQuant2);

                    } else {

                        // An unknown block type flags an error, but scanning goes on with the next
                        // byte.
                        out.setFrameFormatError(true);
                    }
                }
            }
        } else {
            out.setFrameFormatError(true);
        }

        return out;
    }

    public AbstractReadingData<SimpleFrameDesc, ISemanticValue> parseHeadTelegram(RawMessage message){
        final MeasurementReadingData<SimpleFrameDesc, ISemanticValue> out = new MeasurementReadingData<>(message);
        final SimpleFrameDesc fDesc = new SimpleFrameDesc();
        out.setFrameDescription(fDesc);
        try{
            final byte[] frame = message.getRawFrame();
            // Only whether this call throws affects the returned result.
            parseFullTelegram(frame,true,null);
            fDesc.setFrameType(EnumTelegramType.NBIOT);
        }catch (MBusParseException ex){
            // On failure the result is still returned, but without a frame type.
            logger.error("Interpretation failed", ex);
        }
        return out;
    }

}
