package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal;

import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device.AbstractKamstrupDevice;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.KamstrupDibVibCombination;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.IInterpretCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.iface.callable.IRequestMoreInfoCallable;
import com.bridetra.metering.izar.module.readout.api.v1r0.plugin.IDevicePluginSPI;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Integrates Kamstrup devices at the reading data level.
 */
public class KamstrupDataInterpreter {

    /**
     * Logging.
     */
    private static final Logger logger = LoggerFactory.getLogger(KamstrupDataInterpreter.class);

    /**
     * Integrates Kamstrup devices into the process of processing of reading data.
     * Flow: request additional information, interpret the data and rearrange the due date values.
     *
     * @param readingData           The reading data.
     * @param buffer                The buffer containing the DIV/VIB structures.
     * @param offset                The offset of the position from where the DIV/VIB structures start.
     * @param decryptor             The decryptor.
     * @param defaultDataInterpreter A default interpreter.
     * @param callableArray         The callables.
     * @param <F>                   Kamstrup devices are able to process only {@link AbstractFrameDescMBus}.
     * @return Returns the reading data instance.
     * @throws KamstrupInterpretException when no additional information is available.
     */
    public final <F extends AbstractFrameDescMBus> AbstractReadingData<F, ISemanticValue> interpretDataWithRequest(
            AbstractReadingData<F, ISemanticValue> readingData, final byte[] buffer,
            final int offset, final IReadoutDecryptSPI decryptor,
            final IDevicePluginSPI.IDefaultDataInterpreter<AbstractFrameDescMBus, ISemanticValue> defaultDataInterpreter,
            IInterpretCallable... callableArray)
            throws KamstrupInterpretException {
        // Only the first IRequestMoreInfoCallable in the array is asked for information.
        final Map<String, String> additionalInformation = findMoreInformation(readingData, callableArray);

        // Without additional information, nothing Kamstrup-specific happens and the plugin falls
        // back. A map that is not empty but lacks kamstrupMeterName still continues; it simply
        // gets no combinations and no rearrangement.
        if (additionalInformation.isEmpty()) {
            throw new KamstrupInterpretException("Not able to request additional information.");
        }
        // Only compact frames get the extra callable, because only they need a format frame.
        if (readingData.getFrameDescription().getFrameType() == EnumTelegramType.MBUS_COMPACT_FRAME) {
            // The format frame will only get passed to the interpreter,
            // when it is there, i.e. when there is a compact frame.
            final String formatFrameText = getFormatFrame(additionalInformation);
            // the list of combinations might be empty
            final List<KamstrupDibVibCombination> combinations = getDibVibCombinations(additionalInformation);
            // the callable is only appended when a format frame or combinations are defined
            if (formatFrameText != null && ! formatFrameText.isEmpty() || ! combinations.isEmpty()) {
                // This is reached when the format frame text is not empty or when combinations
                // exist, because && binds before ||. With combinations alone, the callable is
                // built from null or empty text.
                final IInterpretCallable[] callables;
                final FormatFrameCallable ffcb = new FormatFrameCallable(formatFrameText, combinations);
                callables = callableArray;
                // At this point callableArray cannot be null, since a non-empty map required a
                // callable. The new callable goes last so existing positions stay the same. For
                // example, 2 callables become 3, with the format frame callable at index 2.
                final IInterpretCallable[] newCallables = new IInterpretCallable[callableArray.length + 1];
                System.arraycopy(callables, 0, newCallables, 0, callables.length);
                newCallables[callables.length] = ffcb;
                callableArray = newCallables;
            }
        }

        // Process standard interpretation.
        readingData = defaultDataInterpreter.interpretData(readingData, buffer, offset, decryptor,
                callableArray);

        // Rearrange the due date values with the meter specific interpreter.
        rearrangeDueDates(readingData, additionalInformation);
        return readingData;
    }

    /**
     * Method helper for finding a possible {@link IRequestMoreInfoCallable} containing a info.
     *
     * @param readingData   The reading data.
     * @param callableArray The callables.
     * @param <F>           The frame description.
     * @return The info when found or an empty map when there is no {@link IRequestMoreInfoCallable}.
     */
    private static <F extends AbstractFrameDescMBus> Map<String, String> findMoreInformation(
            final AbstractReadingData<F, ISemanticValue> readingData, final IInterpretCallable... callableArray) {
        // A null varargs array is treated the same as having no callables.
        if (callableArray == null) {
            return Collections.emptyMap();
        }
        for (final IInterpretCallable aCallableArray : callableArray) {
            if (aCallableArray instanceof IRequestMoreInfoCallable) {
                return ((IRequestMoreInfoCallable) aCallableArray).getMoreInformation(readingData
                        .getFrameDescription());
            }
        }
        return Collections.emptyMap();
    }

