/*
 * Turns one parsed M-Bus radio reading into tab-separated text lines, with no trailing newline,
 * and also builds meter ids and parses hex input. toText writes the header fields first: frame
 * type, CI field, meterId, then error flags or a status. It then adds the current and historical
 * measurements of the first measurement source. Every line goes through appendField or
 * appendTimePoint into one shared StringBuilder. The class has no instance state; the only shared
 * object is the number format, which is cloned before each use.
 */
package com.bridetra.metering.izar.module.internal.utils.format;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexStringException;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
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
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.measure.Quantity;
import javax.measure.Unit;

import tec.uom.se.unit.Units;

/**
 * Text formatter for {@link AbstractReadingData}.<br>
 * 
 */
public final class ReadingTextFormatter {

    private static final char TAB_CHAR = '\t';

    private static final char NEWLINE_CHAR = '\n';

    private static final char SEPARATOR_CHAR = '-';
    
    private static final String FRAME_TYPE_LABEL = "FRAMETYPE";
    
    private static final String CI_FIELD_LABEL = "CIFIELD";
    
    private static final String ERROR_FLAGS_LABEL = "ERRORFLAGS";
    
    private static final String ID_LABEL = "ID";

    /**
     * At most three fraction digits and no grouping; the English symbols keep the decimal
     * separator a dot whatever the default locale is.
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("###.###", new DecimalFormatSymbols(Locale.ENGLISH));

    private ReadingTextFormatter() {

        // cannot be instantiated
    }

    /**
     * Writes one line in the form label[TARIFFn][EXT]<tab>value<tab>unit<newline>, with the
     * bracketed parts only when present. For example, tariff 2, value "12.5" and cubic metres give
     * label + "[TARIFF2]\t12.5\tm3\n". With no unit, the line ends in a tab followed by the
     * newline.
     */
    private static void appendField(StringBuilder stringBuilder, String fieldLabel, String fieldValue, Unit<?> unit, SemanticValueMBus mBusSemantic) {

        stringBuilder.append(fieldLabel);
        if (mBusSemantic != null) {
            int tariff = mBusSemantic.getTariff();
            if (tariff > 0) {

                // optional tariff information => [TARIFFx]
                stringBuilder.append("[TARIFF").append(tariff).append(']');
            }
            // Only the first description extension is written, even when the list holds more than
            // one.
            if (mBusSemantic.getDescExtension().size() != 0) {

                // optional description extension => [<Desc Extension>]
                SemanticValueMBus.EnumDescriptionExt desc = mBusSemantic.getDescExtension().get(0);
                stringBuilder.append('[').append(desc.name()).append(']');
            }
        }
        stringBuilder.append(TAB_CHAR).append(fieldValue).append(TAB_CHAR);
        if (unit != null) {
            // Cubic metres and cubic feet get fixed ASCII spellings; any other unit is written
            // through its own toString.
            if (Units.CUBIC_METRE.equals(unit)) {
                stringBuilder.append("m3");
            } else if (AdvUnits.CUBIC_FEET.equals(unit)) {
                stringBuilder.append("ft3");
            } else {
                stringBuilder.append(unit.toString());
            }
        }
        stringBuilder.append(NEWLINE_CHAR);
    }

    /**
     * Writes label[TARIFFn]<tab>digits<tab>tag<newline>. A null time point, or one whose date and
     * time are both invalid or not after the epoch, writes nothing, not even the label.
     */
    private static void appendTimePoint(StringBuilder stringBuilder, String fieldLabel, DateTimePoint tp, int tariff) {

        if (tp != null) {
            DateTimePoint dateTimePoint = tp;
            StringBuilder strBuilder = new StringBuilder();
            StringBuilder tagBuilder = new StringBuilder();

            DatePoint date = dateTimePoint.getDate();
            TimePoint time = dateTimePoint.getTime();

            // The date gives the year followed by a two-digit month and day (month 3, day 5 give
            // "03" and "05"). A valid time adds a two-digit hour, minute and second directly after
            // it, so the tag reads "date", "time" or "datetime".
            if (!date.isInvalid() && (date.getTimeInMillis() > 0)) {
                strBuilder.append(date.getYear()).append(String.format("%02d", date.getMonth())).append(String.format("%02d", date.getDay()));
                tagBuilder.append("date");
            }
            if (!time.isInvalid() && (time.getTimeInMillis() > 0)) {
                strBuilder.append(String.format("%02d", time.getHour())).append(String.format("%02d", time.getMinute()))
                        .append(String.format("%02d", time.getSecond()));
                tagBuilder.append("time");
            }
            // The tab, tag and newline are added only when some digits were written, so an empty
            // result stays empty and the check below drops it.
            if (strBuilder.length() > 0) {
                strBuilder.append(TAB_CHAR).append(tagBuilder).append(NEWLINE_CHAR);
            }

            String string = strBuilder.toString();

            if (!trimOrEmpty(string).isEmpty()) {
                stringBuilder.append(fieldLabel);
                if (tariff > 0) {
                    // optional tariff information => [TARIFFx]
                    stringBuilder.append("[TARIFF").append(tariff).append(']');
                }
                stringBuilder.append(TAB_CHAR).append(string);
            }
        }
    }

