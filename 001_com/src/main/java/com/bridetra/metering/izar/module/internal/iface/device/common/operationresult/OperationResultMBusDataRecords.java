package com.bridetra.metering.izar.module.internal.iface.device.common.operationresult;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.Pair;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IMeasurementEntry;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumTsPrecision;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.AbstractMeasurementData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementDate;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementNumber;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.data.MeasurementQuantity;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

import java.math.BigDecimal;
import java.math.BigInteger;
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
public final class OperationResultMBusDataRecords implements IDeviceOperationResult {


    /* some private helpers *************************************************************************************************************** */

    private static final Logger LOG = LoggerFactory.getLogger(OperationResultMBusDataRecords.class);


    /**
     * Orders entries newest first. Entries without a usable date end up at the end of the list.
     */
    static final class DateComparator implements Comparator<IMeasurementEntry> {


        private DateComparator() {}


        @Override
        public final int compare(IMeasurementEntry o1, IMeasurementEntry o2) {

            DateTimePoint dt1 = getDateNullChecks(o1);
            DateTimePoint dt2 = getDateNullChecks(o2);

            /* decide who is greater than the other, start with equality */
            int result = 0;

            /* null is less than not null, null == null is equal */
            if (dt1 == null) {
                // think about the sub-case o2==dt2==null !!
                result = dt2 == null ? 0 : -1;
            }

            /* dt1 is not null, now perform the DateTime comparison */
            else {
                result = dt1.compareTo(dt2);
            }

            /* most recently dated first in the list */
            return -1 * result;
        }


        /**
         * @param e the {@link IMeasurementEntry} instance to extract the date from.
         * @return <code>null</code> if any object in the hierarchy is <code>null</code> or invalid, else the value of
         *         {@link IMeasurementEntry#getDate()}.
         */
        private static DateTimePoint getDateNullChecks(IMeasurementEntry e) {

            // Missing and invalid dates both map to null, so such entries sort together at the
            // end, whichever link in the chain is missing.
            if (e == null || e.getDate() == null || e.getDate().getValue() == null || e.getDate().getValue().getDate() == null) {
                LOG.debug("Entry has null element");
                return null;
            }

            /* check for invalid DateTimePoint elements */
            if (e.getDate().getValue().isAllInvalid() || e.getDate().getValue().getDate().isInvalid()) {
                LOG.debug("Entry has invalid element");
                return null;
            }

            return e.getDate().getValue();
        }
    }


    /**
     * Stateless, so one shared instance serves every sort.
     */
    private static final DateComparator COMPARATOR = new DateComparator();

    /* non-final non-static fields ******************************************************************************************************** */

    private final List<IMeasurementEntry> contents = new ArrayList<>(100);

    /**
     * addConsumption sorts only while this is false. Both reordering methods and setSorted(true)
     * set it, and adding entries does not clear it.
     */
    private boolean sorted;


    public final MeasurementEntry addLogEntry(DateTimePoint date) {
        return addLogEntry(date, EnumTsPrecision.DATE_TIME);
    }


    /**
     * The DatePoint is wrapped into a DateTimePoint and given DATE precision, which also selects
     * the DATE semantic below.
     */
    public final MeasurementEntry addLogEntry(DatePoint date) {
        return addLogEntry(new DateTimePoint(date), EnumTsPrecision.DATE);
    }


    public final MeasurementEntry addLogEntry(DateTimePoint date, EnumTsPrecision precision) {

        SemanticValueMBus semantic;

        // Only DATE selects the DATE semantic; every other precision gets DATE_TIME. A null
        // precision throws NullPointerException on the switch.
        switch (precision) {

            case DATE:
                semantic = new SemanticValueMBus(SemanticValueMBus.EnumDescription.DATE);
                break;

            default:
                semantic = new SemanticValueMBus(SemanticValueMBus.EnumDescription.DATE_TIME);
                break;
        }

        MeasurementDate logDate = new MeasurementDate(date);
        logDate.setValuePrecision(precision);
        logDate.setSemantic(semantic);

        // Appended at the end; the date order is not restored here.
        MeasurementEntry logEntry = new MeasurementEntry(logDate);
        contents.add(logEntry);

        return logEntry;
    }


