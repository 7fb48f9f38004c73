/*
 * Handles MC403 heat meters. Their errors come from the frame description through
 * AbstractFrameErrorDevice, not from status bytes. There are two filters that share version byte
 * 0x34 and differ only in device type, 0x04 or 0x0C. getCombinations maps the last two digits of
 * the type number to a HeatCommunicationModule and ignores the config number. rearrange does
 * nothing, so history time points stay as they were received. Invalid input raises the unchecked
 * IllegalArgumentException rather than KamstrupInterpretException.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.KamstrupDibVibCombination;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.heat.HeatCommunicationModule;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMBusDevicePluginSPI;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents kamstrup devices of type mc403.
 */
public class Mc403HeatDevice extends AbstractFrameErrorDevice {

    /** Device name (or acronym) */
    private static String deviceName = "MC403";

    /** Type code */
    private static final byte typeCode = (byte) 0x34;

    /**
     * Kamstrup device filter for MC403 heat.
     */
    public static final IMBusDevicePluginSPI.DeviceFilterMBus HEAT_FILTER_4 =
            new IMBusDevicePluginSPI.DeviceFilterMBus(
                    new HexString(MANUFACTURER_CODE),
                    new HexString(new byte[] { typeCode }),
                    new HexString(new byte[] { (byte) 0x04 }));

    /**
     * Kamstrup device filter for MC403 heat.
     */
    public static final IMBusDevicePluginSPI.DeviceFilterMBus HEAT_FILTER_12 =
            new IMBusDevicePluginSPI.DeviceFilterMBus(
                    new HexString(MANUFACTURER_CODE),
                    new HexString(new byte[] { typeCode }),
                    new HexString(new byte[] { (byte) 0x0C }));

    /** The logger. */
    private static final Logger LOG = LoggerFactory.getLogger(Mc403HeatDevice.class);

    /** Error message. */
    private static final String INVALID_SUFFIX = ") is invalid.";

    /**
     * {@inheritDoc}
     */
    @Override
    public final List<KamstrupDibVibCombination> getCombinations(final String typeNo, final String configNo) {
        // Get communication module from passed typeNo.
        final Integer moduleId = parseHeatTypeNumber(typeNo);
        // The code is the decimal value parsed from the type number's last two characters.
        final HeatCommunicationModule communicationModule = HeatCommunicationModule.fromCode(moduleId.intValue());
        // A null result means no heat module is defined for that code.
        if (communicationModule == null) {
            final String message =
                    "There is no communication module defined for the passed communication module number: "
                    + moduleId.intValue();
            LOG.error(message);
            // This is unchecked, so callers that catch only KamstrupInterpretException will not
            // catch it.
            throw new IllegalArgumentException(message);
        }

        // configNo plays no part here, because the module alone fixes the combinations.
        return communicationModule.getDibVibCombinations();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final <F extends AbstractFrameDescMBus> void rearrange(final AbstractReadingData<F, ISemanticValue> readingData,
            final String typeNo,
            final String configNo) {
        // Do nothing.
    }

    /**
     * Parses the given typeNo as an {@link Integer}.
     *
     * @param typeNo the typeNo to be parsed.
     * @return value of the typeNo as an {@link Integer}.
     * @throws IllegalArgumentException if the passed typeNo is not valid.
     */
    private static Integer parseHeatTypeNumber(final String typeNo) {
        // Null, empty and very short inputs are rejected before substring is called. For example,
        // "12" fails here even though it has two characters.
        if (typeNo == null || typeNo.isEmpty() || typeNo.length() < 3) {
            // The same message text is built for both rejection paths, length and number format.
            final String message = "The passed typeNo (" + typeNo + INVALID_SUFFIX;
            LOG.error(message);
            throw new IllegalArgumentException(message);
        }

        // Non-digit endings such as "AB" throw NumberFormatException. That exception is wrapped so
        // the cause is kept.
        try {
            // Only the last two characters count. For example, "6034107" gives "07", which parses
            // to 7 because the leading zero is allowed.
            return Integer.valueOf(typeNo.substring(typeNo.length() - 2));
        } catch (final NumberFormatException exc) {
            final String message = "The passed typeNo (" + typeNo + INVALID_SUFFIX;
            // The exception is logged here with its cause, and the caller also logs the
            // null-module case.
            LOG.error(message, exc);
            throw new IllegalArgumentException(message, exc);
        }
    }

}
