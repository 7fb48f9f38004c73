/*
 * Checks a raw wired M-Bus telegram against the long-frame and then the long-long-frame layout,
 * records its header fields and hands the whole frame to WiredLongFrameHandler. parse wraps
 * parseFrame, handling a null message and marking results whose frame type stays UNKNOWN. A frame
 * that passes neither layout check, including its checksum, is returned marked invalid. INSTANCE
 * reads the license once at class load, and INTERPRET_HEAD is checked again on each call.
 */
package com.bridetra.metering.izar.module.readout.impl.wired;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.Checksum;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.core.bean.FrameDescMBusWired;
import com.bridetra.metering.izar.module.internal.core.bean.ReadoutData;
import com.bridetra.metering.izar.module.internal.core.exception.FrameParseException;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusWired;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

import java.util.Arrays;

public final class WiredFrameParser {

    public static final WiredFrameParser INSTANCE = new WiredFrameParser();

    /**
     * True when either wired M-Bus feature is licensed; fixed once the singleton is built.
     */
    private final boolean interpretEnabled;

    private WiredFrameParser() {
        final License lic = License.getInstance();
        lic.validate();
        interpretEnabled = lic.hasFeature(Feature.INTERPRET_MBUS_WIRED) || lic.hasFeature(Feature.MBUS_WIRED);
    }

    /**
     * Unlike the radio parser, a FrameParseException from parseFrame is not caught here and
     * reaches the caller.
     */
    public ReadoutData<AbstractFrameDescMBusWired, SemanticValueMBus> parse(final RawMessage rawMessage_, final IReadoutDecryptSPI dec_) throws FrameParseException {

        /* handle invalid messages */
        ReadoutData<AbstractFrameDescMBusWired, SemanticValueMBus> message = null;
        if (rawMessage_ == null) {
            message = new ReadoutData<>();
            message.invalid = true;

            final AbstractFrameDescMBusWired desc = new FrameDescMBusWired(message);
            desc.setFrameType(EnumTelegramType.UNKNOWN);
            message.frameDescription = desc;
        }
        else {
            message = parseFrame(rawMessage_, true, dec_);
            if (message != null) {
                /* flag heads non key for frame type unknown */
                if (((AbstractFrameDescMBusWired) message.getFrameDescription())
                        .getFrameType() == EnumTelegramType.UNKNOWN) {
                    message.parsingLevel = EnumParsingLevel.HEAD_NOKEY;
                }
            }
        }

        return message;
    }

    public ReadoutData<AbstractFrameDescMBusWired, SemanticValueMBus> parseFrame(final RawMessage msg_, final boolean parseValues_, final IReadoutDecryptSPI dec_)
            throws FrameParseException {
        // Returns null when neither INTERPRET_HEAD nor a wired feature is licensed, so parse may
        // return null too.
        if (!License.getInstance().hasFeature(Feature.INTERPRET_HEAD) && !interpretEnabled) {
            return null;
        }
        final byte[] frame = msg_.getRawFrame();
        final ReadoutData<AbstractFrameDescMBusWired, SemanticValueMBus> newData = new ReadoutData<>();
        newData.rawMessage = msg_;
        final AbstractFrameDescMBusWired frameDescMBus = new FrameDescMBusWired(newData);
        frameDescMBus.setFrameType(EnumTelegramType.UNKNOWN);
        newData.frameDescription = frameDescMBus;

        // long frame
        if (frame.length > 15) {
            // Long frame layout: start byte 0x68, the L-field twice, 0x68 again, the body, a
            // checksum byte and stop byte 0x16.
            final int lField = frame[1] & 0xFF;
            final int lField2 = frame[2] & 0xFF;

            boolean checksumOK = false;

            if ((lField == lField2) && (frame[0] == 0x68) && (frame[3] == 0x68) && (frame[frame.length - 1] == 0x16)) {
                // The total length must equal L + 6. For example, L = 10 requires 16 bytes, just
                // above the minimum of this branch.
                if (frame.length == (lField + 4 + 2)) {
                    // The stored checksum is the second-to-last byte and is compared with the one
                    // computed from index 4, where the C-field starts.
                    final byte chksumCalculated  = Checksum.getOneByteCheckSum(frame, 4, frame.length - 2);
                    final byte chksum = frame[frame.length - 2];
                    if (chksum == chksumCalculated) {
                        checksumOK = true;
                    }
                }
            }
            // A frame failing any long-frame check is not rejected yet; it falls through to the
            // long-long test.
            if (checksumOK) {
                frameDescMBus.setLField(frame[1]);
                frameDescMBus.setCField(frame[4]);
                frameDescMBus.setCiField(frame[6]);
                frameDescMBus.setFrameType(EnumTelegramType.MBUS_LONG_FRAME);
                // The handler receives the full frame, framing bytes included, and any exception
                // it throws propagates to the caller.
                WiredLongFrameHandler.INSTANCE.parse(frame, newData, parseValues_, dec_);
                return newData;
            }
        }

        // long long frame
        if (frame.length > 17) {
            // Long-long layout: start byte 0xD8, a two-byte size repeated at indexes 1-2 and 3-4,
            // 0xD8 at index 5, the body, a checksum byte and stop byte 0x16.
            boolean checksumOK = false;
            final byte[] packetSizeN1 = Arrays.copyOfRange(frame, 1, 3);
            final byte[] packetSizeN2 = Arrays.copyOfRange(frame, 3, 5);
            if ((packetSizeN1[0] == packetSizeN2[0]) && (packetSizeN1[1] == packetSizeN2[1]) && (frame[0] == (byte) 0xd8) && (frame[5] == (byte) 0xd8)
                    && (frame[frame.length - 1] == (byte) 0x16)) {
                final long packetSize = new HexString(packetSizeN1).getTypeB();
                // The frame length must equal the decoded size plus 8, so a size of 20 requires 28
                // bytes.
                if (frame.length == (packetSize + 4 + 4)) {
                    final byte chksumCalculated = Checksum.getOneByteCheckSum(frame, 6, frame.length - 2);
                    final byte chksum = frame[frame.length - 2];
                    if (chksum == chksumCalculated) {
                        checksumOK = true;
                    }
                }
            }
            if (checksumOK) {
                // The recorded L-field is only the first of the two size bytes; C and CI sit two
                // bytes further on than in a long frame.
                frameDescMBus.setLField(frame[1]);
                frameDescMBus.setCField(frame[6]);
                frameDescMBus.setCiField(frame[8]);
                frameDescMBus.setFrameType(EnumTelegramType.MBUS_LONG_LONG_FRAME);
                WiredLongFrameHandler.INSTANCE.parse(frame, newData, parseValues_, dec_);
                return newData;
            }
        }

        // Reached only when neither layout matched with a valid checksum; the header fields stay
        // unset and the frame type stays UNKNOWN.
        newData.invalid = true;

        return newData;
    }
}
