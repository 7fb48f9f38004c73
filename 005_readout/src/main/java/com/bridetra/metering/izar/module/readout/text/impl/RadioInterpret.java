/*
 * Turns wireless M-Bus radio frames, given as hex text or bytes, into a tab-separated text
 * readout. One shared instance loads an optional license resource and sets up the default
 * interpret and decrypt services when it is built. The public methods run either a head-only or a
 * full interpretation and hand the result to private formatters. generateStringOutput writes the
 * header lines, then the current and history measurements; addValue builds each key/value/unit
 * line and addValueDate builds each date line. The two static measurement writers can also fill a
 * caller's StringBuilder directly.
 */
package com.bridetra.metering.izar.module.readout.text.impl;

import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutDecryptSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.IReadoutInterpretSPI;
import com.bridetra.metering.izar.module.readout.api.v1r0.IzarReadoutService;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementDate;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementSource;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementString;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBusRadio;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Quantity;
import javax.measure.Unit;

import tec.units.ri.unit.Units;

public final class RadioInterpret {

    /**
     * Failures during construction and hex parsing are logged only at FINE level, so they stay
     * quiet under default logging settings.
     */
    private static final Logger LOG = Logger.getLogger(RadioInterpret.class.getName());

    /**
     * Each value line has the form key TAB value TAB unit NEWLINE, and the unit field is left
     * empty when there is no unit.
     */
    private static final char FIELD_SEPARATOR = '\t';
    private static final char LINE_SEPARATOR = '\n';

    private static final String FRAMETYPE = "FRAMETYPE";
    private static final String CI_FIELD = "CIFIELD";

    private static final String ID = "ID";

    /**
     * Created eagerly when the class loads, so the license read and service init run once, on
     * first use of the class.
     */
    public static final RadioInterpret INSTANCE = new RadioInterpret();

    private final IReadoutInterpretSPI interpret;
    private final IReadoutDecryptSPI defaultReadoutDecrypt;

    /**
     * Allows at most three fraction digits, and English symbols force '.' as the decimal point
     * whatever the default locale; for example 12.3456 prints "12.346" and 5.0 prints "5".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("###.###", new DecimalFormatSymbols(Locale.ENGLISH));

    private RadioInterpret() {
        // The license resource is optional: a missing stream is skipped, and an IOException is
        // logged while construction goes on.
        try (final InputStream inputLic = this.getClass().getResourceAsStream("/izar-modules.lic")) {
            if (inputLic != null) {
                License.getInstance().readHexStream(inputLic);
            }
        } catch (IOException ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
        }

        interpret = IzarReadoutService.INSTANCE.getDefaultReadoutInterpret();
        defaultReadoutDecrypt = IzarReadoutService.INSTANCE.getDefaultReadoutDecrypt();

        // An init failure is logged but the instance is still created, so it shows up later as
        // exceptions during interpretation.
        try {
            interpret.init();
        } catch (Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
        }
    }

    /**
     * Every non-hex character is stripped before conversion, so "2E 44-B0" becomes "2E44B0" and
     * spaced or dashed dumps are accepted; null input becomes empty. Any exception from parsing or
     * interpretation is logged and yields "".
     */
    public String interpretHead(final String hexData) {
        try {
            final byte[] frame = HexString.getByteArray(trimToEmpty(hexData).replaceAll(
                    "[^0-9a-fA-F]+", ""));

            return interpretHead(frame);

        } catch (Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
        }

        return "";
    }

    /**
     * Unlike the String overload, this one catches nothing, so interpretation errors reach the
     * caller.
     */
    public String interpretHead(final byte[] frame) {
        return generateDeviceUid(interpret.getInterpretMBusRadio().interpretHead(frame));
    }