    /**
     * Builds the same digits-tab-tag-newline text as appendTimePoint, but returns it instead of
     * appending it; the caller must pass a non-null point.
     */
    private static String formatDateTime(DateTimePoint dateTimePoint) {
        StringBuilder strBuilder = new StringBuilder();
        StringBuilder tagBuilder = new StringBuilder();

        DatePoint date = dateTimePoint.getDate();
        TimePoint time = dateTimePoint.getTime();

        if (!date.isInvalid() && (date.getTimeInMillis() > 0)) {
            strBuilder.append(date.getYear()).append(String.format("%02d", date.getMonth())).append(String.format("%02d", date.getDay()));
            tagBuilder.append("date");
        }
        if (!time.isInvalid() && (time.getTimeInMillis() > 0)) {
            strBuilder.append(String.format("%02d", time.getHour())).append(String.format("%02d", time.getMinute()))
                    .append(String.format("%02d", time.getSecond()));
            tagBuilder.append("time");
        }
        if (strBuilder.length() > 0) {
            strBuilder.append(TAB_CHAR).append(tagBuilder).append(NEWLINE_CHAR);
        }

        return strBuilder.toString();
    }

    /**
     * Builds the meter id written under the ID label. The manufacturer "SAP" gets one of two fixed
     * prefixes plus the SPDE address, chosen by whether the low byte of the CI field is 0xB0. Any
     * other manufacturer gives manufacturer-version-medium-device number, with the version as two
     * upper-case hex digits (version 10 gives "0A").
     */
    public static String meterId(AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> reading) {
        String id;
        AbstractFrameDescMBusRadio frameDescription = reading.getFrameDescription();
        if ("SAP".equals(frameDescription.getManufacturer())) {
            if ((frameDescription.getCiField() & 0x00FF) == 0xB0) {
                id = "SAP-88-19-" + frameDescription.getMeterDeviceSpdeAddr();
            } else {
                id = "SAP-80-07-" + frameDescription.getMeterDeviceSpdeAddr();
            }
        } else {
            id = new StringBuilder().append(frameDescription.getManufacturer()).append(SEPARATOR_CHAR).append(String.format("%02X", frameDescription.getVersion()))
                    .append(SEPARATOR_CHAR).append(frameDescription.getMediumByte()).append(SEPARATOR_CHAR)
                    .append(frameDescription.getMeterDeviceNumber()).toString();
        }
        return id;
    }

