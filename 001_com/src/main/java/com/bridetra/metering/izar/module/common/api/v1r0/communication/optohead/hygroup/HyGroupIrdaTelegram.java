package com.bridetra.metering.izar.module.common.api.v1r0.communication.optohead.hygroup;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The general HyGroupIrdaTelegram, based on the predecessor.
 * No additional interpretation implemented.
 *
 */
@ApiBeanMarker
public class HyGroupIrdaTelegram extends AbstractHygroupIrdaTelegram {

    /** The logger */
    private static final Logger LOG = LoggerFactory.getLogger(HyGroupIrdaTelegram.class);

    /**
     * Constructor.
     *
     * @param bytes
     *            It must not be <code>null</code>.
     */
    public HyGroupIrdaTelegram(byte[] bytes) {
        // All parsing happens in the super constructor, so a null or empty array fails there
        // before the C-field is checked.
        super(bytes);
        // An unexpected C-field is only logged and the telegram is still built. The byte cases
        // compare signed values, so 0x80 and 0x82 match as declared.
        switch (getCField()) {
            case CFIELD_SENDDATA_SEC:
            case CFIELD_RESET:
            case CFIELD_SENDDATA_PRIM:
                // fine
                break;
            default:
                LOG.error("Wrong c field detected... get {}", getCField());
        }

    }

}