    /**
     * Method returns the Format Frame from additional information.
     *
     * @param additionalInformation The information.
     * @return The Format Frame.
     */
    private static String getFormatFrame(final Map<String, String> additionalInformation) {
        // This key is upper case, unlike the camel-case kamstrup keys. A missing value is only
        // logged, and null is returned.
        final String formatFrameText = additionalInformation.get("FORMAT_FRAME");
        if ((formatFrameText == null) || formatFrameText.isEmpty()) {
            logger.debug("There is no MBus Format Frame defined.");
        }
        return formatFrameText;
    }

    /**
     * Method extracts the defined DIV/VIB combinations from additional information
     * or passes an empty list forward.
     *
     * @param additionalInformation The information.
     * @return A list of DIV/VIB combinations.
     */
    private List<KamstrupDibVibCombination> getDibVibCombinations(final Map<String, String> additionalInformation) {
        try {
            // A missing or unknown meter name becomes an empty list, so combinations never stop
            // the interpretation.
            final List<KamstrupDibVibCombination> combinations = getKamstrupInterpreter(additionalInformation)
                    .getCombinations(getTypeNo(additionalInformation), getConfigNo(additionalInformation));
            return combinations;
        } catch (final KamstrupInterpretException e) {
            logger.debug("Cannot provide DIB-VIB-Combinations.", e);
            return Collections.emptyList();
        }
    }

    /**
     * Appends a {@link IInterpretCallable} to the existing {@link IInterpretCallable} list and creates a new
     * bigger array from them.
     *
     * @param originalArray    The original callable array.
     * @param formatFrameCallable The callable to be appended.
     * @return The array with the appended callable inside.
     */
    private static IInterpretCallable[] appendCallable(IInterpretCallable[] originalArray, IInterpretCallable formatFrameCallable) {
        final IInterpretCallable[] callables;
        final IInterpretCallable[] newCallables;
        callables = originalArray;
        newCallables = new IInterpretCallable[originalArray.length + 1];
        System.arraycopy(callables, 0, newCallables, 0, callables.length);
        newCallables[callables.length] = formatFrameCallable;
        return newCallables;
    }

    /**
     * Method rearranges the due date values of the readings.
     *
     * @param readingData     The reading data.
     * @param additionalInformation The info to get the suitable interpreter.
     * @param <F>           The driver is supposed to be able to process only {@link AbstractFrameDescMBus}.
     */
    private <F extends AbstractFrameDescMBus> void rearrangeDueDates(final AbstractReadingData<F, ISemanticValue>
                                                                             readingData, final Map<String, String> additionalInformation) {
        try {
            // A new device instance is resolved here again. If no interpreter is found, the data
            // is returned as the standard interpretation left it.
            getKamstrupInterpreter(additionalInformation).rearrange(readingData, getTypeNo(additionalInformation),
                    getConfigNo(additionalInformation));
        } catch (final KamstrupInterpretException e) {
            logger.debug("Skipping rearrangement of due date values.", e);
        }
    }

    /**
     * Method returns the corresponding Kamstrup interpreter.
     *
     * @param additionalInformation The information.
     * @return The interpreter.
     * @throws KamstrupInterpretException Thrown when no suitable interpreter is found.
     */
    private static AbstractKamstrupDevice getKamstrupInterpreter(final Map<String, String> additionalInformation)
            throws KamstrupInterpretException {
        // A null or unrecognised name throws KamstrupInterpretException.
        return MeterInterpreterRegistry.getInterpreterByMeterName(additionalInformation.get("kamstrupMeterName"));
    }

    /**
     * Get the type number of the meter from the information list.
     * @param additionalInformation The information.
     * @return The type number.
     */
    private static String getTypeNo(final Map<String, String> additionalInformation) {
        // This may return null. The value is passed on to the device without any check.
        return additionalInformation.get("kamstrupTypeNo");
    }

    /**
     * Returns the configuration number of the meter from the information list.
     * @param additionalInformation The information.
     * @return The configuration number.
     */
    private static String getConfigNo(final Map<String, String> additionalInformation) {
        // This may return null. The value is passed on to the device without any check.
        return additionalInformation.get("kamstrupConfigNo");
    }

}