    @Override
    public final EnumOperationResultType getType() {
        return EnumOperationResultType.MBUS_DATA_RECORDS;
    }


    @Override
    public final List<IMeasurementEntry> getContents() {
        // Read-only view over the live list, so later additions and sorts show through it.
        return Collections.unmodifiableList(contents);
    }


    /**
     * Removes the last entry from the internal content list.
     */

    @Override
    public final void removeLastEntry() {
        if (!contents.isEmpty()) {
            // An empty list is left as is.
            contents.remove(contents.size() - 1);
        }
    }


    @Override
    public final void sortByDateNewToOld() {
        // Collections.sort is stable, so entries with equal or missing dates keep their insertion
        // order.
        Collections.sort(contents, COMPARATOR);
        sorted = true;
    }


    @Override
    public final void inverseOrder() {
        // Also marks the list as sorted, so a following addConsumption keeps this reversed order
        // instead of sorting again.
        Collections.reverse(contents);
        sorted = true;
    }


    /**
     * Inserts into every row a consumption value directly after the column matching the given
     * semantic. The column is located in the first row only, so all rows must share that layout
     * and be MeasurementEntry instances. Empty contents, or no matching QUANTITY or NUMBER column,
     * leave the list unchanged.
     */
    public final void addConsumption(SemanticValueMBus.EnumDescription semanticDescription,
        SemanticValueMBus.EnumDescriptionExt... semanticDescriptionExt) {

        if (contents.isEmpty()) {
            LOG.error("Could not add consumption for empty content");
            return;
        }

        // search for the column identified by semanticDescription and semanticDescriptionExt
        Pair<EnumDataType, Integer> descriptor = searchUuid(semanticDescription, semanticDescriptionExt);
        EnumDataType valueType = descriptor.getElt1();
        Integer column = descriptor.getElt2();
        // column can be set while valueType is null when the semantic matches a value of another
        // type, so both must be present to continue.
        if (valueType == null || column == null) {
            return;
        }

        // contents list is not sorted yet: do it now
        if (!sorted) {
            // Differences are taken between neighbouring rows, so the rows must be in date order
            // first. After this sort the bottom row is the oldest.
            sortByDateNewToOld();
        }

        // now append a column process the list from bottom to top and add the value
        addConsumptionValue(valueType, column, semanticDescription, semanticDescriptionExt);
    }


    private Pair<EnumDataType, Integer> searchUuid(SemanticValueMBus.EnumDescription uuidDescription,
        SemanticValueMBus.EnumDescriptionExt... uuidDescriptionExt) {

        String uuid = new SemanticValueMBus(uuidDescription, uuidDescriptionExt).getUid();
        EnumDataType valueType = null;
        Integer column = null;

        // The caller guarantees a non-empty list; get(0) throws otherwise.
        IMeasurementEntry firstEntry = contents.get(0);
        List<AbstractMeasurementData<ISemanticValue>> values = firstEntry.getValues();

        // Search for the value matching the semantic ID
        for (AbstractMeasurementData value : values) {

            ISemanticValue semanticValue = value.getSemantic();
            // StringUtils.equals accepts a null uid, and the first matching value wins.
            if (StringUtils.equals(semanticValue.getUid(), uuid)) {

                EnumDataType type = value.getType();
                if (type == EnumDataType.QUANTITY || type == EnumDataType.NUMBER) {
                    valueType = type;
                }
                // indexOf goes by equals, so it returns the first value equal to this one.
                column = Integer.valueOf(values.indexOf(value));
                break;
            }
        }
        if (valueType == null) {
            LOG.warn("Could not find column for semantic ID {} to create consumption for.", uuid);
        }

        return new Pair<EnumDataType, Integer>(valueType, column);
    }