    /**
     * Same hex cleanup and error handling as interpretHead(String), but it runs the full
     * interpretation.
     */
    public String interpret(final String hexData) {
        try {
            final byte[] frame = HexString.getByteArray(trimToEmpty(hexData).replaceAll(
                    "[^0-9a-fA-F]+", ""));

            return interpret(frame);

        } catch (Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
        }

        return "";
    }

    /**
     * Runs the full interpretation, including measurements, using the default decrypt service;
     * exceptions propagate to the caller.
     */
    public String interpret(final byte[] frame) {
        // creating raw message
        final RawMessage msg = new RawMessage(frame, 0L);
        // now interpret...

        return generateStringOutput(interpret.getInterpretMBusRadio()
                .interpretFull(msg, defaultReadoutDecrypt));
    }

    /**
     * Builds the device id from the frame header. For manufacturer "SAP" only the CI field chooses
     * the prefix, followed by the SPDE address. For any other manufacturer it is
     * manufacturer-version-medium-number, with the version as two uppercase hex digits; for
     * example manufacturer "ABC", version 0x1A, medium 7 and number 12345678 give
     * "ABC-1A-7-12345678".
     */
    private String generateDeviceUid(final AbstractReadingData<AbstractFrameDescMBusRadio, SemanticValueMBus> data) {
        final AbstractFrameDescMBusRadio frameDesc = data.getFrameDescription();

        String sID;
        if ("SAP".equals(frameDesc.getManufacturer())) {
            // The mask keeps the low 8 bits, so a sign-extended value such as -80 still matches
            // 0xB0 (176).
            if ((frameDesc.getCiField() & 0xff) == 0xb0) {
                sID = "SAP-88-" + "19-" + frameDesc.getMeterDeviceSpdeAddr();

            } else {
                sID = "SAP-80-" + "07-" + frameDesc.getMeterDeviceSpdeAddr();
            }
        } else {
            sID = frameDesc.getManufacturer() + '-'
                    + String.format("%02X", frameDesc.getVersion()) + '-'
                    + frameDesc.getMediumByte() + '-'
                    + frameDesc.getMeterDeviceNumber();
        }

        return sID;
    }

    private String generateStringOutput(final AbstractReadingData<AbstractFrameDescMBusRadio, SemanticValueMBus> data) {
        final StringBuilder out = new StringBuilder();

        final AbstractFrameDescMBusRadio frameDesc = data.getFrameDescription();

        // Header lines always come first, in the fixed order FRAMETYPE, CIFIELD, ID, then the
        // error or status lines.
        addValue(out, FRAMETYPE, frameDesc.getFrameType().name(), null);

        // The CI field is written in decimal, so 0xB0 appears as "176".
        addValue(out, CI_FIELD, Integer.toString(frameDesc.getCiField() & 0xff), null);

        addValue(out, ID, generateDeviceUid(data), null);

        // Frame types whose enum name starts with "PRIOS" get the raw error flag bytes, plus a
        // second ERRORFLAG line with the flag names joined by '|' when the frame reports an error.
        // Every other frame type gets a fixed STATUS line of 0.
        if (frameDesc.getFrameType().name().startsWith("PRIOS")) {
            addValue(out, "ERRORFLAG", frameDesc.getErrorFlagBytes(), null);
            if (frameDesc.isWithError()) {
                addValue(out, "ERRORFLAG", join(frameDesc.getErrorFlags(), '|'), null);
            }
        } else {
            addValue(out, "STATUS", "0", null);
        }

        // Measurements are written only when parsing went beyond the head. Only the first
        // measurement source is used, and get(0) throws if the list is empty.
        if (!data.getFrameParsingLevel().isHead()) {
            // Current Measures
            MeasurementSource src = data.getMeasurementSources().get(0);
            generateStringOutputCurMeasures(out, data.getMeasurementsCurrent(src));

            // History Measures
            generateStringOutputHistMeasures(out, data.getMeasurementsHistory(src));
        }

        // Every written line ends in LINE_SEPARATOR and the FRAMETYPE line is always there, so
        // dropping the last character removes exactly the trailing newline.
        String result = out.toString();
        return result.substring(0, result.length() - 1);
    }

