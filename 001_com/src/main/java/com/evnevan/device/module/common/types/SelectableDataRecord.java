/*
 * Selection keys for data records, each with a name, optional string arguments and a standalone
 * flag. The static create methods build plain records, standalone by default, or start a
 * DerivedDataRecord builder from an existing record. The builder's create takes the parent's
 * getName and getArgs, appends the collected arguments and makes a new record.
 */
package com.evnevan.device.module.common.types;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public final class SelectableDataRecord extends AbstractSelectionKey {


    public static SelectableDataRecord create(final String dataRecord){
        return new SelectableDataRecord(true, dataRecord);
    }

    public static SelectableDataRecord create(final String dataRecord, final boolean standalone){
        return new SelectableDataRecord(standalone, dataRecord);
    }

    public static DerivedDataRecord create(final SelectableDataRecord record){
        return new DerivedDataRecord(record);
    }

    private final boolean standalone;

    private SelectableDataRecord(final boolean standalone, final String dataRecord, final String... args) {
        super(SelectableDataRecord.class.getSimpleName(), dataRecord, args);
        this.standalone = standalone;
    }

    /**
     * Collects arguments in insertion order; the builder only reads its parent record and never
     * changes it.
     */
    public static class DerivedDataRecord {

        private final SelectableDataRecord parent;
        private final List<String> arguments = new LinkedList<String>();

        protected DerivedDataRecord(final SelectableDataRecord parent) {
            this.parent = parent;
        }

        public DerivedDataRecord add(final String argument) {
            this.arguments.add(argument);
            return this;
        }

        public DerivedDataRecord add(final Integer argument) {
            return this.add(Integer.toString(argument));
        }

        /**
         * A null record is ignored; otherwise its name is added and then its own arguments,
         * flattening it into this argument list.
         */
        public DerivedDataRecord add(final SelectableDataRecord dataRecord) {
            if(dataRecord != null){
                this.arguments.add(dataRecord.getName());
                if(!dataRecord.getArgs().isEmpty()){
                    this.arguments.addAll(dataRecord.getArgs());
                }
            }
            return this;
        }

        public SelectableDataRecord create() {
            return this.create(true);
        }

        /**
         * Example: parent A with arguments [x], after add("y") and add(2), yields a record named A
         * with arguments [x, y, 2].
         */
        public SelectableDataRecord create(final boolean standalone) {
            final List<String> allArguments = new ArrayList<String>();
            allArguments.addAll(this.parent.getArgs());
            allArguments.addAll(this.arguments);
            return new SelectableDataRecord(standalone, this.parent.getName(), allArguments.toArray(new String[allArguments.size()]));
        }

        /**
         * Builds a fresh standalone record on each call just to report its key.
         */
        @Override
        public String toString() {
            return this.create().getKey();
        }
    }

    public final boolean isStandalone() {
        return this.standalone;
    }


}