    private void addConsumptionValue(EnumDataType valueType, int column, SemanticValueMBus.EnumDescription uuidDescription,
        SemanticValueMBus.EnumDescriptionExt... uuidDescriptionExt) {

        // add the consumption column - process list from bottom to top.
        // Remember: can throw NPE or AIOOBE
        Number previousValue = null;
        // The bottom row gets 0, and each row above gets its reading minus the reading of the row
        // below. Example: readings 100 (bottom), 130, 175 give 0, 30, 45.
        for (int i = contents.size() - 1; i >= 0; i--) {

            MeasurementEntry entry = (MeasurementEntry) contents.get(i);
            List<AbstractMeasurementData<ISemanticValue>> values = entry.getValuesModifiable();
            // Every row must hold a value of the found type at this index, otherwise
            // ClassCastException.
            AbstractMeasurementData value = values.get(column);

            Number currentValue;
            if (valueType == EnumDataType.QUANTITY) {
                currentValue = ((MeasurementQuantity)value).getValue().getValue();
            }
            else {
                currentValue = ((MeasurementNumber)value).getValue();
            }

            // calculate consumption value: Special case bottom line is consumption 0
            Number consumptionValue;
            if (previousValue == null) {
                // The bottom row has no older neighbour, so its consumption is Integer 0 whatever
                // the reading type.
                consumptionValue = Integer.valueOf(0);
            }
            else {
                consumptionValue = substract(currentValue, previousValue);
            }
            // The raw reading, not the consumption, is carried to the next row up.
            previousValue = currentValue;

            // helper to extend the description. The last step (bottom-top-processing) is always the consumption value of the current
            // period. So add always at the end the LAST description.
            List<SemanticValueMBus.EnumDescriptionExt> newUuidDescriptionExt = new ArrayList<SemanticValueMBus.EnumDescriptionExt>(
                uuidDescriptionExt.length + 1);
            // not so smart API: simply copy the content
            newUuidDescriptionExt.addAll(Arrays.asList(uuidDescriptionExt));
            // LAST follows the caller's extensions, giving the new value its own semantic next to
            // the source value.
            newUuidDescriptionExt.add(SemanticValueMBus.EnumDescriptionExt.LAST);

            // now create and insert the consumption column into the AbstractMeasurementData list
            AbstractMeasurementData consumptionData;

            if (valueType == EnumDataType.QUANTITY) {
                MeasurementQuantity quantity = (MeasurementQuantity)value;
                MeasurementQuantity target = new MeasurementQuantity();
                target.setSemantic(new SemanticValueMBus(uuidDescription, newUuidDescriptionExt));
                // Unit and precision come from the source value, so the difference reads in the
                // same unit.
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

            // Inserted right after the source column, shifting later columns by one. A further
            // addConsumption searches the first row again and so sees the shifted layout.
            values.add(column + 1, consumptionData);
        }
    }


    /**
     * The minuend's runtime type picks the arithmetic, and the subtrahend is converted to that
     * type. For example, Integer 5 minus Double 2.7 gives 5 - 2 = 3. Short and Byte results come
     * back as Integer, and int or long differences wrap on overflow.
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
            // The subtrahend must be of the same big type, otherwise ClassCastException.
            return ((BigInteger)a).subtract((BigInteger)b);
        }
        else if (a instanceof BigDecimal) {
            return ((BigDecimal)a).subtract((BigDecimal)b);
        }
        // Any other Number subtype is subtracted as double.
        return a.doubleValue() - b.doubleValue();
    }


    public final boolean isSorted() {
        return sorted;
    }


    /**
     * Setting true makes addConsumption use the current order as it stands.
     */
    public final void setSorted(boolean sorted) {
        this.sorted = sorted;
    }
}