    /**
     * History records are numbered from 1, giving keys like "<desc>[1]" followed by
     * "TIMEPOINT[1]". Only valid QUANTITY entries are written, and the record's time point is
     * repeated after each quantity in that record.
     */
    public static void generateStringOutputHistMeasures(final StringBuilder stringBuilder, final List<Measurement<SemanticValueMBus>> mesHist) {
        int index = 0;
        for (final Measurement<SemanticValueMBus> histMeasurement : mesHist) {
            index++;
            final DateTimePoint histDate = histMeasurement.getTimePoint();

            for (final AbstractMeasurementData<SemanticValueMBus> measurement : histMeasurement) {
                if (!measurement.isValidValue()) {
                    continue;
                }

                switch (measurement.getType()) {
                    case QUANTITY:
                        final Quantity<?> value = ((MeasurementQuantity) measurement).getValue();

                        addValue(stringBuilder, measurement.getSemantic().getMainDesc().name()
                                + '[' + index + ']', getNumberToString(value.getValue()), value.getUnit());
                        addValueDate(stringBuilder, "TIMEPOINT[" + index + ']', histDate);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Writes each valid current value by its type: quantities with a unit, strings and numbers
     * without one, and dates through addValueDate. The record's own time point goes last.
     */
    public static void generateStringOutputCurMeasures(final StringBuilder stringBuilder, final Measurement<SemanticValueMBus> mesCur) {
        for (final AbstractMeasurementData<SemanticValueMBus> measurement : mesCur) {

            if (!measurement.isValidValue()) {
                continue;
            }

            // The ERRORFLAGS entry is handled before the type switch and is read as a
            // MeasurementNumber. Its low 16 bits are split into a high byte and a low byte, so
            // 0x0102 passes bytes 1 and 2 in that order.
            if ("ERRORFLAGS".equals(measurement.getSemantic().getMainDesc().name())) {
                final Number valueNum = ((MeasurementNumber) measurement).getValue();
                final int intValue = valueNum.intValue();
                addValue(stringBuilder, measurement.getSemantic().getMainDesc().name(), HexString.getString(new int[]{((intValue & 0xFF00) >> 8), (intValue & 0xFF)}), null);
                continue;
            }

            switch (measurement.getType()) {
                case QUANTITY:
                    final Quantity<?> value = ((MeasurementQuantity) measurement).getValue();

                    addValue(stringBuilder, measurement.getSemantic().getMainDesc().name(),
                            getNumberToString(value.getValue()), value.getUnit());
                    break;
                case STRING:
                    final String valueStr = ((MeasurementString) measurement).getValue();

                    addValue(stringBuilder, measurement.getSemantic().getMainDesc().name(),
                            valueStr, null);
                    break;

                case NUMBER:
                    final Number valueNum = ((MeasurementNumber) measurement).getValue();

                    addValue(stringBuilder, measurement.getSemantic().getMainDesc().name(),
                            valueNum.toString(), null);
                    break;

                case DATE:
                    final DateTimePoint valueDate = ((MeasurementDate) measurement).getValue();

                    addValueDate(stringBuilder, measurement.getSemantic().getMainDesc().name(), valueDate);
                    break;
                default:
                    break;
            }
        }

        // The time point is written only when present; a point with no valid date or time adds
        // nothing.
        final DateTimePoint dateTimePoint = mesCur.getTimePoint();
        if (dateTimePoint != null) {
            addValueDate(stringBuilder, "TIMEPOINT", dateTimePoint);
        }
    }

    /**
     * The trailing separator is appended even without a unit, so every line keeps three fields.
     * Cubic metres and cubic feet get the short forms "m3" and "ft3"; any other unit uses its
     * toString.
     */
    private static void addValue(final StringBuilder stringBuilder, final String key, final String value, final Unit<?> unit) {
        stringBuilder.append(key).append(FIELD_SEPARATOR).append(value).append(FIELD_SEPARATOR);
        if (unit != null) {
            if (Units.CUBIC_METRE.equals(unit)) {
                stringBuilder.append("m3");
            } else if (AdvUnits.CUBIC_FEET.equals(unit)) {
                stringBuilder.append("ft3");
            } else {
                stringBuilder.append(unit.toString());
            }
        }
        stringBuilder.append(LINE_SEPARATOR);

    }

    /**
     * No separator or newline is added here, because the formatted string already carries its own
     * tab, kind and newline. The key is left out entirely when neither date nor time is usable.
     */
    private static void addValueDate(final StringBuilder stringBuilder, final String key, final DateTimePoint value) {
        final String formattedDateTimePoint = formatDateTimePoint(value);
        if (!trimToEmpty(formattedDateTimePoint).isEmpty()) {
            stringBuilder.append(key).append(FIELD_SEPARATOR).append(formattedDateTimePoint);
        }
    }

    /**
     * Produces yyyyMMdd and/or HHmmss run together, then TAB and a kind of "date", "time" or
     * "datetime", then NEWLINE. A part that is invalid or has non-positive millis is omitted, and
     * the year is not padded.
     */
    private static String formatDateTimePoint(final DateTimePoint dateTimePoint) {
        final StringBuilder stringBuilder = new StringBuilder();
        final StringBuilder stringBuilderDateTime = new StringBuilder();

        DatePoint datePoint = dateTimePoint.getDate();

        TimePoint timePoint = dateTimePoint.getTime();

        if (!datePoint.isInvalid() && datePoint.getTimeInMillis() > 0) {
            stringBuilder.append(datePoint.getYear())
                    .append(String.format("%02d", datePoint.getMonth()))
                    .append(String.format("%02d", datePoint.getDay()));
            stringBuilderDateTime.append("date");
        }

        if (!timePoint.isInvalid() && timePoint.getTimeInMillis() > 0) {
            stringBuilder.append(String.format("%02d", timePoint.getHour()))
                    .append(String.format("%02d", timePoint.getMinute()))
                    .append(String.format("%02d", timePoint.getSecond()));
            stringBuilderDateTime.append("time");
        }

        if (stringBuilder.length() > 0) {
            stringBuilder.append(FIELD_SEPARATOR)
                    .append(stringBuilderDateTime.toString()).append(LINE_SEPARATOR);
        }

        return stringBuilder.toString();
    }

    /**
     * Integer and Long values are printed exactly. Any other Number is converted to double and
     * formatted under a lock on FORMAT, because DecimalFormat is not thread-safe.
     */
    private static String getNumberToString(final Number value) {
        final String result;

        if (value instanceof Integer) {
            result = Integer.toString(value.intValue());
        } else if (value instanceof Long) {
            result = Long.toString(value.longValue());
        } else {
            synchronized (FORMAT) {
                result = FORMAT.format(value.doubleValue());
            }
        }
        return result;
    }

    /**
     * Returns an empty string if the input string is null. Internally the method uses the {@link String#trim()} method.
     *
     * @param str
     *            The input string to be trimmed.
     * @return
     */
    private static String trimToEmpty(final String str) {

        return str == null ? "" : str.trim();
    }

    /**
     * Joins the elements into a string.
     *
     * @param elts
     *            The elements.
     * @param ch
     *            The separator char.
     * @return
     */
    private static String join(final Collection<EnumErrorFlag> elts, final char ch) {

        // A null or empty collection gives "". The separator goes only between elements, each
        // written through its toString.
        final StringBuilder joined = new StringBuilder();
        if (elts != null) {
            for (final EnumErrorFlag elt : elts) {

                if (joined.length() > 0) {
                    joined.append(ch);
                }

                joined.append(elt);
            }

        }

        return joined.toString();
    }
}
