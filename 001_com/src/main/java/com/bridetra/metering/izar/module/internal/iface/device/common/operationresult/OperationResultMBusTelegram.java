/*
 * Collects M-Bus reading data, either telegrams parsed by the interpretation service singleton or
 * log entries built by hand, and appends a consumption value to each entry's current main
 * measurement. Parsed telegrams are kept only when the parser flags no frame format error.
 * addConsumption uses the sorted flag to decide whether to sort newest-first before walking the
 * list from the oldest end. sortByDateNewToOld and inverseOrder leave that flag unchanged, so only
 * setSorted(true) makes addConsumption skip its own sort.
 */
package com.bridetra.metering.izar.module.internal.iface.device.common.operationresult;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.DmNumber;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.RawMessage;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.readout.api.v1r0.IzarInterpretationService;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.Measurement;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementSource;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * See the docs of {@link IDeviceOperationResult} for the semantic of this class.
 */
public final class OperationResultMBusTelegram implements IDeviceOperationResult {


    /* some private helpers *************************************************************************************************************** */

    private static final Logger LOG = LoggerFactory.getLogger(OperationResultMBusTelegram.class);


    /**
     * Orders reading data newest first by the time point of the current measurement from the main
     * measurement source. Each level, from reading data through source and measurement to time
     * point, is null-checked before the next one is fetched.
     */
    static final class DateComparator implements Comparator<AbstractReadingData<?, ?>> {


        private DateComparator() {}


        @Override
        public final int compare(AbstractReadingData<?, ?> o1, AbstractReadingData<?, ?> o2) {

            int nullCheckResult;

            // Integer.MAX_VALUE is the sentinel for both non-null, so comparison goes on to the
            // next level. Otherwise the null-check result decides: a non-null item sorts before a
            // null one, so incomplete entries end up at the tail.
            if ((nullCheckResult = checkNull(o1, o2)) != Integer.MAX_VALUE) {
                return nullCheckResult;
            }

            MeasurementSource ms1 = o1.getMainMeasurementSource();
            MeasurementSource ms2 = o2.getMainMeasurementSource();

            if ((nullCheckResult = checkNull(ms1, ms2)) != Integer.MAX_VALUE) {
                return nullCheckResult;
            }

            Measurement meas1 = o1.getMeasurementsCurrent(ms1);
            Measurement meas2 = o2.getMeasurementsCurrent(ms2);

            if ((nullCheckResult = checkNull(meas1, meas2)) != Integer.MAX_VALUE) {
                return nullCheckResult;
            }

            DateTimePoint dt1 = meas1.getTimePoint();
            DateTimePoint dt2 = meas2.getTimePoint();

            if ((nullCheckResult = checkNull(dt1, dt2)) != Integer.MAX_VALUE) {
                return nullCheckResult;
            }

            // Negated so the later time sorts first. For example, if dt1 is later than dt2,
            // compareTo is positive, the result is negative, and o1 is placed before o2.
            return -1 * dt1.compareTo(dt2);
        }


        /**
         * Returns 0 for the same reference, which includes both being null. It returns -1 when
         * only o2 is null and 1 when only o1 is null. Two distinct non-null objects always fall
         * through to the sentinel, even if they are equal, so callers must compare them further.
         */
        private static int checkNull(Object o1, Object o2) {

            if (o1 == o2) {
                return 0;
            }

            if (o1 != null && o2 == null) {
                return -1;
            }

            if (o1 == null) {
                return 1;
            }

            return Integer.MAX_VALUE;
        }
    }


    private static final DateComparator COMPARATOR = new DateComparator();

    /* non-final non-static fields ******************************************************************************************************** */

    private final List<AbstractReadingData<? extends AbstractFrameDescMBus, ISemanticValue>> contents = new ArrayList<>(100);

    /**
     * Read only by addConsumption. In this class it changes only through setSorted; neither sort
     * method sets it.
     */
    private boolean sorted;


    public final boolean isSorted() {
        return sorted;
    }


    public final void setSorted(boolean sorted) {
        this.sorted = sorted;
    }


    /**
     * The raw bytes are paired with the current wall-clock time. They are interpreted by the
     * HyGroup IrDA interpreter, and the result is dropped silently when a frame format error is
     * flagged.
     */
    public final void addHyGroupIrdaTelegram(HexString hexString) {

        RawMessage rawMessage = new RawMessage(hexString.getByteArray(), System.currentTimeMillis());

        AbstractReadingData parsedData;
        parsedData = IzarInterpretationService.INSTANCE.getDefaultReadoutInterpret().getInterpretHyGroupIrda().interpret(rawMessage);

        if (!parsedData.isFrameFormatError()) {
            contents.add(parsedData);
        }
    }


    public final MeasurementEntryRaw addLogEntry(DatePoint date) {
        return addLogEntry(date, 0);
    }