    public static String toText(AbstractReadingData<AbstractFrameDescMBusRadio, ISemanticValue> readingFrame) {

        StringBuilder stringBuilder = new StringBuilder();

        AbstractFrameDescMBusRadio frameDesc = readingFrame.getFrameDescription();

        appendField(stringBuilder, FRAME_TYPE_LABEL, frameDesc.getFrameType().name(), null, null);
        // Only the low byte of the CI field is written, in decimal (0x1B0 gives "176").
        appendField(stringBuilder, CI_FIELD_LABEL, Integer.toString(frameDesc.getCiField() & 0x00FF), null, null);
        appendField(stringBuilder, ID_LABEL, meterId(readingFrame), null, null);
        // Frame types whose name starts with PRIOS always get the raw error flag bytes. When
        // errors are present, they also get a second ERRORFLAGS line with the flag names.
        if (frameDesc.getFrameType().name().startsWith("PRIOS")) {
            appendField(stringBuilder, ERROR_FLAGS_LABEL, frameDesc.getErrorFlagBytes(), null, null);
            if (frameDesc.isWithError()) {
                Set<EnumErrorFlag> errors = frameDesc.getErrorFlags();
                List<String> errorList = new ArrayList<>(errors.size());
                for (EnumErrorFlag error : errors) {
                    errorList.add(error.name());
                }
                // Sorting the names makes the output the same whatever order the set iterates in;
                // for example, flags B and A are written as "A|B".
                Collections.sort(errorList);
                appendField(stringBuilder, ERROR_FLAGS_LABEL, joinStrings(errorList, '|'), null, null);
            }
        } else if (frameDesc.isWithError()) {
            Set<EnumErrorFlag> errors = frameDesc.getErrorFlags();
            List<String> errorList = new ArrayList<>(errors.size());
            for (EnumErrorFlag error : errors) {
                errorList.add(error.name());
            }
            Collections.sort(errorList);
            appendField(stringBuilder, ERROR_FLAGS_LABEL, joinStrings(errorList, '|'), null, null);
        } else {
            // A non-PRIOS frame without errors writes STATUS 0 in place of any error line.
            appendField(stringBuilder, "STATUS", "0", null, null);
        }
        if ((readingFrame.getFrameParsingLevel() != null) && !readingFrame.getFrameParsingLevel().isHead() && (readingFrame.getMeasurementSources().size() > 0)) {

            // parsing finished successfully and sources are available; only the first source is written
            MeasurementSource source = readingFrame.getMeasurementSources().get(0);
            appendMeasurement(stringBuilder, readingFrame.getMeasurementsCurrent(source));
            appendMeasurementHistory(stringBuilder, readingFrame.getMeasurementsHistory(source));
        }

        String result = stringBuilder.toString();
        // Every writer ends its line with a newline and the header lines are always written, so
        // the result is never empty and this cuts exactly the final newline.
        return result.substring(0, result.length() - 1);
    }

    /**
     * Writes one line per valid value that has M-Bus semantics, then the measurement's own time
     * point as TIMEPOINT with no tariff; a null measurement writes nothing.
     */
    @SuppressWarnings("rawtypes")
    private static void appendMeasurement(StringBuilder stringBuilder, Measurement<ISemanticValue> measurement) {

        if (measurement != null) {
            for (Object object : measurement) {
                AbstractMeasurementData measData = (AbstractMeasurementData) object;
                ISemanticValue semantic = measData.getSemantic();
                if (semantic instanceof SemanticValueMBus) {
                    SemanticValueMBus mBusSemantic = (SemanticValueMBus) semantic;
                    if (measData.isValidValue()) {

                        // An ERRORFLAGS value is read as a number and split into its high and low
                        // byte, so 0x1234 is passed to HexString as {0x12, 0x34}.
                        if ("ERRORFLAGS".equals(mBusSemantic.getMainDesc().name())) {
                            int slave = ((MeasurementNumber) measData).getValue().intValue();
                            appendField(stringBuilder, mBusSemantic.getMainDesc().name(), HexString.getString(new int[] {(slave & 0xFF00) >> 8, slave & 0x00FF}), null, mBusSemantic);
                        } else {
                            switch (measData.getType()) {
                            case QUANTITY:
                                @SuppressWarnings("unchecked")
                                Quantity<?> quantity = ((MeasurementQuantity) measData).getValue();
                                // A quantity with a null value is skipped entirely, so that
                                // semantic gets no line.
                                if (quantity != null) {

                                    appendField(stringBuilder, mBusSemantic.getMainDesc().name(), formatNumber(quantity.getValue()), quantity.getUnit(), mBusSemantic);
                                }
                                break;
                            case STRING:
                                String stringValue = ((MeasurementString) measData).getValue();
                                appendField(stringBuilder, mBusSemantic.getMainDesc().name(), stringValue, null, mBusSemantic);
                                break;
                            case NUMBER:
                                Number numberValue = ((MeasurementNumber) measData).getValue();
                                appendField(stringBuilder, mBusSemantic.getMainDesc().name(), numberValue.toString(), null, mBusSemantic);
                                break;
                            case DATE:
                                // the "date.time" value is written separately as TIMEPOINT
                                if (!"date.time".equals(measData.getSemantic().getUid())) {
                                    DateTimePoint dateTimeValue = ((MeasurementDate) measData).getValue();

                                    appendTimePoint(stringBuilder, mBusSemantic.getMainDesc().name(), dateTimeValue, mBusSemantic.getTariff());
                                }
                            default:
                                break;
                            }
                        }
                    }
                }
            }
            DateTimePoint timePoint = measurement.getTimePoint();
            if (timePoint != null) {

                appendTimePoint(stringBuilder, "TIMEPOINT", timePoint, 0);
            }
        }
    }

