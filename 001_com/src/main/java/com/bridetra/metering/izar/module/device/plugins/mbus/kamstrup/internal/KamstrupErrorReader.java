/*
 * Finds the Kamstrup device interpreter that matches an M-Bus reading's secondary address and lets
 * it extract the device errors. Only readings parsed at FULL_CLEARTEXT level whose meter id is an
 * MbusAddress are looked at. For those, the manufacturer code, the version byte and the device
 * type byte are wrapped as hex strings and passed to MeterInterpreterRegistry. Every other case
 * returns an empty list, including a KamstrupInterpretException from the lookup, which is logged.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal;

import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device.AbstractKamstrupDevice;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumParsingLevel;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.internal.readout.address.sensor.MbusAddress;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The error reader reading errors from Kamstrup messages.
 */
public class KamstrupErrorReader {
    /**
     * Used only to warn when no interpreter can be resolved for a reading.
     */
    private static final Logger LOG = LoggerFactory.getLogger(KamstrupErrorReader.class);

    /**
     * Get errors from Kamstrup messages.
     *
     * @param readingData the message, not {@code null}
     * @param <F> The type of frame description.
     * @return The error descriptions.
     */
    public static <F extends AbstractFrameDescMBus> List<DeviceErrorDesc> getErrors(final AbstractReadingData<F, ISemanticValue> readingData) {
        // Readings parsed at any lower level are not examined, so their errors come back as an
        // empty list.
        if (readingData.getFrameParsingLevel() == EnumParsingLevel.FULL_CLEARTEXT) {
            final Identifiable meterId = readingData.getFrameDescription().getMeterId();
            if (meterId instanceof MbusAddress) {
                final MbusAddress mBusAddress = (MbusAddress)meterId;
                // The manufacturer code is passed as a byte array, while version and type are
                // single bytes that are each wrapped in a one-element array.
                final HexString manufacturerCode = new HexString(mBusAddress.getSecondaryAddress().getManufacturer().getManufacturerCode());
                // The version byte goes in as the type code and the device type byte as the device
                // code. This is the same order the device filters use, for example version 0x1B
                // and device 0x16 for MC21.
                final HexString typeCode = new HexString(new byte[] { mBusAddress.getSecondaryAddress().getVersion() });
                final HexString deviceCode = new HexString(new byte[] { mBusAddress.getSecondaryAddress().getType() });
                try {
                    final AbstractKamstrupDevice interpreter = MeterInterpreterRegistry.getInterpreterByDefinition(manufacturerCode, typeCode, deviceCode);
                    // The returned list comes straight from the interpreter, so what it holds
                    // depends on the subclass, either frame-description errors or decoded status
                    // bytes.
                    return interpreter.getErrors(readingData);
                } catch (final KamstrupInterpretException exc) {
                    LOG.warn("Cannot process Kamstrup device.", exc);
                }
            }
        }
        // This is also reached when the meter id is not an MbusAddress.
        return Collections.emptyList();
    }
}
