package com.bridetra.metering.izar.module.readout.text.impl;

import com.bridetra.metering.izar.license.api.LicenseService;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.spde.MeterNumberEncodingFormatTable;
import com.bridetra.metering.izar.module.internal.utils.format.ReadingTextFormatter;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutInterpretSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.IzarInterpretationService;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class transforms a MBusRadio frame into a text.<br>
 * {@link #INSTANCE} is the entry point to access the functionality.
 */
public final class RadioInterpret {

    private static final Logger LOG = Logger.getLogger(RadioInterpret.class.getName());

    /**
     * Created when the class loads: the constructor reads the license and initialises the
     * interpreter once, and every call shares that interpreter and the default decryptor.
     */
    public static final RadioInterpret INSTANCE = new RadioInterpret();

    private final IReadoutInterpretSPI interpret;
    private final IReadoutDecryptSPI defaultReadoutDecrypt;

    private RadioInterpret() {
        {
            // activate license (if exists)
            try (InputStream is = this.getClass().getResourceAsStream("/izar-modules.lic")) {
                // The license resource is optional; without it construction simply goes on.
                if (is != null) {
                    LicenseService.getInstance().readHexStream(is);
                }
            } catch (IOException ex) {
                LOG.log(Level.FINE, ex.getMessage(), ex);
            }
        }

        interpret = IzarInterpretationService.INSTANCE.getDefaultReadoutInterpret();
        defaultReadoutDecrypt = IzarInterpretationService.INSTANCE.getDefaultReadoutDecrypt();
        try {
            // A failing init is only logged at FINE, so INSTANCE is always built and the failure
            // shows only in that log.
            interpret.init();
        } catch (final Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
        }

    }

    public final String interpret(final byte[] frame) {
        final RawMessage m = new RawMessage(frame, 0L);

        return ReadingTextFormatter.toText(interpret.getInterpretMBusRadio().interpretFull(
                m, defaultReadoutDecrypt));
    }

    public final String interpret(final byte[] frame, final byte[] decryptData) {
        final RawMessage m = new RawMessage(frame, 0L);

        // The key-specific decryptor is made for this call only; the one-argument overload keeps
        // using the default decryptor.
        IReadoutDecryptSPI dec = defaultReadoutDecrypt.createInstanceForKey(decryptData);

        return ReadingTextFormatter.toText(interpret.getInterpretMBusRadio().interpretFull(
                m, dec));
    }

    /**
     * Interpret a Radio frame
     *
     * @param frame the mbus frame string
     * @return the interpretation as string
     */
    public final String interpret(final String frame) {
        // Bad hex or any interpretation failure gives "" instead of an exception, so callers
        // cannot tell a failure from an empty text.
        try {
            byte[] frameRaw = ReadingTextFormatter.hexToBytes(frame);
            return interpret(frameRaw);
        } catch (final Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Interpret a Radio frame
     *
     * @param frame       the mbus frame string
     * @param decryptData the decrypt key
     * @return the interpretation as string
     */
    public final String interpret(final String frame, final String decryptData) {
        try {
            // Either string failing to parse as hex yields "", as in the single-frame variant.
            byte[] frameRaw = ReadingTextFormatter.hexToBytes(frame);
            byte[] data = ReadingTextFormatter.hexToBytes(decryptData);
            return interpret(frameRaw, data);
        } catch (final Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Interpret the header of a frame
     *
     * @param head the frame header bytes
     * @return meter_id
     */
    public final String interpretHead(final byte[] head) {
        // Nothing is caught here; only the String overload turns failures into "".
        return ReadingTextFormatter.meterId(interpret
                .getInterpretMBusRadio().interpretHead(head));
    }

    /**
     * Interpret the header of a frame
     *
     * @param frameHead the frame header as hex string
     * @return meter_id
     */
    public final String interpretHead(final String frameHead) {
        try {
            byte[] head = ReadingTextFormatter.hexToBytes(frameHead);
            return interpretHead(head);
        } catch (final Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
            return "";
        }
    }

    /**
     * Overwrite the MeterNumberEncodingFormatTable default entries
     *
     * @param manuCode the manufacturer code
     * @param version  the version number
     * @param format   the format
     */
    public final void setSpdeFormat(final String manuCode, final String version, final String format) {
        try {
            // manuCode must be a decimal integer; when it is not, parsing throws before reset, so
            // the table keeps its current entries.
            int manuCodeInt = Integer.parseInt(manuCode);
            // Resetting first leaves only this one entry changed, so a second call drops the
            // override made by the first.
            MeterNumberEncodingFormatTable.get().reset(); //ensure that all other entries default
            MeterNumberEncodingFormatTable.get().set(manuCodeInt, version, format);
        } catch (NumberFormatException e) {
            LOG.log(Level.SEVERE, "Invalid index. Has to be a number",e);
        }

    }
}
