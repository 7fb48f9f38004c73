package com.bridetra.metering.izar.module.internal.iface.device.common.operationresult;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DateTimePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.config.advanced.api.v1r0.bean.device.operation.IDeviceOperationResult;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.measure.Unit;

import lombok.Data;

/**
 ** Simple operation result. Can be used to create a simple overview of data*-telegrams
 **
 *
 */
public final class OperationResultSimple implements IDeviceOperationResult {
    /**
     * A single comparator instance is shared by all results. It holds no state, so sharing it
     * across threads is harmless.
     */
    private static final DateComparator COMPARATOR = new DateComparator();
    /**
     * Insertion order records the first time any row used a column id. Adding the same id again
     * from another row leaves both the order and the size unchanged.
     */
    private final Set<Object> columns = new LinkedHashSet<Object>();
    private final List<SimpleLogRow> contents = new ArrayList<SimpleLogRow>(20);
    private boolean dateAvailable = false;
    private boolean timeAvailable = false;

    /**
     ** Adds an entry using object-date- and time-data.<br>
     ** Passing <b>null</b> means the data cell should not be used
     **
     ** @param date - date of the entry to add
     ** @param time - time of the entry to add
     **
     ** @return the generated SimpleLogRow to add more values to this row
     */
    public final SimpleLogRow addLogEntry(final DatePoint date, final TimePoint time) {
        final SimpleLogRow retValue = new SimpleLogRow(this, date, time);
        // These flags only ever go from false to true. Removing, sorting or reversing rows never
        // clears them, so they can stay true after the last dated row is gone.
        this.dateAvailable |= (date != null);
        this.timeAvailable |= (time != null);
        this.contents.add(retValue);
        return retValue;
    }

    public final SimpleLogRow addLogEntry(final DateTimePoint date) {
        if (date == null) {
            // A null DateTimePoint still adds a row, with neither date nor time, so the
            // availability flags are left as they were.
            return this.addLogEntry(null, null);
        } else {
            return this.addLogEntry(date.getDate(), date.getTime());
        }
    }

    /**
     * @return the columnIds
     */
    public final Set<Object> getColumnIds() {
        return Collections.unmodifiableSet(this.columns);
    }

    /** (inheritDoc) */
    @Override
    public final List<SimpleLogRow> getContents() {
        return Collections.unmodifiableList(this.contents);
    }

    /** (inheritDoc) */
    @Override
    public final EnumOperationResultType getType() {
        return EnumOperationResultType.SIMPLE;
    }

    public final boolean isDateAvailable() {
        return this.dateAvailable;
    }

    public final boolean isTimeAvailable() {
        return this.timeAvailable;
    }

    /** (inheritDoc) */
    @Override
    public final void sortByDateNewToOld() {
        // Rows are ordered by date, then by time, newest first. A null or invalid date or time
        // counts as missing rather than as a value.
        Collections.sort(this.contents, COMPARATOR);
    }

    /** (inheritDoc) */
    @Override
    public final void inverseOrder() {
        // This only reverses the current order. Calling it after sortByDateNewToOld gives
        // old-to-new order.
        Collections.reverse(this.contents);
    }

    /** (inheritDoc) */
    @Override
    public final void removeLastEntry() {
        // On an empty list this does nothing instead of throwing.
        if (!this.contents.isEmpty()) {
            this.contents.remove(this.contents.size() - 1);
        }
    }

    public static final class SimpleLogRow {
        private final OperationResultSimple parent;
        private final DatePoint date;
        private final TimePoint time;
        private final Map<Object, SimpleLogCell> entries = new LinkedHashMap<Object, SimpleLogCell>();

        public SimpleLogRow(final OperationResultSimple parent, final DatePoint date, final TimePoint time) {
            this.parent = parent;
            this.date = date;
            this.time = time;
        }

