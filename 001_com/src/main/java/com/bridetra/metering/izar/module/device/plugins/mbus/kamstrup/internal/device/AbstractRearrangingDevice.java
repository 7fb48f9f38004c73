package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.KamstrupInterpretException;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.CommunicationModule;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.KamstrupDibVibCombination;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.MbusFrameBuilder;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.RadioGroup;
import com.bridetra.metering.izar.module.internal.readout.utils.ReadingErrorDescriber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSeverity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.ManufacturerStatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.mapping.StatusInterpreter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the abstract base class for all kamstrup device types, which deliver the errors within the
 * meaasurement values.
 * This class is used for all FLOWIQ and MC21 devices and therefore re-arranges the timepoints of the history to access
 * the measurement.
 */
public abstract class AbstractRearrangingDevice extends AbstractKamstrupDevice {

    /** Frame code. */
    private static byte frameCode = (byte) 0x16;

    /** The logger. */
    private static final Logger LOG = LoggerFactory.getLogger(AbstractRearrangingDevice.class);

    /** Interpreter for the manufacturer status bytes. */
    private final StatusInterpreter interpreter = new StatusInterpreter(statusInterpreter);

    /** The uid of the info codes. */
    private static final String infoCodeUid = KamstrupDibVibCombination.INFO_CODES.getSemanticValue().getUid();

    /**
     * MessageFormat pattern; {0} receives the rejected number, and a null argument is printed as
     * "null".
     */
    private static final String TYPE_ERROR_MESSAGE = "The passed type number ({0}) is invalid.";

    private static final String CONFIG_ERROR_MESSAGE = "The passed configuration number ({0}) is invalid.";

    /**
     * Parses the given typeNo as an {@link Integer}.
     *
     * @param typeNumber the typeNumber to be parsed.
     * @return value of the typeNo as an {@link Integer}.
     * @throws KamstrupInterpretException if the passed typeNo is not valid.
     */
    static Integer parseTypeNumber(final String typeNumber) throws KamstrupInterpretException {
        // Non-digit characters raise NumberFormatException, which is rethrown as
        // KamstrupInterpretException with the original as cause.
        try {
            // The characters at indices 3 and 4 are parsed as a decimal integer, for example
            // "00046..." gives 46.
            return Integer.valueOf(extractField(typeNumber, 3, 5));
        } catch (final NumberFormatException exc) {
            throw new KamstrupInterpretException(MessageFormat.format(TYPE_ERROR_MESSAGE, typeNumber), exc);
        }
    }

    static String extractField(final String typeNumber, final int start, final int end) throws KamstrupInterpretException {
        // Null, empty and short type numbers are all rejected with the same message; at least five
        // characters are needed for the field at indices 3 and 4.
        if (typeNumber == null || typeNumber.isEmpty() || typeNumber.length() < 5) {
            throw new KamstrupInterpretException(MessageFormat.format(TYPE_ERROR_MESSAGE, typeNumber));
        }

        return typeNumber.substring(start, end);
    }

