/*
 * Maps the VIF held in RAM to selectable measurement units and back. The constructor builds, once
 * per instance, the list of units from every record type the compact profile helper returns. It
 * also builds a volume-only subset used for the MANUF_SAPPEL manufacturer code, key sets for
 * validity checks and a record-to-unit map. getRawValue parses the RAM VIF and looks it up in that
 * map. getValue sets activity, the offered list and validity from the manufacturer and the major
 * tag type. setRawValue turns a unit back into a VIF code stored in RAM.
 */
package com.evnevan.device.module.izar.rc.pulse.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;
import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.ISingleSelectionParameterValue;
import com.bridetra.metering.izar.module.internal.readout.mbus.CompactProfileHelper;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusParseException;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusDataRecord;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.system.data.catalog.DeviceCatalog;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;
import com.evnevan.device.module.izar.rc.pulse.Annotations;
import com.evnevan.device.module.izar.rc.pulse.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.IRamData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.apache.commons.lang3.StringUtils;

/**
 * Meter medium unit.
 *
 */
public final class ContextMeterUnit {
    private static final Logger LOG = LoggerFactory.getLogger(ContextMeterUnit.class);
    private static final String MANUF_SAPPEL = "SAP";

    @Annotations.DeviceInject
    private IDeviceModel deviceModel;

    @Annotations.DeviceInject
    private IRamData ramData;

    /**
     * Catalog singleton used to normalise hex strings and find their major tag type.
     */
    private final DeviceCatalog sysProviderService;
    private final List<SelectableDimensionUnit> possibleValues;
    private final List<SelectableDimensionUnit> possibleValuesSap;
    /**
     * Key sets mirror the lists so validity checks can test membership by key.
     */
    private final Set<String> possibleValueKeys;
    private final Set<String> possibleValueKeysSap;
    /**
     * Lookup from each parsed record to the unit built for it; reserved and unsupported records
     * are absent, so their VIFs resolve to null.
     */
    private final Map<MBusDataRecord, SelectableDimensionUnit> dataBlockMapping;

    /**
     * Meter medium unit ctor.
     */
    public ContextMeterUnit() {
        super();

        sysProviderService = DeviceCatalog.INSTANCE;
        dataBlockMapping = new HashMap<>();

        // Starts empty so that a parse failure below leaves the instance with no units instead of
        // failing construction.
        List<MBusDataRecord> dataRecords = new ArrayList<>(1);

        try {
            dataRecords = CompactProfileHelper.ProfileSpacing.allTypeRecords();
        } catch (MBusParseException e) {
            LOG.error(e.getMessage(), e);
        }

        final int size = dataRecords.size();

        possibleValues = new ArrayList<>(size);
        possibleValueKeys = new HashSet<>(size);
        possibleValuesSap = new ArrayList<>(10);
        possibleValueKeysSap = new HashSet<>(10);

        for (final MBusDataRecord dataRecord : dataRecords) {
            // Reserved and not-supported records are skipped entirely, so they appear in no list,
            // set or map.
            if (dataRecord.getDescription() == SemanticValueMBus.EnumDescription.RESERVED
                || dataRecord.getDescription() == SemanticValueMBus.EnumDescription.NOT_SUPPORTED) {
                continue;
            }
            final SelectableDimensionUnit possibleDimensionUnit = new SelectableDimensionUnit(dataRecord);
            // Volume units go into both the general and the volume-only collections; all others go
            // only into the general ones.
            if (possibleDimensionUnit.getMbusDataBlock().getDescription() == SemanticValueMBus.EnumDescription.VOLUME) {
                possibleValuesSap.add(possibleDimensionUnit);
                possibleValueKeysSap.add(possibleDimensionUnit.getKey());
            }
            possibleValues.add(possibleDimensionUnit);
            possibleValueKeys.add(possibleDimensionUnit.getKey());
            dataBlockMapping.put(dataRecord, possibleDimensionUnit);
        }
    }