    /**
     * The DateTimePoint gets only its date, and the entry is marked with DATE precision. The
     * entry's reading data goes into the list while the entry itself is returned, so values the
     * caller adds to it later show up in the stored reading data.
     */
    public final MeasurementEntryRaw addLogEntry(DatePoint date, int specificTimestampInSlot) {
        DateTimePoint dateTimePoint = new DateTimePoint();
        dateTimePoint.setDate(date);
        MeasurementEntryRaw entry = new MeasurementEntryRaw(dateTimePoint, EnumTsPrecision.DATE, specificTimestampInSlot);

        contents.add(entry.getReadingData());

        return entry;
    }


    public final MeasurementEntryRaw addLogEntry(DateTimePoint dateTime) {
        return addLogEntry(dateTime, 0);
    }


    public final MeasurementEntryRaw addLogEntry(DateTimePoint dateTime, int specificTimestampInSlot) {
        MeasurementEntryRaw entry = new MeasurementEntryRaw(dateTime, EnumTsPrecision.DATE_TIME, specificTimestampInSlot);

        contents.add(entry.getReadingData());

        return entry;
    }


    /**
     * Same flow as the IrDA variant, but it uses the M-Bus radio interpreter's full
     * interpretation.
     */
    public final void addPriosRadioTelegram(HexString hexString) {

        RawMessage rawMessage = new RawMessage(hexString.getByteArray(), System.currentTimeMillis());

        AbstractReadingData parsedData;
        parsedData = IzarInterpretationService.INSTANCE.getDefaultReadoutInterpret().getInterpretMBusRadio().interpretFull(rawMessage);

        if (!parsedData.isFrameFormatError()) {
            contents.add(parsedData);
        }
    }


    /**
     * Added as given, with no frame format check and no null check.
     */
    public final void addReadingData(AbstractReadingData<? extends AbstractFrameDescMBus, ISemanticValue> readingData) {
        contents.add(readingData);
    }


    @Override
    public final List<AbstractReadingData<? extends AbstractFrameDescMBus, ISemanticValue>> getContents() {
        // A read-only view, so later additions or sorting of the backing list remain visible
        // through it.
        return Collections.unmodifiableList(contents);
    }


    @Override
    public final EnumOperationResultType getType() {
        return EnumOperationResultType.MBUS_TELEGRAM;
    }


    @Override
    public final void sortByDateNewToOld() {
        // Leaves the sorted flag untouched; see the overview.
        Collections.sort(contents, COMPARATOR);
    }


    @Override
    public final void inverseOrder() {
        Collections.reverse(contents);
    }


    /**
     * Removes the last entry from the internal content list.
     */

    @Override
    public final void removeLastEntry() {
        if (!contents.isEmpty()) {
            contents.remove(contents.size() - 1);
        }
    }