    /**
     * Parses the given configNo as an {@link Integer}.
     *
     * @param configNumber the configNumber to be parsed.
     * @return value of the configNo as an {@link Integer}.
     * @throws KamstrupInterpretException if the passed configNo is not valid.
     */
    private static Integer parseConfigNumber(final String configNumber) throws KamstrupInterpretException {
        // At least 11 characters are required because only the single digit at index 10 is used,
        // for example "xxxxxxxxxx3" gives 3.
        if (configNumber == null || configNumber.isEmpty() || configNumber.length() < 11) {
            throw new KamstrupInterpretException(MessageFormat.format(CONFIG_ERROR_MESSAGE, configNumber));
        }

        try {
            return Integer.valueOf(configNumber.substring(10, 11));
        } catch (final NumberFormatException exc) {
            throw new KamstrupInterpretException(MessageFormat.format(CONFIG_ERROR_MESSAGE, configNumber), exc);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final <F extends AbstractFrameDescMBus> List<DeviceErrorDesc> getErrors(final AbstractReadingData<F,
            ISemanticValue> readingData) {

        final byte[] statusBytes = getStatusBytes(readingData);

        // No info codes, more than two bytes, or all-zero bytes mean the device reports no errors.
        if (statusBytes.length == 0 || statusBytes.length > 2 || isAllZero(statusBytes)) {
            return Collections.emptyList();
        }

        // The status mapping registered under "kamstrup" is applied first, and the bit-field
        // errors are appended afterwards. For that, the returned list must be modifiable.
        final ManufacturerStatusByte status =
                StatusInterpreter.createManufacturerStatus(statusBytes, interpreter.getMapping("kamstrup"));

        final List<DeviceErrorDesc> errors =
                ReadingErrorDescriber.INSTANCE.toErrorDescriptions(status, "kamstrup");
        errors.addAll(decodeErrors(statusBytes));

        return errors;
    }

    /**
     * Gets the status bytes from the reading.
     *
     * @param readingData The reading data.
     * @param <F>         The type of frame description.
     * @return The status bytes, never {@code null}.
     */
    private static <F extends AbstractFrameDescMBus> byte[] getStatusBytes(final AbstractReadingData<F, ISemanticValue> readingData) {
        // Only the current measurement of the main source is read. A missing measurement or a
        // non-string info code gives an empty array, never null.
        final Measurement main = readingData.getMeasurementsCurrent(readingData.getMainMeasurementSource());
        if (main == null) {
            return new byte[0];
        }
        final AbstractMeasurementData infoCode = main.getMeasurement(infoCodeUid);
        if (infoCode instanceof MeasurementString) {
            // The info code string is read as hex, for example "1C40" gives the bytes {0x1C,
            // 0x40}.
            final HexString hexString = new HexString(((MeasurementString)infoCode).getValue());
            return hexString.getByteArray();
        } else {
            return new byte[0];
        }
    }

    /**
     * Checks if a array is all zeros.
     *
     * @param bytes The bytes.
     * @return {@code true} if the array is all zeros.
     */
    private static boolean isAllZero(final byte[] bytes) {
        for (final byte b : bytes) {
            if (b != (byte)0x00) {
                return false;
            }
        }
        return true;
    }

    /**
     * Decodes the erors from the error bytes.
     *
     * @param bytes The bytes.
     * @return The list of error descriptions.
     */
    private List<DeviceErrorDesc> decodeErrors(final byte[] bytes) {
        /* Decode error fields. */
        final byte second = bytes.length > 1 ? bytes[1] : (byte) 0x00;
        int errorDry = (second & 0b0111_0000) >>> 4;
        // Each field is three bits wide (0 to 7). Backflow takes bit 7 of byte 1 as its lowest bit
        // and bits 0 and 1 of byte 0 above it, so byte 0 = 0x01 and byte 1 = 0x80 give 1 | 2 = 3.
        int errorBackflow = (second & 0b1000_0000) >>> 7 | (bytes[0] & 0b0000_0011) << 1;
        // The masks also strip the sign extension from promoting a byte to int. For example,
        // (byte) 0xE0 & 0xE0 >>> 5 gives 7 for burst.
        int errorLeak = (bytes[0] & 0b0001_1100) >>> 2;
        int errorBurst = (bytes[0] & 0b1110_0000) >>> 5;

        final List<DeviceErrorDesc> errors = new ArrayList<>();

        /* Add error messages with namesake. */
        addError(errors, errorDry, "dry", new HashSet<>(Collections.singletonList(EnumErrorFlag.MINOR_HW)), EnumSeverity.ERROR);
        // Ids become "kamstrup_<name>_<level>", for example a backflow level of 3 gives
        // "kamstrup_reverse_3". Burst is the only field reported with ALARM severity.
        addError(errors, errorBackflow, "reverse", new HashSet<>(Collections.singletonList(EnumErrorFlag.BACKFLOW_HIST)), EnumSeverity.ERROR);
        addError(errors, errorLeak, "leak", new HashSet<>(Collections.singletonList(EnumErrorFlag.LEAKAGE_HIST)), EnumSeverity.ERROR);
        addError(errors, errorBurst, "burst", new HashSet<>(Collections.singletonList(EnumErrorFlag.MAIN_HW)), EnumSeverity.ALARM);

        return errors;
    }

    /**
     * Utility method to add sub-errors to a list of DeviceErrorDesc, if it is > 0.
     *
     * @param errors List for DeviceErrorDesc, must not be <code>null</code>.
     * @param subError Value of subError, which is only added when > 0.
     * @param id ID for the sub-error, must not be <code>null</code>.
     * @param errorFlags Set of error-flags, must not be <code>null</code>.
     * @param severity Severity, must not be <code>null</code>.
     */
    private static void addError(final List<DeviceErrorDesc> errors,
            final int subError,
            final String id,
            final Set<EnumErrorFlag> errorFlags,
            final EnumSeverity severity) {
        // A level of 0 means the condition is absent, so nothing is added.
        if (subError > 0) {
            final String realId = new StringBuilder("kamstrup_").append(id).append("_").append(subError).toString();
            errors.add(new DeviceErrorDesc(realId, errorFlags, severity, "kamstrup"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<KamstrupDibVibCombination> getCombinations(final String typeNo, final String configNo)
            throws KamstrupInterpretException {
        // Get communication module from passed typeNo.
        final Integer moduleId = parseTypeNumber(typeNo);
        // Unlike the FLOWIQ 31xx variant, there is no default-module case here; every module
        // number goes through findById.
        final CommunicationModule communicationModule = CommunicationModule.findById(moduleId.intValue());
        if (communicationModule == null) {
            final String message =
                    "There is no communication module defined for the passed communication module number: "
                    + moduleId.intValue();
            LOG.error(message);
            throw new KamstrupInterpretException(message);
        }

        return getCombinationsForModule(communicationModule, configNo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final <F extends AbstractFrameDescMBus> void rearrange(final AbstractReadingData<F, ISemanticValue> reading,
            final String typeNo,
            final String configNo) {
        // A null reading is ignored silently.
        if (reading == null) {
            return;
        }

        try {
            // Assign a history time point index to each distinct due date.
            final List<KamstrupDibVibCombination> combinations = getCombinations(typeNo, configNo);
            // Distinct due dates, keyed by DateTimePoint equality, are numbered in the order first
            // seen. For example, due dates A, B, A map to indices 1, 2, 1.
            final Map<DateTimePoint, Integer> map = new HashMap<>();
            // time point indices start at 1
            int index = 1;
            for (final KamstrupDibVibCombination combination : combinations) {
                // Due dates are computed relative to the reception instant. Combinations without a
                // due date leave their values where they are.
                final DateTimePoint timePoint = combination.computeDueDate(reading.getRawMessage().getReceptionInstant());
                if (timePoint != null) {
                    if (!map.containsKey(timePoint)) {
                        map.put(timePoint, index++);
                    }
                    final Integer timePointIndex = map.get(timePoint);
                    final String id = combination.getSemanticValue().getUid();
                    moveToTimePoint(reading, id, timePointIndex, timePoint);
                }
            }
        } catch (final KamstrupInterpretException exc) {
            // If the combinations cannot be determined, no values are moved, and the failure is
            // only logged at debug level.
            LOG.debug("Not able to rearrange due data readings.", exc);
        }
    }

    /**
     * Moves an given value id to the given time point index
     *
     * @param readingData    The reading data.
     * @param id             The id to be moved to index timePointInedx
     * @param timePointIndex the new index
     */
    private static <F extends AbstractFrameDescMBus> void moveToTimePoint(final AbstractReadingData<F, ISemanticValue> readingData,
            final String id,
            final Integer timePointIndex,
            final DateTimePoint timePoint) {
        // Every history entry of the main source holding a value with this id gives that value up
        // to the target time point.
        for (final Measurement time : readingData.getMeasurementsHistory(readingData.getMainMeasurementSource())) {
            final List<AbstractMeasurementData> data = time.getMeasurements(id);
            if (data != null) {
                for (final AbstractMeasurementData dp : data) {
                    if (dp.getId().equals(id)) {
                        time.removeMeasurement(dp);
                        // The target time point is created on first use, and each move sets its
                        // time stamp to the due date.
                        final Measurement newTime = readingData.getOrCreateTimePoint(timePointIndex);
                        newTime.setTimePoint(timePoint);
                        newTime.addMeasurement(dp);
                    }
                }

            }
        }
    }

    /**
     * Get the DibVibcombinations for specified kamstrup communication module.
     *
     * @param communicationModule The kamstrup communication module.
     * @param configNumber        The configuration number to be parsed.
     * @return The DibVibcombinations for the specified kamstrup communication module.
     * @throws KamstrupInterpretException Thrown if the passed configuration is not valid.
     */
    protected static List<KamstrupDibVibCombination> getCombinationsForModule(
            final CommunicationModule communicationModule,
            final String configNumber) throws KamstrupInterpretException {
        // Get MbusFrameBuilder from communication module identifier in configNo.
        final Integer configId = parseConfigNumber(configNumber);
        // The configuration digit selects which frame builder of the module's radio group supplies
        // the combinations.
        final RadioGroup radioGroup = communicationModule.getRadioGroup();
        final MbusFrameBuilder mbusFrameBuilder = radioGroup.getFrameBuilder(configId.intValue());
        return mbusFrameBuilder.getCombinations();
    }
}
