/*
 * Decodes wireless M-Bus radio frames through the default readout interpret service and renders
 * them either as tab-separated text lines or as a device identifier taken from the frame head. The
 * hex-string entry points strip non-hex characters, decode to bytes and delegate to the byte-array
 * overloads, turning any failure into an empty string. generateStringOutput writes fixed header
 * lines, then error or status lines, then current and history measurements. Each line is key, tab,
 * value, tab, optional unit and newline. The shared INSTANCE loads an optional license resource
 * and initialises the interpret service once, at class initialisation.
 */
package com.bridetra.metering.izar.module.readout.text.impl;

import com.bridetra.metering.izar.license.lic.License;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Quantity;
import javax.measure.Unit;

import tec.units.ri.unit.Units;

/**
 * M-Bus radio interpretation.<br>
 * Implemented as singleton.
 *
 */
public final class RadioInterpret {

    private static final Logger LOG = Logger.getLogger(RadioInterpret.class.getName());
    /**
     * Fields are separated by a tab and lines by a line feed. MINUS_SEPARATOR is '-' and joins the
     * parts of the device identifier.
     */
    private static final char FIELD_SEPARATOR = 0x09;
    private static final char LINE_SEPARATOR = 0x0A;
    private static final char MINUS_SEPARATOR = 0x2D;
    private static final String FRAMETYPE = "FRAMETYPE";
    private static final String CI_FIELD = "CIFIELD";
    private static final String ERROR_FLAG = "ERRORFLAG";
    private static final String ID = "ID";

    public static final RadioInterpret INSTANCE = new RadioInterpret();
    /**
     * The interpret and decrypt services are fetched once in the constructor and shared by every
     * call on the singleton.
     */
    private final IReadoutInterpretSPI interpret;
    private final IReadoutDecryptSPI defaultReadoutDecrypt;

    /**
     * Prints at most three fraction digits, with no grouping and no trailing zeros: 12.34567
     * becomes "12.346" and 12.0 becomes "12".
     */
    private static final DecimalFormat FORMAT = new DecimalFormat("###.###", new DecimalFormatSymbols(Locale.ENGLISH));