    /**
     * Appends a consumption value next to the value identified by the description and extensions,
     * for each entry, as the difference to the next-older entry. It returns early and logs if the
     * list is empty or the value is missing or not numeric.
     */
    public final void addConsumption(SemanticValueMBus.EnumDescription uuidDescription,
        SemanticValueMBus.EnumDescriptionExt... uuidDescriptionExt) {

        if (contents.isEmpty()) {
            LOG.error("Could not add consumption for empty content");
            return;
        }

        // calculate the semantic ID of the value for which consumption must be created for.
        String uuid = new SemanticValueMBus(uuidDescription, uuidDescriptionExt).getUid();

        // search the corresponding column
        EnumDataType valueType = null;

        // The value is looked up only in the first entry. Every other entry is assumed to hold the
        // same value with the same type, and a missing one fails with a NullPointerException or
        // ClassCastException in the loop.
        AbstractReadingData<?, ?> firstEntry = contents.get(0);
        Measurement meas = firstEntry.getMeasurementsCurrent(firstEntry.getMainMeasurementSource());
        AbstractMeasurementData value = meas.getMeasurement(uuid); // search value in this specific measurement
        if (value == null) {
            LOG.warn("Could not find column for semantic ID {} to create consumption for.", uuid);
            return;
        }

        ISemanticValue semanticValue = value.getSemantic();
        // Only QUANTITY and NUMBER values qualify, because the loop below casts to exactly these
        // two types.
        if (StringUtils.equals(semanticValue.getUid(), uuid)) {

            EnumDataType type = value.getType();
            if (type == EnumDataType.QUANTITY || type == EnumDataType.NUMBER) {
                valueType = type;
            }
        }
        if (valueType == null) {
            LOG.warn("Could not find column for semantic ID {} to create consumption for.", uuid);
            return;
        }

        // Sorting puts the newest entry at index 0, so walking from the end visits entries from
        // oldest to newest.
        if (!sorted) {
            sortByDateNewToOld();
        }

        // add the consumption column - process list from bottom to top.
        // Remember: can throw NPE or AIOOBE
        Number previousValue = null;
        // Example: with values newest-first 130, 120, 100, the loop visits 100 and writes 0, then
        // 120 and writes 20, then 130 and writes 10. The oldest entry therefore always gets 0.
        for (int i = contents.size() - 1; i >= 0; i--) {

            AbstractReadingData<?, ?> entry = contents.get(i);
            Measurement meas2 = entry.getMeasurementsCurrent(entry.getMainMeasurementSource());
            value = meas2.getMeasurement(uuid);

            Number currentValue;
            if (valueType == EnumDataType.QUANTITY) {
                // For quantities the raw number comes from getVal, not from a nested value object.
                currentValue = ((MeasurementQuantity)value).getVal();
            }
            else {
                currentValue = ((MeasurementNumber)value).getValue();
            }

            // calculate consumption value: Special case bottom line is consumption 0
            Number consumptionValue;
            if (previousValue == null) {
                consumptionValue = Integer.valueOf(0);
            }
            else {
                consumptionValue = substract(currentValue, previousValue);
            }
            previousValue = currentValue;

            // helper to extend the description. The last step (bottom-top-processing) is always the consumption value of the current
            // period. So add always at the end the LAST description.
            List<SemanticValueMBus.EnumDescriptionExt> newUuidDescriptionExt = new ArrayList<SemanticValueMBus.EnumDescriptionExt>(
                uuidDescriptionExt.length + 1);
            // not so smart API: simply copy the content
            newUuidDescriptionExt.addAll(Arrays.asList(uuidDescriptionExt));
            // LAST is appended after a copy of the caller's extensions, so the consumption's
            // semantic ID differs from the source value's ID. A fresh list is built on each pass.
            newUuidDescriptionExt.add(SemanticValueMBus.EnumDescriptionExt.LAST);

            // now create and insert the consumption value into the measurement
            AbstractMeasurementData consumptionData;

            if (valueType == EnumDataType.QUANTITY) {
                // Unit and precision are copied from the source quantity, so the consumption is
                // expressed like the reading it was derived from.
                MeasurementQuantity quantity = (MeasurementQuantity)value;
                MeasurementQuantity target = new MeasurementQuantity();
                target.setSemantic(new SemanticValueMBus(uuidDescription, newUuidDescriptionExt));
                target.setUnit(quantity.getUnit());
                target.setVal(consumptionValue);
                target.setPrecision(quantity.getPrecision());
                consumptionData = target;
            }
            else {
                MeasurementNumber target = new MeasurementNumber();
                target.setSemantic(new SemanticValueMBus(uuidDescription, newUuidDescriptionExt));
                target.setValue(consumptionValue);
                consumptionData = target;
            }

            // Stored in the same measurement as the source value, not in a separate column list.
            meas2.addMeasurement(consumptionData);
        }
    }


    /**
     * Dispatches on the runtime type of the minuend a; b is converted or cast to match. int and
     * long subtraction wrap on overflow. Short and Byte are widened, so Short 5 minus Short 3
     * yields Integer 2. For BigInteger and BigDecimal, b must be the same class, or the cast
     * throws ClassCastException.
     */
    private static Number substract(Number a, Number b) {
        // subtract according to the runtime type of the minuend, falling back to double arithmetic
        if (a instanceof Integer) {
            return a.intValue() - b.intValue();
        }
        else if (a instanceof Long) {
            return a.longValue() - b.longValue();
        }
        else if (a instanceof Double) {
            return a.doubleValue() - b.doubleValue();
        }
        else if (a instanceof Float) {
            return a.floatValue() - b.floatValue();
        }
        else if (a instanceof Short) {
            return a.shortValue() - b.shortValue();
        }
        else if (a instanceof Byte) {
            return a.byteValue() - b.byteValue();
        }
        else if (a instanceof BigInteger) {
            return ((BigInteger)a).subtract((BigInteger)b);
        }
        else if (a instanceof BigDecimal) {
            return ((BigDecimal)a).subtract((BigDecimal)b);
        }
        else if (a instanceof DmNumber) {
            // The difference is computed in double and rewrapped with a's valid and minimum digit
            // counts and HALF_UP rounding. b must also be a DmNumber.
            DmNumber dm = (DmNumber)a;
            int minDigits = dm.getMinDigits();
            int validDigits = dm.getValidDigits();
            double difference = dm.doubleValue() - ((DmNumber)b).doubleValue();
            return new DmNumber(Double.valueOf(difference), validDigits, minDigits, false, RoundingMode.HALF_UP);
        }
        // Any other Number type is subtracted as double, which loses precision for values that do
        // not fit exactly.
        return a.doubleValue() - b.doubleValue();
    }
}