        /**
         ** Adds a normal value column.<br>
         ** The method {@link EnumParameterType#getJavaType} <b>MUST</b> return an object matching the object type of value
         **
         ** @param columnUid the uid of the column (see {@link SemanticUnit0:getUid}, {@link SemanticDescription:getUid} and similar
         ** @param type the column type
         ** @param value value to insert; <b>MUST</b> be a derived type of {@link EnumParameterType#getJavaType()}
         */
        public final void addEntry(final Object columnUid, final EnumParameterType type, final Object value) {
            // A second entry with the same column id on the same row replaces the earlier cell.
            // The column is registered only once on the parent.
            this.entries.put(columnUid, new SimpleLogCell(type, value, null));
            // The column id stays registered on the parent even if this row is removed later.
            // getColumnIds can therefore list ids that no remaining row holds.
            this.parent.columns.add(columnUid);
        }

        /**
         ** Adds a column including an additional unit.<br>
         ** The method {@link EnumParameterType#getJavaType} <b>MUST</b> return an object matching the object type of value
         **
         ** @param columnUid the uid of the column (see {@link SemanticUnit0:getUid}, {@link SemanticDescription:getUid} and similar
         ** @param type the column type
         ** @param value value to insert; <b>MUST</b> be an instance of {@link EnumParameterType#getJavaType()}
         ** @param unit value to insert
         */
        public final void addEntry(final Object columnUid, final EnumParameterType type, final Object value, final Unit<?> unit) {
            this.entries.put(columnUid, new SimpleLogCell(type, value, unit));
            this.parent.columns.add(columnUid);
        }

        public final Map<Object, SimpleLogCell> getEntries() {
            return Collections.unmodifiableMap(this.entries);
        }

        /**
         ** Adds a info code list column.
         **
         ** @param value an array containing the info code list converted into a string
         */
        public final void addInfoCodeManufacturerSpecific(final int[] value) {
            // Info codes always go under the ERRORFLAGS/MAX uid, so calling this twice on one row
            // keeps only the last array.
            final String key = new SemanticValueMBus(SemanticValueMBus.EnumDescription.ERRORFLAGS,
                    SemanticValueMBus.EnumFunctionField.MAX).getUid();

            this.entries.put(key, new SimpleLogCell(EnumParameterType.HEX_STRING, new HexString(value), null));
            this.parent.columns.add(key);
        }

        public final OperationResultSimple getParent() {
            return this.parent;
        }

        public final DatePoint getDate() { return this.date; }

        public final TimePoint getTime() { return this.time; }
    }

    /**
     * Lombok generates getters, equals, hashCode, toString and a constructor for the three final
     * fields.
     */
    @Data
    public static class SimpleLogCell {
        private final EnumParameterType type;
        private final Object value;
        private final Unit<?> unit;

        /** Checks if an unit is available
         *
         * @return a boolean value which indicates if an unit is available or not
         */
        public boolean hasUnit() {
            return (this.unit != null);
        }
    }

    static final class DateComparator implements Comparator<SimpleLogRow> {
        private DateComparator() {
        }

        private static DatePoint checkDateNull(final SimpleLogRow p) {
            // An invalid date is handled exactly like a missing one.
            if ((p == null) || (p.getDate() == null) || p.getDate().isInvalid()) {
                return null;
            }
            return p.getDate();
        }

        private static TimePoint checkTimeNull(final SimpleLogRow p) {
            if ((p == null) || (p.getTime() == null) || p.getTime().isInvalid()) {
                return null;
            }
            return p.getTime();
        }

        /** (inheritDoc) */
        @Override
        public final int compare(final SimpleLogRow lhs, final SimpleLogRow rhs) {
            // Identical references compare equal without reading their dates.
            if (lhs == rhs) {
                return 0;
            }
            // Time is compared only when the dates tie. Two rows with equal dates but different
            // times are ordered by time.
            int retValue = compareInternally(checkDateNull(lhs), checkDateNull(rhs));
            if (retValue == 0) {
                retValue = compareInternally(checkTimeNull(lhs), checkTimeNull(rhs));
            }

            // The sign is flipped so that Collections.sort, which sorts ascending, yields newest
            // first.
            return -1 * retValue;
        }

        private static final <T extends Comparable<T>> int compareInternally(final T lhs, final T rhs) {
            // Two missing values are equal, so their rows keep their relative order in the stable
            // sort.
            if (lhs == rhs) {
                return 0;
            }
            // A missing left value counts as smaller. After the flip in compare, that row is
            // placed after the other one.
            if (lhs == null) {
                return -1;
            }
            return lhs.compareTo(rhs);
        }
    }
}
