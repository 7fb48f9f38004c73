/*
 * Builds a selection key that identifies an M-Bus value by its description and unit, and carries
 * an MBusDataRecord for the same value. One constructor scales a given unit by a power of ten and
 * creates a new record; the other takes an existing record as it is. Both derive unit segments
 * with parseUnit and form the key with buildKey. equals, hashCode and toString rely on that key
 * alone.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusDataRecord;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.measure.Unit;

import tec.uom.se.AbstractUnit;

import org.apache.commons.lang3.StringUtils;

public class SelectableDimensionUnit implements ISelectionKey {

    private final MBusDataRecord mbusDataBlock; 
    
    private final String context;
    private final String name;
    private final List<String> args;
    private final String key;
    
    /**
     * This holds Integer.MIN_VALUE when the instance is built from an existing record, because
     * that constructor takes no separate variable exponent.
     */
    private final int variableExponent;
    private final int unitExponent;
    
    /**
     * Joins the parts with double underscores and the args with single ones, and skips a blank
     * name or an empty arg list. For example, context C, name N and args [M3_H, 1E-2] give
     * C__N__M3_H_1E-2, while a blank name and no args give just C.
     */
    private static String buildKey(String context, String name, List<String> args) {
        StringBuilder sb = new StringBuilder();
        sb.append(context);
        if (StringUtils.isNotBlank(name)) {
            sb.append("__");
            sb.append(name);
        }
        if (!args.isEmpty()) {
            sb.append("__");
            sb.append(StringUtils.join(args, '_'));
        }
        return sb.toString();
    }

    private static List<String> parseUnit(Unit<?> unit) {
        List<String> ret = new ArrayList<String>(10);
        // The formatted text is turned into key characters: superscript 2 and 3 become digits,
        // slashes become underscores, and middle dots, parentheses and degree signs are dropped.
        // Everything is then upper-cased, so a formatted m³/h becomes M3_H.
        String unitstr = AdvUnits.FORMATTER.format(unit);
        unitstr = unitstr.replace('\u00B2', '2')
                         .replace('\u00B3', '3')
                         .replace('/', '_')
                         .replace("\u00B7", "")
                         .replace( "(", "")
                         .replace(")", "")
                         .replace("\u00B0", "")
                         .toUpperCase();
        ret.add(unitstr);
        return ret;
    }
    
    public SelectableDimensionUnit(SemanticValueMBus.EnumDescription description, Unit<?> useunit, int unitExponent, int variableExponent) {
        
        this.unitExponent = unitExponent;
        this.variableExponent = variableExponent;
        
        this.context = SelectableDimensionUnit.class.getSimpleName();
        // A null description yields an empty name, which buildKey then leaves out of the key.
        if (description == null) {
            this.name = "";
        } else {
            this.name = description.name();
        }
        
        // factor is 10 to the power of the absolute unitExponent, so 3 and -3 both give 1000. The
        // sign then decides between divide and multiply: -3 divides the unit by 1000, +2
        // multiplies it by 100.
        int factor=1;
        for(int p=0; p<Math.abs(unitExponent); p++){
              factor *= 10;
        }
        
        Unit<?> final_unit;
        if( unitExponent == 0 ) {
            final_unit = useunit;
        } else {
            if( unitExponent < 0 ) {
                final_unit = useunit.divide(factor);
            } else {
                final_unit = useunit.multiply(factor);
            }
        }
        
        // A missing or dimensionless unit contributes no args; the check compares by identity with
        // AbstractUnit.ONE.
        if (final_unit == null || final_unit == AbstractUnit.ONE)  {
            this.args = Collections.emptyList();
        } else {
            //Wm² = 1e+0 (ie.) => 1W/m²
            this.args = new ArrayList<String>(2);
            this.args.addAll(parseUnit(final_unit));
            // The exponent segment is added only when it is non-zero, e.g. -2 adds 1E-2 and zero
            // adds nothing.
            if (variableExponent != 0) {
                this.args.add("1E" + variableExponent);
            }
        }
        
        // The new record stores the scaled unit and variableExponent, so getUnit returns the
        // scaled unit.
        this.mbusDataBlock = new MBusDataRecord();
        this.mbusDataBlock.setDescription( description );
        this.mbusDataBlock.setUnit( final_unit );
        this.mbusDataBlock.setExponent( variableExponent );
        
        this.key = buildKey(this.context, this.name, this.args);
    }
    
    public SelectableDimensionUnit(MBusDataRecord dataBlock) {
        this.unitExponent = dataBlock.getExponent();
        this.variableExponent = Integer.MIN_VALUE;
        
        // The record must carry a description, because name() is called on it directly.
        String nameStr = dataBlock.getDescription().name();
        Unit<?> unit = dataBlock.getUnit();
        
        List<String> arglist = new ArrayList<String>(1);
        // Unlike the first constructor, this one always adds the exponent segment when a unit
        // exists, even 1E0. A null unit gives no args at all.
        if (unit != null) {
            arglist.addAll(parseUnit(unit));
            arglist.add("1E" + dataBlock.getExponent());
        }
        
        this.context = SelectableDimensionUnit.class.getSimpleName();
        this.name = nameStr;
        this.args = Collections.unmodifiableList(arglist);
        // The record is kept by reference, so later setter calls on it show through getUnit and
        // getMbusDataBlock, while the key stays as built here.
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
        // Only the key decides equality, so two instances with different records but the same
        // description, unit text and exponent segment are equal.
        if (key == null) {
            if (other.key != null) {
                return false;
            }
        } else if (!key.equals(other.key)) {
            return false;
        }
        return true;
    }

    /***************************************************************
     * Interface Methods
     ***************************************************************/
    @Override
    public List<String> getArgs() {
        // Returns a copy, so callers can change the list without affecting this key.
        return new ArrayList<String>(args);
    }

    @Override
    public String getContext() {
        return context;
    }

    @Override
    public String getKey() {
        return key;
    }

    public MBusDataRecord getMbusDataBlock() {
        return mbusDataBlock;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash is computed from the key alone, which matches equals.
        result = prime * result + ((key == null) ? 0 : key.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return getKey();
    }

    public Unit<?> getUnit(){
        return mbusDataBlock.getUnit();
    }

    public int getVariableExponent() {
        return variableExponent;
    }

    public int getUnitExponent() {
        return unitExponent;
    }

}