    /**
     * Historical records are numbered from 1 in list order, and the number is added to each label,
     * giving VOLUME[1], TIMEPOINT[1] and so on for a VOLUME quantity. Only QUANTITY values are
     * written here; invalid values and values without M-Bus semantics are skipped.
     */
    @SuppressWarnings("rawtypes")
    private static void appendMeasurementHistory(StringBuilder stringBuilder, List<Measurement<ISemanticValue>> measurements) {
        int iTab = 0;
        for (Measurement<ISemanticValue> current : measurements) {
            iTab++;
            DateTimePoint timePoint = current.getTimePoint();
            for (Object object : current) {
                AbstractMeasurementData measData = (AbstractMeasurementData) object;
                if (!measData.isValidValue()) {
                    continue;
                }
                ISemanticValue semantic = measData.getSemantic();
                if (!(semantic instanceof SemanticValueMBus)) {
                    continue;
                }
                SemanticValueMBus mBusSemantic = (SemanticValueMBus) semantic;
                switch (measData.getType()) {
                case QUANTITY:
                    @SuppressWarnings("unchecked")
                    Quantity<?> quantity = ((MeasurementQuantity) measData).getValue();
                    if (quantity != null) {

                        appendField(stringBuilder, mBusSemantic.getMainDesc().name() + '[' + iTab + ']', formatNumber(quantity.getValue()), quantity.getUnit(), mBusSemantic);
                    }
                    // The record's time point is written after every quantity, even one whose
                    // value is null. A record with several quantities therefore repeats its
                    // TIMEPOINT line, each time with that quantity's tariff.
                    appendTimePoint(stringBuilder, "TIMEPOINT[" + iTab + ']', timePoint, mBusSemantic.getTariff());
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * Integer and Long values are written exactly. Every other Number goes through a double and
     * the three-digit pattern, so 12.0 gives "12" and 12.34567 gives "12.346".
     */
    private static String formatNumber(Number number) {
        String strNum;
        if (number instanceof Integer) {
            strNum = Integer.toString(number.intValue());
        } else if (number instanceof Long) {
            strNum = Long.toString(number.longValue());
        } else {
            // DecimalFormat keeps mutable state and is not thread-safe, so each call formats with
            // its own clone of the shared instance.
            strNum = ((DecimalFormat) NUMBER_FORMAT.clone()).format(number.doubleValue());
        }
        return strNum;
    }

    /**
     * Puts a pipe between the strings and none before the first or after the last; an empty
     * collection gives "".
     */
    private static String joinStrings(Collection<String> iterator, char separator) {
    	final StringBuilder result = new StringBuilder();

    	for (String str : iterator) {
    		if (result.length() > 0) {
    			result.append('|');
    		}
    		result.append(str);
    	}

    	return result.toString();
    }
    
    /**
     * Lets callers treat null and whitespace-only text alike as empty.
     */
    private static String trimOrEmpty(String value) {
    	
    	return value == null ? "" : value.trim();
    }
    
    /**
     * Lets loosely formatted hex input be parsed: null becomes empty, and every non-hex character
     * is dropped before conversion, so "0A 1b-FF" reaches HexString as "0A1bFF".
     */
    public static byte[] hexToBytes(String hexadecimal) throws HexStringException {
    	
    	hexadecimal = trimOrEmpty(hexadecimal);
    	// remove all non-hexadecimal characters
    	hexadecimal = hexadecimal.replaceAll("[^0-9a-fA-F]+", "");    	
    	return HexString.getByteArray(hexadecimal);
    }

}
