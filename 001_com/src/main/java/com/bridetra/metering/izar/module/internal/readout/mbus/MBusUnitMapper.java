package com.bridetra.metering.izar.module.internal.readout.mbus;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.SemanticValueMBus;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * <code>MBusUnitMapper</code> converts the unit used in the corresponding M-Bus record into a supported unit. This
 * class is a singleton whose single instance can be retrieved by calling {@link #INSTANCE}.
 *
 */
public final class MBusUnitMapper {

    /**
     * The single instance is created eagerly when the class loads. Its converter table is fixed
     * after construction.
     */
    public static final MBusUnitMapper INSTANCE = new MBusUnitMapper();

    private final Map<String, UnitConverter> converters;

    private MBusUnitMapper() {
        // Keys must be trimmed and upper case, because convert() looks them up only after
        // trimToEmpty and toUpperCase(Locale.US). A key containing lower-case letters would never
        // match.
        converters = new HashMap<String, MBusUnitMapper.UnitConverter>();

        converters.put("IGAL", new UnitConverter() {
            @Override
            public final void convert(final MBusDataRecord record) {
                record.addUnit(AdvUnits.IMP_GALLON);
                // The record keeps its existing description extensions and only switches the
                // description to VOLUME.
                record.setDescriptionWithExts(SemanticValueMBus.EnumDescription.VOLUME, record.getDescriptionExts());
            }
        });

        converters.put("%RH", new UnitConverter() {
            @Override
            public final void convert(final MBusDataRecord record) {
                record.addUnit(AdvUnits._RH);
                record.setDataType(EnumDataType.QUANTITY);
            }
        });

        converters.put("PSIG", new UnitConverter() {
            @Override
            public final void convert(final MBusDataRecord record) {
                record.addUnit(AdvUnits.PSIG);
                record.setDataType(EnumDataType.QUANTITY);
            }
        });
    }

    /**
     * Converts the given unit into a supported unit.
     *
     * @param unit the unit to convert
     */
    public final void convert(final String unit, final MBusDataRecord mbusDataRecord) {
        // A null or blank unit becomes "", which matches no key. Locale.US keeps the upper-casing
        // independent of the default locale.
        final UnitConverter converter = converters.get(StringUtils.trimToEmpty(unit).toUpperCase(Locale.US));

        // An unknown unit leaves the record unchanged, and no error is raised.
        if (converter != null) {
            converter.convert(mbusDataRecord);
        }
    }
    /**
     *
     * A <code>UnitConverter</code> converts a specific M-Bus record into a supported unit.
     *
     */
    public interface UnitConverter {

        /**
         * Converts the given M-Bus record into a supported unit.
         *
         * @param mbusDataRecord the M-Bus data record to convert
         */
        void convert(final MBusDataRecord mbusDataRecord);
    }
}
