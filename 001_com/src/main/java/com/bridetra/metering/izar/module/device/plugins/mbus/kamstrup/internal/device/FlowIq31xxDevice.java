/*
 * Handles FLOWIQ 31xx devices with the inherited status-byte error decoding and history
 * rearranging. It overrides only how the communication module is picked from the type number.
 * Characters 3 and 4 of the type number are parsed as a decimal module id. Id 46 then falls back
 * to the default module when characters 6 and 7 read "2E". The chosen module and the config number
 * together give the DIB/VIB combinations.
 */
package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.KamstrupInterpretException;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.CommunicationModule;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.KamstrupDibVibCombination;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IMBusDevicePluginSPI;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents kamstrup devices of type flowiq 31xx, using the type number to determine the communication
 * module.
 */
public class FlowIq31xxDevice extends AbstractRearrangingDevice {

    /** Device name (or acronym) */
    private static String deviceName = "FLOWIQ 31XX";

    /** Type code */
    private static byte typeCode = (byte) 0x1D;

    /**
     * Kamstrup device filter for flowiq_31xx.
     */
    public static final IMBusDevicePluginSPI.DeviceFilterMBus FILTER =
            new IMBusDevicePluginSPI.DeviceFilterMBus(
                    new HexString(MANUFACTURER_CODE),
                    new HexString(new byte[] { typeCode }),
                    new HexString(new byte[] { (byte) 0x16 }));

    /** The logger. */
    private static final Logger LOG = LoggerFactory.getLogger(FlowIq31xxDevice.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public final List<KamstrupDibVibCombination> getCombinations(final String typeNo, final String configNo)
            throws KamstrupInterpretException {
        // Get communication module from passed typeNo.
        final Integer moduleId = parseTypeNumber(typeNo);

        CommunicationModule communicationModule = null;
        // The id is parsed as decimal, so 0x2E (46) matches when characters 3 and 4 are "46".
        if (moduleId.intValue() == 0x2E) {
            // For example, a type number with "46" at indices 3 to 4 and "2E" at indices 6 to 7
            // gets the default module, not the lookup by id 46.
            if (isDefaultModule(typeNo)) {
                communicationModule = CommunicationModule.getDefault();
            } else {
                communicationModule = CommunicationModule.findById(moduleId.intValue());
            }
        } else {
            communicationModule = CommunicationModule.findById(moduleId.intValue());
        }

        // Both lookups can yield null, so this check covers the default branch as well.
        if (communicationModule == null) {
            final String message =
                    "There is no communication module defined for the passed communication module number: "
                    + moduleId.intValue();
            LOG.error(message);
            // The message is logged first and then thrown as a checked exception, which rearrange
            // catches and logs at debug level.
            throw new KamstrupInterpretException(message);
        }

        // The inherited helper takes the digit at index 10 of configNo to choose the frame
        // builder. It needs configNo to be at least 11 characters long.
        return getCombinationsForModule(communicationModule, configNo);
    }

    private static boolean isDefaultModule(final String typeNumber) throws KamstrupInterpretException {
        // The case-insensitive comparison means "2e" also selects the default module.
        return "2E".equalsIgnoreCase(extractField(typeNumber, 6, 8));
    }
}