    /**
     * Registers license data only when the resource exists; a missing resource is skipped without
     * logging, and read errors are logged at FINE. A failing init() is also only logged, so it
     * does not stop construction.
     */
    private RadioInterpret() {
        try (final InputStream inputLic = this.getClass().getResourceAsStream("/izar-modules.lic")) {

            if (inputLic != null) {
                License.getInstance().readHexStream(inputLic);
            }

        } catch (IOException ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);

        }
        interpret = IzarReadoutService.INSTANCE.getDefaultReadoutInterpret();
        defaultReadoutDecrypt = IzarReadoutService.INSTANCE.getDefaultReadoutDecrypt();
        try {
            interpret.init();
        } catch (Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
        }

    }

    /**
     * When decoding or head interpretation throws, logs at FINE and returns an empty string.
     * Receiver passes whatever this returns as the frame uid.
     */
    public String interpretHead(String hexData) {
        try {
            final byte[] frame = hexDecodeQuietly(hexData);
            return interpretHead(frame);
        } catch (Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
        }
        return "";
    }

    /**
     * Interprets only the frame head and reduces it to the identifier built by generateDeviceUid.
     * Exceptions propagate to the caller, unlike in the hex-string overload.
     */
    public String interpretHead(byte[] frame) {
        return generateDeviceUid(interpret.getInterpretMBusRadio().interpretHead(frame));
    }

    public String interpret(String hexData) {
        try {
            final byte[] frame = hexDecodeQuietly(hexData);
            return interpret(frame);
        } catch (Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
        }
        return "";
    }

    /**
     * Both the frame and the key are cleaned and hex-decoded. A failure in either of them, or in
     * interpretation, yields an empty string.
     */
    public String interpret(String hexData, String hexDecryptionKey) {
        try {
            final byte[] frame = hexDecodeQuietly(hexData);
            return interpret(frame, hexDecodeQuietly(hexDecryptionKey));
        } catch (Exception ex) {
            LOG.log(Level.FINE, ex.getMessage(), ex);
        }
        return "";
    }

    public String interpret(byte[] frame) {
        final RawMessage msg = new RawMessage(frame, 0);
        return generateStringOutput(interpret.getInterpretMBusRadio().interpretFull(msg, defaultReadoutDecrypt));
    }

    /**
     * A decryptor is created on each call from the default one via createInstanceForKey, then used
     * for a full interpretation. Failures propagate to the caller.
     */
    public String interpret(byte[] frame, byte[] decryptionKey) {
        final RawMessage msg = new RawMessage(frame, 0);
        IReadoutDecryptSPI decryptor = defaultReadoutDecrypt.createInstanceForKey(decryptionKey);
        return generateStringOutput(interpret.getInterpretMBusRadio().interpretFull(msg, decryptor));
    }

    /**
     * Removes every run of non-hex characters before decoding, so spaced or colon-separated input
     * such as "0A 1b:FF" decodes like "0A1bFF". Null becomes an empty string.
     */
    private static byte[] hexDecodeQuietly(String hexData) throws HexStringException {
        return HexString.getByteArray(trimToEmpty(hexData).replaceAll("[^0-9a-fA-F]+", ""));
    }

    /**
     * Builds a dash-separated identifier from the frame head. For manufacturer "SAP" the middle
     * parts are fixed: "88-19" when the unsigned CI field is 0xB0 and "80-07" otherwise, followed
     * by the getMeterDeviceSpdeAddr value. Other manufacturers give manufacturer, version as at
     * least two upper-case hex digits (7 becomes "07"), medium byte and device number.
     */
    public static String generateDeviceUid(AbstractReadingData<AbstractFrameDescMBusRadio, SemanticValueMBus> data) {
        final AbstractFrameDescMBusRadio frameDesc = data.getFrameDescription();

        final String sID;
        if ("SAP".equals(frameDesc.getManufacturer())) {
            if ((frameDesc.getCiField() & 0xFF) == 0xB0) {
                sID = "SAP" + MINUS_SEPARATOR + "88" + MINUS_SEPARATOR + "19" + MINUS_SEPARATOR + frameDesc.getMeterDeviceSpdeAddr();
            } else {
                sID = "SAP" + MINUS_SEPARATOR + "80" + MINUS_SEPARATOR + "07" + MINUS_SEPARATOR + frameDesc.getMeterDeviceSpdeAddr();
            }
        } else {
            sID = frameDesc.getManufacturer() + MINUS_SEPARATOR + String.format("%02X", frameDesc.getVersion())
                    + MINUS_SEPARATOR + frameDesc.getMediumByte() + MINUS_SEPARATOR + frameDesc.getMeterDeviceNumber();
        }
        return sID;
    }

    /**
     * Produces the full text: the FRAMETYPE, CIFIELD and ID lines first, then error or status
     * lines, then measurements when the parse went beyond the head.
     */
    private static String generateStringOutput(AbstractReadingData<AbstractFrameDescMBusRadio, SemanticValueMBus> data) {

        final StringBuilder out = new StringBuilder();

        final AbstractFrameDescMBusRadio frameDesc = data.getFrameDescription();

        addValue(out, FRAMETYPE, frameDesc.getFrameType().name(), null);
        // Masking makes the CI byte unsigned, so a byte of -80 is written as 176 (0xB0).
        addValue(out, CI_FIELD, Integer.toString(frameDesc.getCiField() & 0xFF), null);
        addValue(out, ID, generateDeviceUid(data), null);

        // PRIOS frame types get a line with their raw error flag bytes. Other types get a constant
        // STATUS 0 line instead.
        if (frameDesc.getFrameType().name().startsWith("PRIOS")) {
            addValue(out, ERROR_FLAG, frameDesc.getErrorFlagBytes(), null);
            // A second ERRORFLAG line lists the names of the set flags, joined with '|'. They are
            // sorted so the order does not depend on set iteration.
            if (frameDesc.isWithError()) {
                final Set<EnumErrorFlag> errorFlags = frameDesc.getErrorFlags();
                final List<String> errs = new ArrayList<>(errorFlags.size());
                for (EnumErrorFlag flag : errorFlags) {
                    errs.add(flag.name());
                }
                Collections.sort(errs);
                addValue(out, ERROR_FLAG, join(errs, '|'), null);
            }
        } else {
            addValue(out, "STATUS", "0", null);
        }

        // Measurements are written only for frames parsed past the head, and only from the first
        // measurement source.
        if (true != data.getFrameParsingLevel().isHead()) {
            MeasurementSource src = data.getMeasurementSources().get(0);
            generateStringOutputCurMeasures(out, data.getMeasurementsCurrent(src));
            generateStringOutputHistMeasures(out, data.getMeasurementsHistory(src));
        }

        // Every line ends with a line feed, and the three header lines are written
        // unconditionally. Dropping the last character therefore removes only the final newline.
        final String result = out.toString();
        return result.substring(0, result.length() - 1);

    }

    /**
     * Numbers history entries from 1 in list order. Only valid quantity values are written, each
     * as NAME[i] with its unit and followed by a TIMEPOINT[i] line for the entry's time point, so
     * an entry with two quantities repeats its TIMEPOINT[i] line. An entry with no valid quantity
     * still uses up an index.
     */
    public static void generateStringOutputHistMeasures(StringBuilder stringBuilder, List<Measurement<SemanticValueMBus>> mesHist) {
        int index = 0;
        for (Measurement<SemanticValueMBus> mesHis : mesHist) {
            index++;
            final DateTimePoint mesHisDate = mesHis.getTimePoint();
            for (AbstractMeasurementData<SemanticValueMBus> measurement : mesHis) {
                if (measurement.isValidValue()) {
                    switch (measurement.getType()) {
                        case QUANTITY:
                            final Quantity<?> value = ((MeasurementQuantity) measurement).getValue();
                            addValue(stringBuilder, measurement.getSemantic().getMainDesc().name() + "[" + index + "]", getNumberToString(value.getValue()), value.getUnit());
                            addValueDate(stringBuilder, "TIMEPOINT[" + index + "]", mesHisDate);
                            break;

                        default:
                        // DO NOTHING
                    }
                }
            }
        }
    }

    /**
     * Writes each valid current value under the name of its semantic main description. ERRORFLAGS
     * is handled before the type switch and rendered from its high and low bytes, so 0x1234 is
     * passed on as {0x12, 0x34}. Date values whose semantic uid is "date.time" are skipped. The
     * measurement's own time point, if present, is appended last as TIMEPOINT.
     */
    public static void generateStringOutputCurMeasures(StringBuilder stringBuilder, Measurement<SemanticValueMBus> mesCur) {
        for (AbstractMeasurementData<SemanticValueMBus> measurement : mesCur) {
            if (measurement.isValidValue()) {

                if ("ERRORFLAGS".equals(measurement.getSemantic().getMainDesc().name())) {
                    final Number valueNum = ((MeasurementNumber) measurement).getValue();
                    final int intValue = valueNum.intValue();
                    addValue(stringBuilder, measurement.getSemantic().getMainDesc().name(), HexString.getString(new int[]{((intValue & 0xFF00) >> 8), (intValue & 0xFF)}), null);
                } else {
                    switch (measurement.getType()) {
                        case QUANTITY:
                            final Quantity<?> value = ((MeasurementQuantity) measurement).getValue();
                            addValue(stringBuilder, measurement.getSemantic().getMainDesc().name(), getNumberToString(value.getValue()), value.getUnit());
                            break;
                        case STRING:
                            final String valueStr = ((MeasurementString) measurement).getValue();
                            addValue(stringBuilder, measurement.getSemantic().getMainDesc().name(), valueStr, null);
                            break;
                        case NUMBER:
                            final Number valueNum = ((MeasurementNumber) measurement).getValue();
                            addValue(stringBuilder, measurement.getSemantic().getMainDesc().name(), valueNum.toString(), null);
                            break;

                        case DATE:
                            if (!"date.time".equals(measurement.getSemantic().getUid())) {
                                final DateTimePoint valueDate = ((MeasurementDate) measurement).getValue();
                                addValueDate(stringBuilder, measurement.getSemantic().getMainDesc().name(), valueDate);
                            }
                            break;

                        default:
                        // DO NOTHING
                    }
                }

            }
        }

        final DateTimePoint dateTimePoint = mesCur.getTimePoint();
        if (dateTimePoint != null) {
            addValueDate(stringBuilder, "TIMEPOINT", dateTimePoint);
        }
    }

    /**
     * The second tab is written even without a unit, so every line has three fields. Cubic metres
     * and cubic feet are spelled m3 and ft3; any other unit uses its toString form.
     */
    private static void addValue(StringBuilder stringBuilder, String key, String value, Unit<?> unit) {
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
     * The formatted value carries its own tab, date/time tag and line feed. When it is empty the
     * key is not written either, so an unusable time point leaves no line at all.
     */
    private static void addValueDate(StringBuilder stringBuilder, String key, DateTimePoint value) {
        final String formattedDateTimePoint = formatDateTimePoint(value);
        if (!trimToEmpty(formattedDateTimePoint).isEmpty()) {
            stringBuilder.append(key).append(FIELD_SEPARATOR).append(formattedDateTimePoint);
        }
    }

    /**
     * Writes the year followed by the two-digit month and day, then the two-digit hour, minute and
     * second. Each part is written only when it is valid and has a positive millisecond value. A
     * tab and the tag "date", "time" or "datetime" then name the parts present. With only a valid
     * time of 14:07:09 the result is "140709", tab, "time", line feed; with neither part it is
     * empty.
     */
    private static String formatDateTimePoint(DateTimePoint dateTimePoint) {
        final StringBuilder stringBuilder = new StringBuilder();
        final StringBuilder stringBuilderDateTime = new StringBuilder();
        final DatePoint datePoint = dateTimePoint.getDate();
        final TimePoint timePoint = dateTimePoint.getTime();
        if (!datePoint.isInvalid() && datePoint.getTimeInMillis() > 0) {
            stringBuilder
                    .append(datePoint.getYear())
                    .append(String.format("%02d", datePoint.getMonth()))
                    .append(String.format("%02d", datePoint.getDay()));
            stringBuilderDateTime.append("date");
        }
        if (!timePoint.isInvalid() && timePoint.getTimeInMillis() > 0) {
            stringBuilder
                    .append(String.format("%02d", timePoint.getHour()))
                    .append(String.format("%02d", timePoint.getMinute()))
                    .append(String.format("%02d", timePoint.getSecond()));
            stringBuilderDateTime.append("time");
        }
        if (stringBuilder.length() > 0) {
            stringBuilder.append(FIELD_SEPARATOR).append(stringBuilderDateTime.toString()).append(LINE_SEPARATOR);
        }

        return stringBuilder.toString();
    }

    /**
     * Integers and longs are printed exactly. Every other Number goes through a clone of FORMAT,
     * because DecimalFormat is not synchronized and FORMAT is one static instance used by every
     * caller.
     */
    private static String getNumberToString(Number number) {
        final String result;
        if (number instanceof Integer) {
            result = Integer.toString(number.intValue());
        } else if (number instanceof Long) {
            result = Long.toString(number.longValue());
        } else {
            result = ((DecimalFormat) FORMAT.clone()).format(number.doubleValue());
        }
        return result;
    }

    private static String trimToEmpty(String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Puts the separator only between elements. Null or empty input gives an empty string.
     */
    private static String join(Collection<String> elts, char ch) {
        final StringBuilder str = new StringBuilder();
        if (elts != null) {
            for (final String elt : elts) {
                if (str.length() > 0) {
                    str.append(ch);
                }
                str.append(elt);
            }
        }
        return str.toString();
    }

}
