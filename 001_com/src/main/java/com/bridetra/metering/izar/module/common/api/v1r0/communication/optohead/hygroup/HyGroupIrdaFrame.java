package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;

import java.security.InvalidParameterException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.ArrayUtils;

/** Class for holding the interpreted information of a Hygroup IRDA frame
 *
 */
@ApiBeanMarker
public final class HyGroupIrdaFrame {

    /** The logging reference */
    private static final Logger LOG = LoggerFactory.getLogger(HyGroupIrdaFrame.class);

    /**
     * Number of frame bytes besides the payload; a valid frame is longer than this
     *
     */
    private static final int MINIMUM_LENGTH = 9;

    /** The CField from the response */
    private byte cField;

    /** The EnumTelegramType representing the message */
    private EnumTelegramType telegramType;

    /** The flag which holds the valid state of the frame; true in case of valid */
    private boolean valid;

    /** Creates the object for the specification of the message type for the further handling
     * @param frame the complete frame
     */
    public HyGroupIrdaFrame(byte[] frame) {

        // A bad frame never throws to the caller. Any failed check lands in the catch, leaving
        // valid false and the generic type; cField stays 0 if the failure comes before it is read.
        try {
            int len = 0;
            /* check the length of the frame */
            if ((len = ArrayUtils.getLength(frame)) <= MINIMUM_LENGTH) {
                // A frame of 9 bytes or fewer is rejected. ArrayUtils.getLength yields 0 for null,
                // so a null frame is rejected here as well.
                throw new InvalidParameterException();
            }
            /* check the start, delimiters  and end */
            if (((frame[0] & 0xFF) != 0) || ((frame[1] & 0xFF) != 0xBF) || ((frame[len - 1] & 0xFF) != 0xEF)) {
                // The frame must start with 0x00 0xBF and end with 0xEF. The length check above
                // guarantees that index len - 1 is at least 9.
                throw new InvalidParameterException();
            }
            /* convert to values */
            int l1 = ((frame[2] & 0xFF) + ((frame[3] & 0xFF) << 8));
            // Both length fields are little-endian 16-bit, e.g. bytes 0x05 0x00 give 5.
            int l2 = ((frame[4] & 0xFF) + ((frame[5] & 0xFF) << 8));
            /* check the calculated lengths */
            if (l1 != l2 || l1 != (len - MINIMUM_LENGTH)) {
                // Both copies must agree and equal the payload size, e.g. a 14-byte frame must
                // carry 5 in both.
                throw new InvalidParameterException();
            }
            /* assign the cField */
            cField = frame[6];
            /* interprete the value */
            switch (cField & 0xFF) {
                // Only 0x00 maps to the setup type; 0x02, 0x0A and every other value give the
                // generic type.
                case 0x00:
                    telegramType = EnumTelegramType.HYGROUP_IRDA_SETUP;
                    break;
                case 0x02:
                    telegramType = EnumTelegramType.HYGROUP_IRDA;
                    break;
                case 0x0A:
                    telegramType = EnumTelegramType.HYGROUP_IRDA;
                    break;
                default:
                    telegramType = EnumTelegramType.HYGROUP_IRDA;
                    break;
            }
            /* the message was ok and interpreted */
            valid = true;
        } catch (InvalidParameterException e) {
            LOG.error("Interpretation exception", e);
            /* well ... generic one */
            telegramType = EnumTelegramType.HYGROUP_IRDA;
            /* the message was wrong and not interpreted */
            valid = false;
        }
    }


    /** The cField value of the message
     * @return the cField value
     */
    public final byte getcField() {
        return cField;
    }

    /** The message type as EnumTelegramType
     * @return the telegramType
     */
    public final EnumTelegramType getTelegramType() {
        return telegramType;
    }

    /** a valid message flag
     * @return the valid
     */
    public final boolean isValid() {
        return valid;
    }
}
