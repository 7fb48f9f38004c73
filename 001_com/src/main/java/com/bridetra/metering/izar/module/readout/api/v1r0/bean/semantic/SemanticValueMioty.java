/*
 * Describes what a value read over mioty means using only a main description, whose lowercase
 * dotted name serves as both the main id string and the uid. The constructors go through
 * setMainDesc, which replaces null with NOT_SUPPORTED, so both id methods always have a
 * description to format. Unlike SemanticValueMBus it has no extensions, function field or tariff,
 * so no normalization step runs before building the strings.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Semantisches Kenn-Ding zu einem Wert, der über mioty gelesen wurde.
 */
@ApiBeanMarker
public final class SemanticValueMioty
    implements ISemanticValue {

    /**
     * Main-Description-Schluessel
     */
    @ApiBeanMarker
    public static enum EnumDescription {
        /**
         * Each entry fixes the EnumDataType of its value, which getDataType returns.
         */
        TEMPERATURE(EnumDataType.QUANTITY),
        LIGHT(EnumDataType.NUMBER),
        PRESSURE(EnumDataType.QUANTITY),
        CO2(EnumDataType.QUANTITY),
        HARDWARE_VERSION(EnumDataType.STRING),
        FIRMWARE_VERSION(EnumDataType.STRING),
        REL_HUMIDITY(EnumDataType.QUANTITY),
        NOT_SUPPORTED(EnumDataType.NONE),

        ERROR_MASK(EnumDataType.NUMBER),
        REMAINING_BATTERY(EnumDataType.QUANTITY),
        ANALOG_INPUT_1(EnumDataType.QUANTITY),
        ANALOG_INPUT_2(EnumDataType.QUANTITY),
        ANALOG_INPUT_3(EnumDataType.QUANTITY),
        ANALOG_DIGITAL_1(EnumDataType.QUANTITY),
        ANALOG_DIGITAL_2(EnumDataType.QUANTITY),
        ANALOG_DIGITAL_3(EnumDataType.QUANTITY),

        ACCELERATION_X(EnumDataType.NUMBER),
        ACCELERATION_Y(EnumDataType.NUMBER),
        ACCELERATION_Z(EnumDataType.NUMBER),
        WGS84_LAT(EnumDataType.NUMBER),
        WGS84_LON(EnumDataType.NUMBER),
        STATUS_BYTE(EnumDataType.NUMBER),

        WATER_LEVEL(EnumDataType.QUANTITY),
        WATER_TEMPERATURE(EnumDataType.QUANTITY)

        ;
        /**
         * Set once per entry; an entry listed without an argument would get NONE through the
         * no-argument constructor.
         */
        private final EnumDataType dataType;
        private EnumDescription() {
            this(EnumDataType.NONE);
        }
        private EnumDescription(EnumDataType dataType) {
            this.dataType = dataType;
        }

        public final EnumDataType getDataType(){
            return dataType;
        }

        /**
         *  pattern: enum names converted to lowercase where '_' will be replaced by '.'
         *
         *  Example: WATER_LEVEL -> water.level
         *
         * @return Human-readable string related to the desc. entry
         */
        public final String toHumanString() {
            // Locale.US keeps the result independent of the default locale; ANALOG_INPUT_1 gives
            // analog.input.1 and CO2 gives co2.
            return StringUtils.replaceChars(name(), '_', '.').toLowerCase(Locale.US);
        }

    }

    /**
     * Never null after construction, because setMainDesc substitutes NOT_SUPPORTED for null.
     */
    private EnumDescription mainDesc;

    /**
     * Nomineller Bean-Konstruktor
     */
    public SemanticValueMioty() {
        // A null description ends up as NOT_SUPPORTED, giving not.supported as both id strings.
        this(null);
    }

    /**
     * @param mainDesc Description des Wertes
     */
    public SemanticValueMioty(final EnumDescription mainDesc) {
        super();
        setMainDesc(mainDesc);
    }

    /**
     * Getter
     * @return Description des Werts
     */
    public final EnumDescription getMainDesc() {
        return this.mainDesc;
    }

    /**
     * Getter
     * @return Description des Wertes als string
     */
    @Override
    public final String getMainIdStr() {
        // Returns the same text as getUid.
        return this.mainDesc.toHumanString();
    }

    /**
     * Getter
     * @return Id des Werts
     */
    @Override
    public final String getUid() {
        // The uid holds only the description text, so two values with the same description always
        // share a uid.
        final StringBuilder retVal = new StringBuilder(this.mainDesc.toHumanString());

        return retVal.toString();
    }

    /**
     * Setter
     * @param mainDesc Description des Wertes
     */
    public final void setMainDesc(final EnumDescription mainDesc) {
        // The null default keeps getMainIdStr and getUid free of null checks on mainDesc.
        this.mainDesc = mainDesc == null ? EnumDescription.NOT_SUPPORTED : mainDesc;
    }


}
