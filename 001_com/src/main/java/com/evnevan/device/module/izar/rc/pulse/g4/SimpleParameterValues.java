/*
 * Offers the meter unit as a single-selection parameter. The choices are a fixed list of
 * SelectableDimensionUnit values, built once by parsing one-byte records with
 * CompactProfileHelper.ProfileSpacing, plus the device's current unit read from the injected
 * SimpleRawValues. getMeterUnit merges the two lists, fills the caller's parameter and selects the
 * current unit. simpleRawValues must be set, by injection or by setSimpleRawValues, before
 * getMeterUnit runs.
 */
package com.evnevan.device.module.izar.rc.pulse.g4;

import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.bridetra.metering.izar.module.internal.readout.mbus.CompactProfileHelper;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusParseException;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class SimpleParameterValues {

    private static final Logger   LOG             = LoggerFactory.getLogger(SimpleParameterValues.class);

    private static final List<SelectableDimensionUnit> POSSIBLE_VALUES;

    static {
        List<SelectableDimensionUnit> values = new ArrayList<SelectableDimensionUnit>();
        try {
            // The records are parsed in ascending byte order, and that order is the order in which
            // the choices are offered.
            values.add(new SelectableDimensionUnit(CompactProfileHelper.ProfileSpacing.parseRecord(new byte[] { 0x10 })));
            values.add(new SelectableDimensionUnit(CompactProfileHelper.ProfileSpacing.parseRecord(new byte[] { 0x11 })));
            values.add(new SelectableDimensionUnit(CompactProfileHelper.ProfileSpacing.parseRecord(new byte[] { 0x12 })));
            values.add(new SelectableDimensionUnit(CompactProfileHelper.ProfileSpacing.parseRecord(new byte[] { 0x13 })));
            values.add(new SelectableDimensionUnit(CompactProfileHelper.ProfileSpacing.parseRecord(new byte[] { 0x14 })));
            values.add(new SelectableDimensionUnit(CompactProfileHelper.ProfileSpacing.parseRecord(new byte[] { 0x15 })));
            values.add(new SelectableDimensionUnit(CompactProfileHelper.ProfileSpacing.parseRecord(new byte[] { 0x16 })));
            values.add(new SelectableDimensionUnit(CompactProfileHelper.ProfileSpacing.parseRecord(new byte[] { 0x17 })));
        } catch (MBusParseException e) {
            LOG.error("Could not create list of units", e);
        }
        // The list is wrapped unmodifiable whether or not parsing failed, and getMeterUnit copies
        // it before changing anything.
        POSSIBLE_VALUES = Collections.unmodifiableList(values);
    }

    @Annotations.DeviceInject
    private SimpleRawValues simpleRawValues;

    @Annotations.DeviceInject
    private IDeviceModel deviceModel;

    @Annotations.ParameterGetter(EnumParameters.METER_UNIT)
    public final ISingleSelectionParameterValue<SelectableDimensionUnit> getMeterUnit(
            ISingleSelectionParameterValue<SelectableDimensionUnit> p) {

        List<SelectableDimensionUnit> unknownPossibleValues = new ArrayList<SelectableDimensionUnit>();
        // The copy leaves the shared static list untouched when the current unit is inserted.
        unknownPossibleValues.addAll(POSSIBLE_VALUES);
        SelectableDimensionUnit actualValue = simpleRawValues.getMeterUnit();
        // contains uses the unit's equals. If the current unit is not among, say, 8 fixed entries,
        // the list grows to 9 with that unit first; if it is present, the 8 stay in order. A null
        // unit is never in the list, so it would be inserted first.
        if (!unknownPossibleValues.contains(actualValue)) {
            unknownPossibleValues.add(0, actualValue);
        }
        // The entries are appended to whatever p already holds, and the same p comes back as the
        // result.
        p.getPossibleValues().addAll(unknownPossibleValues);
        p.setSelection(actualValue);
        return p;
    }

    /**
     * Sets the source that getMeterUnit reads. Without this or injection the field is null, and
     * getMeterUnit throws a NullPointerException.
     */
    protected final void setSimpleRawValues(SimpleRawValues simpleRawValues) {
        this.simpleRawValues = simpleRawValues;
    }

}
