/*
 * Builds a selection key for a measured quantity together with its unit and decimal exponent. It
 * can start from a semantic description with a unit and a power of ten, or from an existing M-Bus
 * DataBlock. Both constructors derive a name and an argument list, keep a DataBlock, and compose
 * the key string through buildKey. equals and hashCode use only that key string, so two instances
 * whose keys match are equal even if their blocks differ.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;
import com.bridetra.metering.izar.module.internal.readout.mbus.DataBlock;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.measure.Unit;

import tec.units.ri.AbstractUnit;

import org.apache.commons.lang3.StringUtils;

public class SelectableDimensionUnit implements ISelectionKey {

    /**
     * @return key built from header, name and arguments
     */
    private static String buildKey(String header, String name, List<String> args) {
        // The key has the form header__name__arg1_arg2. A blank name and an empty argument list
        // are left out with their separators. For example, name ENERGY with args M3 and 1E-2 gives
        // SelectableDimensionUnit__ENERGY__M3_1E-2.
        StringBuilder buffer = new StringBuilder();
        buffer.append(header);
        if (StringUtils.isNotBlank(name)) {
            buffer.append("__");
            buffer.append(name);
        }
        if (!args.isEmpty()) {
            buffer.append("__");
            buffer.append(StringUtils.join(args, '_'));
        }
        return buffer.toString();
    }

    /**
     * @return list of arguments (strings) parsed from unit
     */
    private static List<String> parseUnit(Unit<?> unit) {
        List<String> args = new ArrayList<String>(10);
        // Normalizes the formatted unit into key-safe text. Superscript 2 and 3 become digits, the
        // slash becomes an underscore, and the middle dot, parentheses and degree sign are
        // dropped. The result is then uppercased, so a formatted m³/h becomes M3_H. The returned
        // list always holds exactly one element.
        String text = AdvUnits.FORMATTER.format(unit).replace('²', '2').replace('³', '3').replace('/', '_')
                .replace("·", "").replace("(", "").replace(")", "").replace("°", "");
        args.add(text.toUpperCase());
        return args;
    }

    private final DataBlock mbusDataBlock;

    private final String key;
    private final String name;
    private final String context;

    private final List<String> args;

    public SelectableDimensionUnit(SemanticValueMBus.EnumDescription semantic, Unit<?> unit, int pow10Unit,
            int exponent) {
        this.context = SelectableDimensionUnit.class.getSimpleName();
        this.name = semantic == null ? "" : semantic.name();

        // base is 10 raised to the absolute value of pow10Unit; for example, -3 gives 1000. The
        // sign then chooses between divide and multiply below.
        int base = 1;
        for (int i = 0; i < Math.abs(pow10Unit); ++i) {
            base *= 10;
        }

        // fold the decimal power into the unit itself
        if (pow10Unit == 0) {
            // With no decimal power, a missing or dimensionless unit is treated as no unit at all.
            // With a nonzero power, unit must not be null, because divide or multiply is called on
            // it.
            unit = (unit == null || unit == AbstractUnit.ONE) ? null : unit;
        }
        else if (pow10Unit < 0) {
            // A negative power scales the unit down. For example, a pow10Unit of -3 with base 1000
            // divides the unit by 1000.
            unit = unit.divide(base);
        }
        else {
            unit = unit.multiply(base);
        }

        // Without a unit, the key gets no arguments at all, so the exponent is not reflected in
        // the key. It is still stored in the DataBlock below.
        if (unit == null) {
            this.args = Collections.<String> emptyList();
        }
        else {
            this.args = new ArrayList<String>(2);
            this.args.addAll(parseUnit(unit));
            // A zero exponent adds no argument, while 3 adds 1E3. The other constructor always
            // appends the exponent, even when it is 0.
            if (exponent != 0) {
                this.args.add("1E" + exponent);
            }
        }

        // The block built here holds the folded unit and the exponent code; its description is not
        // set.
        this.mbusDataBlock = new DataBlock();
        this.mbusDataBlock.unit = unit;
        this.mbusDataBlock.exponentCode = exponent;

        this.key = buildKey(this.context, this.name, this.args);
    }

    public SelectableDimensionUnit(DataBlock dataBlock) {
        // dataBlock and its description must be non-null. Its name becomes the key name, and the
        // given block is stored by reference.
        String blockName = dataBlock.description.name();

        Unit<?> unit = dataBlock.unit;
        List<String> args = new ArrayList<String>(1);
        if (unit != null) {
            args.addAll(parseUnit(unit));
            args.add("1E" + dataBlock.exponentCode);
        }
        this.context = SelectableDimensionUnit.class.getSimpleName();
        this.name = blockName;
        this.args = Collections.unmodifiableList(args);

        this.mbusDataBlock = dataBlock;

        this.key = buildKey(this.context, this.name, this.args);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        SelectableDimensionUnit other = (SelectableDimensionUnit) obj;
        if (this.key == null) {
            if (other.key != null) {
                return false;
            }
        }
        else if (!this.key.equals(other.key)) {
            return false;
        }
        return true;
    }

    /**
     * @return the args
     */
    @Override
    public List<String> getArgs() {
        // Returns a fresh copy, so callers cannot change the argument list of the key.
        return new ArrayList<String>(args);
    }

    /**
     * @return the context
     */
    @Override
    public String getContext() {
        return this.context;
    }

    /**
     * @return a full key id
     */
    @Override
    public String getKey() {
        return this.key;
    }

    /**
     * @return the M-Bus data block
     */
    public DataBlock getMbusDataBlock() {
        return this.mbusDataBlock;
    }

    /**
     * @return the name
     */
    @Override
    public String getName() {
        return this.name;
    }

    /**
     * @return the unit
     */
    public Unit<?> getUnit() {
        // Reads the unit from the held block. For the DataBlock constructor that is the caller's
        // object, so later changes to it show up here.
        return this.mbusDataBlock.unit;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Hashes only the key, consistent with equals.
        result = prime * result + ((this.key == null) ? 0 : this.key.hashCode());
        return result;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return getKey();
    }
}
