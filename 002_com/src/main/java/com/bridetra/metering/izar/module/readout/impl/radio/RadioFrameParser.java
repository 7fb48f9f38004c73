/*
 * Decodes a raw radio M-Bus telegram into a ReadoutData record whose frame description holds the
 * header fields, then hands the body to a sub-parser chosen by the CI field. parse is the entry
 * point: it handles a null message and marks results whose frame type is still UNKNOWN. parseFrame
 * does the work in a fixed order: license check, length check, CRC-mode and frame-format detection
 * from the L-field, CRC removal, header extraction, then CI dispatch. The sub-parsers write into
 * the same ReadoutData instance that parseFrame creates, and the single INSTANCE reads the license
 * once when the class is loaded.
 */
package com.bridetra.metering.izar.module.readout.impl.radio;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumCrcMode;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumFrameFormat;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.internal.core.bean.ReadoutData;
import com.bridetra.metering.izar.module.internal.core.bean.FrameDescMBusRadio;
import com.bridetra.metering.izar.module.internal.core.util.MBusFieldUtil;
import com.bridetra.metering.izar.module.internal.core.exception.FrameParseException;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class RadioFrameParser {

    private static final Logger LOG = LoggerFactory.getLogger(RadioFrameParser.class.getName());

    /**
     * Created eagerly during class initialisation, so the license validation in the constructor
     * runs once, before the first parse call.
     */
    public static final RadioFrameParser INSTANCE = new RadioFrameParser();

    /**
     * True when any of the four interpretation features is licensed; computed once and never
     * refreshed, unlike INTERPRET_HEAD, which parseFrame checks on every call.
     */
    private final boolean interpretEnabled;

    private RadioFrameParser() {
        final License lic = License.getInstance();
        lic.validate();
        interpretEnabled = lic.hasFeature(Feature.INTERPRET_OMS) || lic.hasFeature(Feature.INTERPRET_PRIOS)
                || lic.hasFeature(Feature.INTERPRET_PRIOS_SCR) || lic.hasFeature(Feature.INTERPRET_REALDATA);
    }

    /**
     * A null message yields an invalid result with frame type UNKNOWN instead of an exception;
     * otherwise the result of parseFrame is returned, and that result can itself be null when the
     * license allows no interpretation.
     */
    public ReadoutData<AbstractFrameDescMBusRadio, SemanticValueMBus> parse(final RawMessage rawMessage_, final IReadoutDecryptSPI dec_) {
        /* handle invalid messages */
        ReadoutData<AbstractFrameDescMBusRadio, SemanticValueMBus> message = null;
        if (rawMessage_ == null) {
            message = new ReadoutData<>();
            message.invalid = true;

            final AbstractFrameDescMBusRadio desc = new FrameDescMBusRadio(message);
            desc.setFrameType(EnumTelegramType.UNKNOWN);
            message.frameDescription = desc;
        }
        else {
            // Always asks for full value parsing; parseFrame with parseValues_ false is left to
            // other callers.
            message = parseFrame(rawMessage_, true, dec_);
            if (message != null) {
                /* flag heads non key for frame type unknown */
                if (((AbstractFrameDescMBusRadio) message.getFrameDescription())
                        .getFrameType() == EnumTelegramType.UNKNOWN) {
                    // Any frame that no sub-parser managed to classify is downgraded to
                    // HEAD_NOKEY, so callers can tell a header-only result from a decoded one.
                    message.parsingLevel = EnumParsingLevel.HEAD_NOKEY;
                }
            }
        }

        return message;
    }

    /**
     * Returns null only when neither INTERPRET_HEAD nor any interpretation feature is licensed; in
     * every other case it returns a ReadoutData, possibly marked invalid, with the frame
     * description already attached.
     */
    public ReadoutData<AbstractFrameDescMBusRadio, SemanticValueMBus> parseFrame(final RawMessage msg_, final boolean parseValues_, final IReadoutDecryptSPI dec_) {
        if (!License.getInstance().hasFeature(Feature.INTERPRET_HEAD) && !interpretEnabled) {
            return null;
        }
        final byte[] frame = msg_.getRawFrame();
        final ReadoutData<AbstractFrameDescMBusRadio, SemanticValueMBus> newData = new ReadoutData<>();
        newData.rawMessage = msg_;
        final AbstractFrameDescMBusRadio frameDescMBus = new FrameDescMBusRadio(newData);
        frameDescMBus.setFrameType(EnumTelegramType.UNKNOWN);
        newData.frameDescription = frameDescMBus;

        // Ten bytes or fewer cannot hold the header, whose CI field sits at index 10, so such
        // frames skip all decoding.
        if (frame.length <= 10) {
            newData.invalid = true;
        }
        else {
            // The L-field is recorded from the raw first byte before CRC removal, so it describes
            // the frame as received.
            frameDescMBus.setLField(frame[0]);

            // calculate parameters to find out crc mode and frame format

            final int len = msg_.getRawFrame().length;

            // Candidate L-field values for each format and CRC combination. Example with a 30-byte
            // frame: typeNbModules12 = 18, noNbBlock = 35 / 18 + 1 = 2, nbCrcModule12 = 30 - 4 =
            // 26, typeNbModules12 becomes 25, typeNoNbModules12 = 29, noNbCrcModule12 = 31. An
            // L-field of 25 then selects format A with CRC.
            int typeNbModules12 = len - 12;
            int noNbBlock = ((typeNbModules12 + 17) / 18) + 1;
            int nbCrcModule12 = len - noNbBlock * 2;

            // compared against the signed L-field byte, so wrap to byte range
            typeNbModules12 = (byte) (nbCrcModule12 - 1);

            // The byte cast wraps large lengths, for example 300 - 1 = 299 becomes 43, matching
            // how an L-field above 127 reads as a negative Java byte.
            int typeNoNbModules12 = (byte) (len - 1);
            int noNbCrcModule12 = (byte) (typeNoNbModules12 + 2);

            // attempt to find out crc mode and frame format
            switch (msg_.getCrcMode()) {
                case WITH:
                    switch (msg_.getFrameFormat()) {
                        case A:
                            if (typeNbModules12 == msg_.getRawFrame()[0]) {
                                frameDescMBus.setCrc(EnumCrcMode.WITH);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.A);
                            }
                            else {
                                frameDescMBus.setCrc(EnumCrcMode.UNKNOWN);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.UNKNOWN);
                            }
                            break;
                        case B:
                            if (typeNoNbModules12 == msg_.getRawFrame()[0]) {
                                frameDescMBus.setCrc(EnumCrcMode.WITH);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.B);
                            }
                            else {
                                frameDescMBus.setCrc(EnumCrcMode.UNKNOWN);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.UNKNOWN);
                            }
                            break;
                        default:
                            if (typeNbModules12 == msg_.getRawFrame()[0]) {
                                frameDescMBus.setCrc(EnumCrcMode.WITH);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.A);
                            }
                            else if (typeNoNbModules12 == msg_.getRawFrame()[0]) {
                                frameDescMBus.setCrc(EnumCrcMode.WITH);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.B);
                            }
                            else {
                                frameDescMBus.setCrc(EnumCrcMode.UNKNOWN);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.UNKNOWN);
                            }
                            break;
                    }
                    break;

                case WITHOUT:
                    switch (msg_.getFrameFormat()) {
                        case A:
                            if ((typeNoNbModules12) == msg_.getRawFrame()[0]) {
                                frameDescMBus.setCrc(EnumCrcMode.WITHOUT);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.A);
                            }
                            else {
                                frameDescMBus.setCrc(EnumCrcMode.UNKNOWN);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.UNKNOWN);
                            }
                            break;
                        case B:
                            if ((noNbCrcModule12) == msg_.getRawFrame()[0]) {
                                frameDescMBus.setCrc(EnumCrcMode.WITHOUT);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.B);
                            }
                            else {
                                frameDescMBus.setCrc(EnumCrcMode.UNKNOWN);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.UNKNOWN);
                            }
                            break;
                        default:
                            if ((typeNoNbModules12) == msg_.getRawFrame()[0]) {
                                frameDescMBus.setCrc(EnumCrcMode.WITHOUT);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.A);
                            }
                            else if ((noNbCrcModule12) == msg_.getRawFrame()[0]) {
                                frameDescMBus.setCrc(EnumCrcMode.WITHOUT);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.B);
                            }
                            else {
                                frameDescMBus.setCrc(EnumCrcMode.UNKNOWN);
                                frameDescMBus.setFrameFormat(EnumFrameFormat.UNKNOWN);
                            }
                            break;
                    }
                    break;

                // With no declared CRC mode the candidates are tried in this order and the first
                // one equal to the L-field wins, so an L-field that fits several candidates takes
                // the earliest.
                default:
                    if (typeNbModules12 == msg_.getRawFrame()[0]) {
                        frameDescMBus.setCrc(EnumCrcMode.WITH);
                        frameDescMBus.setFrameFormat(EnumFrameFormat.A);
                    }
                    else if ((noNbCrcModule12) == msg_.getRawFrame()[0]) {
                        frameDescMBus.setCrc(EnumCrcMode.WITHOUT);
                        frameDescMBus.setFrameFormat(EnumFrameFormat.B);
                    }
                    else if ((typeNoNbModules12) == msg_.getRawFrame()[0]) {
                        frameDescMBus.setCrc(EnumCrcMode.WITHOUT);
                        frameDescMBus.setFrameFormat(EnumFrameFormat.A);
                    }
                    else if ((typeNoNbModules12) == msg_.getRawFrame()[0]) {
                        frameDescMBus.setCrc(EnumCrcMode.WITH);
                        frameDescMBus.setFrameFormat(EnumFrameFormat.B);
                    }
                    else {
                        frameDescMBus.setCrc(EnumCrcMode.UNKNOWN);
                        frameDescMBus.setFrameFormat(EnumFrameFormat.UNKNOWN);
                    }
                    break;
            }

            // remove crc
            byte[] framePayload = frame;

            // Only frames detected as WITH CRC are rewritten; WITHOUT or UNKNOWN keep the received
            // bytes unchanged as the payload.
            switch (frameDescMBus.getCrc()) {
                case WITH:
                    switch (frameDescMBus.getFrameFormat()) {
                        case A:
                        default:
                            // Format A: the payload is L + 1 bytes, built from the first 10 bytes
                            // followed by blocks of up to 16 bytes, each preceded in the source by
                            // 2 CRC bytes that are skipped. Example with L = 25 and 30 bytes:
                            // bytes 0 to 9 are copied, bytes 10 and 11 are skipped, bytes 12 to 27
                            // fill positions 10 to 25, and bytes 28 and 29 are dropped.
                            byte[] newFrame = new byte[(frame[0] & 0xFF) + 1];

                            int dest = 0;
                            int start = 0;
                            int length = Math.min(10, Math.min(newFrame.length, frame.length));
                            System.arraycopy(frame, start, newFrame, dest, length);

                            dest += length;
                            start += length;

                            int unCrc = newFrame.length - length;
                            // bytes left in the frame after skipping the next 2 crc bytes
                            int remFrame = frame.length - length - 2;

                            // Stops when either the target is full or the source runs out, so a
                            // frame shorter than its L-field implies leaves the remaining payload
                            // bytes at zero.
                            while (unCrc > 0 && remFrame > 0) {
                                start += 2;
                                length = Math.min(16, Math.min(unCrc, remFrame));
                                System.arraycopy(frame, start, newFrame, dest, length);
                                dest += length;
                                start += length;
                                unCrc -= length;
                                remFrame -= length + 2;
                            }
                            framePayload = newFrame;
                            break;

                        case B:
                            // Format B: the first L - 1 bytes are kept as they are, which drops
                            // the tail of the frame.
                            framePayload = new byte[(frame[0] & 0xFF) - 1];
                            System.arraycopy(frame, 0, framePayload, 0, framePayload.length);
                            break;
                    }
                    break;

                default:
                    break;
            }

            // CRC removal can shrink the frame below the header size, so the length check is
            // repeated before indexes 1 to 10 are read.
            if (framePayload.length <= 10) {
                newData.invalid = true;
                frameDescMBus.setInstallFrame(frameDescMBus.getCField() == 0x46);
                return newData;
            }

            // Header layout of the payload: C-field at index 1, two manufacturer bytes at 2, six
            // address bytes at 4, CI field at 10.
            final byte c = framePayload[1];
            frameDescMBus.setCField(c);
            frameDescMBus.setMField(framePayload, 2, 2);
            frameDescMBus.setAFieldSecondaryAddress(framePayload, 4, 6);

            // Masked to an unsigned value so the switch can match cases above 0x7F.
            final int ci = framePayload[10] & 0xFF;
            frameDescMBus.setCiField(framePayload[10]);

            frameDescMBus.setManufacturer(MBusFieldUtil.getManufacturer(framePayload, 2));

            // mbus common
            if (c == 0x44 || c == 0x46) {
                // Only C-fields 0x44 and 0x46 reach a sub-parser; a FrameParseException from any
                // of them is logged and the partly filled result is still returned.
                try {
                    switch (ci) {
                    case 0x71:
                        RealDataParser.INSTANCE.parse(framePayload, newData, parseValues_, dec_);
                        break;

                    // The body is parsed only when the payload reaches index 14; bit 0x10 of that
                    // byte chooses RealDataParser over the generic radio parser, and shorter
                    // payloads are left with the header only.
                    case 0x7A:
                        if (framePayload.length > 14) {
                            if ((framePayload[14] & 0x10) == 0x10) {
                                RealDataParser.INSTANCE.parse(framePayload, newData, parseValues_, dec_);
                            }
                            else {
                                MBusRadioFrameParser.INSTANCE.parse(framePayload, newData, parseValues_, dec_);
                            }
                        }
                        break;

                    case 0xA0:
                    case 0xA1:
                    case 0xA2:
                    case 0xA3:
                    case 0xA4:
                    case 0xA5:
                    case 0xA6:
                    case 0xA7:
                        // Each of these CI values goes to RadioModeHandler only when its accepts
                        // check passes on the header already stored in newData, and otherwise
                        // falls back to ManSpecialParser.
                        if (RadioModeHandler.accepts(newData)) {
                            RadioModeHandler.INSTANCE.parse(framePayload, newData, parseValues_, dec_);
                        }
                        else {
                            ManSpecialParser.parse(newData, parseValues_);
                        }
                        break;

                    // These CI values always go to ManSpecialParser, which works on newData alone
                    // without the payload or decryptor.
                    case 0xA8:
                    case 0xA9:
                    case 0xAA:
                    case 0xAB:
                    case 0xAC:
                    case 0xAD:
                    case 0xAE:
                    case 0xAF:
                    case 0xB4:
                    case 0xB5:
                    case 0xB6:
                    case 0xB7:
                        ManSpecialParser.parse(newData, parseValues_);
                        break;

                    // Same accept-or-fallback pattern as above, using PriosParser.
                    case 0xB0:
                        if (PriosParser.accepts(newData)) {
                            PriosParser.INSTANCE.parse(framePayload, newData, parseValues_, dec_);
                        }
                        else {
                            ManSpecialParser.parse(newData, parseValues_);
                        }
                        break;

                    case 0xB1:
                    case 0xB2:
                    case 0xB3:
                        RadioVariableHandler.INSTANCE.parse(framePayload, newData, parseValues_, dec_);
                        break;

                    // Every CI value not listed above is handled by the generic radio parser.
                    default:
                        MBusRadioFrameParser.INSTANCE.parse(framePayload, newData, parseValues_, dec_);
                    }
                }
                catch (final FrameParseException e) {
                    // Parse failures are only logged at debug level, so the caller sees no error
                    // beyond what the sub-parser left in newData.
                    LOG.debug(e.getMessage());
                }
            }
            else {
                // Other C-fields keep the decoded header but are flagged invalid and get no body
                // parsing.
                newData.invalid = true;
            }
        }

        // handle installation frame
        frameDescMBus.setInstallFrame(frameDescMBus.getCField() == 0x46);

        // Reached by every path except the early returns; the install-frame flag set just above
        // marks frames whose C-field is 0x46.
        return newData;
    }
}