    /**
     * Meter medium unit parameter getter.
     *
     * @param in
     *        unit with value
     * @return value with possible values and current selection
     */
    @Annotations.ParameterGetter(EnumParameters.METER_UNIT)
    public final ISingleSelectionParameterValue<SelectableDimensionUnit> getValue(final ISingleSelectionParameterValue<SelectableDimensionUnit> in) {
        String majorTagType = null;
        boolean sapAdaption = false;

        // For the MANUF_SAPPEL code the major tag type comes from a fixed VIF of 0x07 instead of
        // the medium in RAM, and only volume units are offered.
        if (deviceModel.getDeviceRuntimeData().getDeviceManufacturerLetterCode().equals(MANUF_SAPPEL)) {
            sapAdaption = true;
            final HexString legalAndInitialVIF = new HexString(new int[] { 0x07 });
            final String vifNormalzByte = sysProviderService.getNormString(legalAndInitialVIF.toString());
            majorTagType = sysProviderService.getMajorTagType(vifNormalzByte);
        } else {
            final HexString meterMediumHex = this.ramData.getMeterMedium();
            final String meterMediumString = sysProviderService.getNormString(meterMediumHex.toString());
            majorTagType = sysProviderService.getMajorTagType(meterMediumString);
        }
        // A blank tag type makes the parameter inactive but still valid, and leaves its possible
        // values and selection untouched.
        if (StringUtils.isBlank(majorTagType)) {
            in.setActive(false);
            in.setValid(true);
        } else {
            in.setActive(true);
            // The selection is valid only when the RAM VIF resolves to a unit whose key is in the
            // offered set. A null unit, e.g. from a reserved VIF, marks it invalid but is still
            // set as the selection.
            final SelectableDimensionUnit selectedDimensionUnit = getRawValue();
            if (sapAdaption) {
                in.setValid((null != selectedDimensionUnit) && possibleValueKeysSap.contains(selectedDimensionUnit.getKey()));
                in.getPossibleValues().clear();
                in.getPossibleValues().addAll(possibleValuesSap);
            } else {
                in.setValid((null != selectedDimensionUnit) && possibleValueKeys.contains(selectedDimensionUnit.getKey()));
                in.getPossibleValues().clear();
                in.getPossibleValues().addAll(possibleValues);
            }
            in.setSelection(selectedDimensionUnit);
        }
        return in;
    }

    /**
     * returns meter unit for VIF.
     *
     * @param vif
     *        value information field
     * @return meter unit for VIF
     */
    public final SelectableDimensionUnit getMeterUnitForVif(final byte[] vif) {
        try {
            final MBusDataRecord dataRecord = CompactProfileHelper.ProfileSpacing.parseRecord(vif);
            // The lookup hits only when the parsed record equals a key stored by the constructor;
            // otherwise it returns null instead of throwing.
            return dataBlockMapping.get(dataRecord);
        } catch (MBusParseException e) {
            // Parse failures become ParameterUnknownValueException with the original as its cause.
            throw new ParameterUnknownValueException(e, new Object[0]);
        }
    }

    /**
     * Meter medium unit parameter getter.
     *
     * @return meter unit key
     */
    @Annotations.RawGetter(EnumParameters.METER_UNIT)
    public final SelectableDimensionUnit getRawValue() {
        final byte[] vif = ramData.getVIF().getByteArray();
        return getMeterUnitForVif(vif);
    }

    /**
     * Meter medium unit parameter setter.
     *
     * @param dimensionUnit
     *        selectable dimension unit
     * @throws ParameterValidationException
     *         in case the unit is not known
     */
    @Annotations.RawSetter(EnumParameters.METER_UNIT)
    public final void setRawValue(final SelectableDimensionUnit dimensionUnit) throws ParameterValidationException {
        try {
            // findCode produces the VIF code for the unit's data block; on failure nothing is
            // written, the error is logged and reported as VALUE_UNKNOWN with the unit.
            final HexString vif = CompactProfileHelper.ProfileSpacing.findCode(dimensionUnit.getMbusDataBlock());
            ramData.setVIF(vif);
        } catch (MBusParseException e) {
            LOG.error(e.getMessage(), e);
            throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_UNKNOWN, dimensionUnit);
        }
    }
}
