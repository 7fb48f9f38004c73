/*
 * Describes what a value read over M-Bus means: a main description, an ordered list of description
 * extensions, a function field, a sub-unit and a tariff, from which two identifying strings are
 * built. getMainIdStr and getUid both call getDescNormalized first. That step drops extensions
 * flagged as excluded and may fold one extension into the main description, so a reading built in
 * two different ways can still yield one id. Every constructor goes through setMainDesc and
 * setFunctionField, which replace null with NOT_SUPPORTED and INSTANT, so the normalization switch
 * and the uid code never see null in those fields.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumDataType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Semantisches Kenn-Ding zu einem Wert, der über mbus gelesen wurde.
 */
@ApiBeanMarker
public class SemanticValueMBus
    implements ISemanticValue {

    /**
     * Main-Description-Schluessel
     */
    public static enum EnumDescription {
        /**
         * Each entry fixes its EnumDataType through the constructor argument, read back by
         * getDataType; the uid and main id use the entry's lowercased, dotted name, not its
         * position in the list.
         */
        ENERGY(EnumDataType.QUANTITY),
        VOLUME(EnumDataType.QUANTITY),
        MASS(EnumDataType.QUANTITY),
        ON_TIME(EnumDataType.QUANTITY),
        OPERATING_TIME(EnumDataType.QUANTITY),
        POWER(EnumDataType.QUANTITY),
        VOLUME_FLOW(EnumDataType.QUANTITY),
        VOLUME_FLOW_EXT(EnumDataType.QUANTITY),
        MASS_FLOW(EnumDataType.QUANTITY),
        FLOW_TEMPERATURE(EnumDataType.QUANTITY),
        FLOW_TEMPERATURE_MEAN(EnumDataType.QUANTITY),
        RETURN_TEMPERATURE(EnumDataType.QUANTITY),
        RETURN_TEMPERATURE_MEAN(EnumDataType.QUANTITY),
        TEMPERATURE_DIFFERENCE(EnumDataType.QUANTITY),
        EXTERNAL_TEMPERATURE(EnumDataType.QUANTITY),
        PRESSURE(EnumDataType.QUANTITY),
        DATE(EnumDataType.DATE),
        DATE_TIME(EnumDataType.DATE),
        H_C_A(EnumDataType.NUMBER), // Dimensionless
        VOLTAGE(EnumDataType.QUANTITY),
        CURRENT(EnumDataType.QUANTITY),
        AVERAGING_DURATION(EnumDataType.QUANTITY),
        ACTUALITY_DURATION(EnumDataType.QUANTITY),
        FABRICATION_NO(EnumDataType.STRING),
        MODEL_VERSION(EnumDataType.STRING),
        PARAMETER_SET_ID(EnumDataType.NONE),
        HARDWARE_VERSION(EnumDataType.STRING),
        FIRMWARE_VERSION(EnumDataType.STRING),
        ERRORFLAGS(EnumDataType.NUMBER),
        OSNUMBER(EnumDataType.STRING),
        RESERVED(EnumDataType.NONE),
        BATTERY_CHANGE(EnumDataType.DATE),
        OPERATING_TIME_BATTERY(EnumDataType.QUANTITY),
        REACTIVE_ENERGY(EnumDataType.QUANTITY),
        TEMPERATURE_LIMIT(EnumDataType.QUANTITY),
        MAX_POWER(EnumDataType.QUANTITY),
        REACTIVE_POWER(EnumDataType.QUANTITY),
        APPARENT_POWER(EnumDataType.QUANTITY),
        REL_HUMIDITY(EnumDataType.QUANTITY),
        FREQUENCY(EnumDataType.QUANTITY),
        PHASE(EnumDataType.QUANTITY),
        EXTENDED_IDENTIFICATION(EnumDataType.STRING),
        ADDRESS(EnumDataType.STRING),
        NOT_SUPPORTED(EnumDataType.NONE),
        MANUFACTURER_SPECIFIC(EnumDataType.STRING),
        FUTURE_VALUE(EnumDataType.NONE),
        USER_DEFINED(EnumDataType.NONE),
        APPARENT_ENERGY(EnumDataType.QUANTITY),
        CUSTOMER_LOCATION(EnumDataType.STRING),
        ACCESS_CODE_OPERATOR(EnumDataType.NUMBER),
        ACCESS_CODE_USER(EnumDataType.NUMBER),
        PASSWORD(EnumDataType.STRING),
        ACCESS_CODE_SYSTEM_DEVELOPER(EnumDataType.NUMBER),
        ACCESS_NUMBER(EnumDataType.NUMBER),
        OTHER_SOFTWARE_VERSION(EnumDataType.STRING),
        ACCESS_CODE_SYSTEM_OPERATOR(EnumDataType.STRING),
        ERROR_MASK(EnumDataType.NUMBER),
        SECURITY_KEY(EnumDataType.NONE),
        DIGITAL_INPUT(EnumDataType.NUMBER),
        BAUDRATE(EnumDataType.NUMBER),
        DIGITAL_OUTPUT(EnumDataType.NUMBER),
        RESPONSE_DELAY_TIME(EnumDataType.NONE),
        RETRY(EnumDataType.NUMBER),
        FIRST_STORAGE_NUMBER_CYCLIC(EnumDataType.NONE),
        REMOTE_CONTROL(EnumDataType.NONE),
        LAST_STORAGE_NUMBER_CYCLIC(EnumDataType.NONE),
        SIZE_STORAGE_BLOCK(EnumDataType.NUMBER),
        STORAGE_INTERVALL(EnumDataType.QUANTITY),
        TARIF_START(EnumDataType.DATE),
        DURATION_LAST_READOUT(EnumDataType.QUANTITY),
        TIME_POINT(EnumDataType.DATE),
        LEAKAGE_TIMEPOINT_START(EnumDataType.DATE),
        TARIF_DURATION(EnumDataType.QUANTITY),
        OPERATOR_SPECIFIC_DATA(EnumDataType.NONE),
        TARIF_PERIOD(EnumDataType.NONE),
        NUMBER_STOPS(EnumDataType.NONE),
        LAST_CUMULATION_DURATION(EnumDataType.QUANTITY),
        SPECIAL_SUPPLIER_INFORMATION(EnumDataType.NONE),
        PARAMETER_ACTIVATION_STATE(EnumDataType.NONE),
        CONTROL_SIGNAL(EnumDataType.NUMBER),
        WEEK_NUMBER(EnumDataType.NUMBER),
        DAY_OF_WEEK(EnumDataType.NUMBER),
        REMAINING_BATTERY_LIFE_TIME(EnumDataType.QUANTITY),
        TIME_POINT_DAY_CHANGE(EnumDataType.NONE),
        CUMULATION_COUNTER(EnumDataType.NUMBER),
        LEAKAGE_CUMULATION_COUNTER_TIME(EnumDataType.QUANTITY),
        RESET_COUNTER(EnumDataType.NONE),
        TRANSMIT_PERIOD(EnumDataType.QUANTITY),
        ANY_VIF(EnumDataType.NUMBER),
        LEAKAGE_EVENTCOUNTER(EnumDataType.NUMBER),
        LEAKAGE_LAST_COUNTER_TIME(EnumDataType.QUANTITY),
        LEAKAGE_VOLUME(EnumDataType.QUANTITY),
        LEAKAGE_CUMULATION_VOLUME(EnumDataType.QUANTITY),
        CREDIT_CURRENCY_LOCAL(EnumDataType.QUANTITY),
        DEBIT_CURRENCY_LOCAL(EnumDataType.QUANTITY),
        DEVICE_TYPE(EnumDataType.NONE),
        MANUFACTURER(EnumDataType.NONE),
        RF_LEVEL(EnumDataType.QUANTITY),
        DAY_LIGHT_SAVING(EnumDataType.NONE),
        LISTENING_WINDOW_MANAGMENT(EnumDataType.NONE),
        DATA_CONTAINER_WIRELESS_MBUS(EnumDataType.STRING),
        SIGNAL_TO_NOISE_RATIO(EnumDataType.QUANTITY),
        RSSI(EnumDataType.QUANTITY),
        REFERENCE_SIGNAL_RECEIVED_POWER(EnumDataType.QUANTITY),
        DIGITAL_REFERENCE_VALUE(EnumDataType.QUANTITY),
        APPLICATION_ERROR_REPORT(EnumDataType.NUMBER),
        AMBIENT_TEMPERATURE(EnumDataType.QUANTITY)
        ;

        /**
         * Set once per entry; an entry listed without an argument would get NONE through the
         * no-argument constructor below.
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
         *  Example: FLOW_TEMPERATURE -> flow.temperature
         *
         * @return Human-readable string related to the desc. entry
         */
        public final String toHumanString() {
            // Locale.US keeps lowercasing independent of the default locale, so the same entry
            // gives the same text on every machine; for example RETURN_TEMPERATURE_MEAN gives
            // return.temperature.mean.
            return StringUtils.replaceChars(name(), '_', '.').toLowerCase(Locale.US);
        }

    }

    /**
     * Description-Extension Schluessel
     */
    public static enum EnumDescriptionExt {
        /**
         * Entries listed without an argument use the no-argument constructor and count toward the
         * uid; entries listed with (false) are dropped by getDescNormalized and never appear in
         * getMainIdStr or getUid.
         */
        STANDARD_CONFORM_DATA_CONTENT, PER_TIME, PER_REVOLUTION, INCREMENT_PER_INPUT_PULSE, INCREMENT_PER_OUTPUT_PULSE, PER_KELVIN_LITER, MUL_TIME, MUL_SECOND_PER_VOLT, MUL_SECOND_PER_AMPERE,

        ANY_VIF_EXT,
        RESERVED,
        DMFB_EXTENSION_LEAKAGE,
        DMFB_EXTENSION_CUMULATED,
        DMFB_MECHANICAL_TAMPERING_EVENT,
        PER_VOLUME,
        PER_MASS,
        PER_TEMPERATURE,
        PER_ENERGY,
        PER_POWER,
        PER_ELECTRIC_POTENTIAL,
        PER_ELECTRIC_CURRENT,
        FUTURE_VALUE,
        COMPACT_PROFILE_WITH_REGISTERS, COMPACT_PROFILE_WITHOUT_REGISTERS, INVERSE_COMPACT_PROFILE_WITHOUT_REGISTERS,
        PER_PULSE_IN_0,PER_PULSE_IN_1,
        PER_PULSE_OUT_0,PER_PULSE_OUT_1,
        START_DATE_OF,
        METER_CONDITIONS,
        ACCUMULATION_POSITIV,
        ACCUMULATION_NEGATIV,
        OBIS_CODE,
        BASE_CONDITIONS,
        BEGIN,
        END,
        FIRST,
        LAST,
        UPPER,
        LOWER,
        OVERFLOW_VALUES,
        LEAKAGE_VALUES
        ,VALUE_DURING_LOWER_LIMIT_EXCEED(false)
        , VALUE_DURING_UPPER_LIMIT_EXCEED(false)
        , LIMIT_VALUE
        , LIMIT_EXCEEDS(false)
        , NUMBER_OF_EXCEEDS(false)
        , DATE_TIME
        , DURATION

        ,AT_PHASE_L1,AT_PHASE_L2,AT_PHASE_L3,AT_NEUTRAL,
        BTW_L1_AND_L2, BTW_L2_AND_L3, BTW_L3_AND_L1,
        AT_QUADRANT_Q1, AT_QUADRANT_Q2, AT_QUADRANT_Q3,AT_QUADRANT_Q4,

        ACCUMULATION_ABSOLUT_VALUE,
        DATA_ERROR_CODE,
        /**
         * The data-error groups and all DER_ entries carry (false), so adding any of them to a
         * value leaves its uid unchanged.
         */
        DATA_ERROR_GROUP_DIF_ERROR(false),
        DATA_ERROR_GROUP_VIF_ERROR(false),
        DATA_ERROR_GROUP_DATA_ERROR(false),
        DER_NONE(false),
        DER_TOO_MANY_DIFES(false),
        DER_STORAGE_NUMBER_NOT_IMPLEMENTED(false),
        DER_UNIT_NUMBER_NOT_IMPLEMENTED(false),
        DER_TARIFF_NUMBER_NOT_IMPLEMENTED(false),
        DER_FUNCTION_NOT_IMPLEMENTED(false),
        DER_DATA_CLASS_NOT_IMPLEMENTED(false),
        DER_DATA_SIZE_NOT_IMPLEMENTED(false),
        DER_TOO_MANY_VIFES(false),
        DER_ILLEGAL_VIF_GROUP(false),
        DER_ILLEGAL_VIF_EXPONENT(false),
        DER_VIF_DIF_MISSMATCH(false),
        DER_UNIMPLEMENTED_ACTION(false),
        DER_NO_DATA(false),
        DER_OVERFLOW(false),
        DER_UNDERFLOW(false),
        DER_ERROR(false),
        DER_PREMATURE_END_OF_RECORD(false),


        /**
         * Also excluded from the uid, while AVR below is included.
         */
        SPDE_METER_ADDRESS(false),

        AVR,

        DER_DATA_ERROR(false)


        ;
        // true if the extension is part of the normalized description and the uid
        private final boolean includeInUid;
        /**
         * Every entry listed without an argument ends up with includeInUid set to true.
         */
        EnumDescriptionExt(){
            this.includeInUid = true;
        }
        /**
         * Any entry listed with an argument ends up with includeInUid false; getDescNormalized
         * reads this flag to filter the extension list.
         */
        EnumDescriptionExt(final boolean includeInUid){
            this.includeInUid = false;
        }
    }

    /**
     * Function-field values as enum entries
     */
    public static enum EnumFunctionField {
        /**
         * Only MAX and MIN use the no-argument constructor, so only they are appended to the uid;
         * UNKNOWN, INSTANT and ERROR leave it unchanged.
         */
        UNKNOWN(false),
        INSTANT(false),
        MAX,
        MIN,
        ERROR(false);

        /**
         *true if normally considered for Uid
         */
        private final boolean showInUid;

        EnumFunctionField() {
            this.showInUid = true;
        }
        EnumFunctionField(final boolean showInUid) {
            this.showInUid = false;
        }
    }

    /**
     * Never null after construction, because setMainDesc substitutes NOT_SUPPORTED for null.
     */
    private EnumDescription mainDesc;

    /**
     * Keeps insertion order and allows duplicates; this order is the order in which extension
     * names are joined with '/' in getUid. Only the constructors add to it, and callers get a
     * read-only view.
     */
    private final List<EnumDescriptionExt> descExtension = new LinkedList<>();

    //base default value of function field - default is instant so far
    private EnumFunctionField functionField;

    //tariff="0" means no tariff

    private int subUnit;

    /**
     * Only values above 0 are written into the uid.
     */
    private int tariff;

    /**
     * Nomineller Bean-Konstruktor
     */
    public SemanticValueMBus() {
        // Passes a null description, which setMainDesc turns into NOT_SUPPORTED, so both id
        // strings start with not.supported.
        this(null);
    }

    /**
     * @param mainDesc Description des Wertes
     */
    public SemanticValueMBus(final EnumDescription mainDesc) {
        // Resolves to the varargs constructor with an empty extension array; the null function
        // field becomes INSTANT, and tariff 0 keeps the tariff out of the uid.
        this(mainDesc, null, 0, 0);
    }

    /**
     * @param mainDesc Description des Wertes
     * @param descExtensions Optionale Description-Extension
     */
    public SemanticValueMBus(final EnumDescription mainDesc, final EnumDescriptionExt ...descExtensions) {
        // Hands the array on as the varargs argument, so the extension order is kept as given.
        this(mainDesc, null, 0, 0, descExtensions);
    }

    /**
     * @param mainDesc Description des Wertes
     * @param functionField Funktion die fuer den Wert angewendet wird
     */
    public SemanticValueMBus(final EnumDescription mainDesc, final EnumFunctionField functionField) {
        this(mainDesc,functionField,0,0);
    }

    /**
     * @param mainDesc Description des Wertes
     * @param functionField Funktion die fuer den Wert angewendet wird
     * @param subUnit Subunit-Number
     * @param tariff Tariff-Number
     * @param descExtension Optionale Description-Extension
     */
    public SemanticValueMBus(final EnumDescription mainDesc, final EnumFunctionField functionField, final int subUnit, final int tariff, final EnumDescriptionExt ...descExtension) {
        // Going through the setters applies their null defaults to constructor arguments as well.
        this.setMainDesc(mainDesc);
        this.setFunctionField(functionField);
        this.subUnit = subUnit;
        this.tariff = tariff;
        // Guards against an explicitly passed null array; an empty array simply adds nothing.
        if (descExtension != null) {
            this.descExtension.addAll(Arrays.asList(descExtension));
        }
    }

    /**
     *
     * @param mainDesc Description des Wertes
     * @param functionField Funktion die fuer den Wert angewendet wird
     * @param subUnit Subunit-Number
     * @param tariff Tariff-Number
     * @param descExtension List of all items
     */
    public SemanticValueMBus(final EnumDescription mainDesc, final EnumFunctionField functionField, final int subUnit,
                             final int tariff, final List<EnumDescriptionExt> descExtension) {
        // Same steps as the varargs constructor, but copies the elements of a List in their list
        // order.
        super();
        this.setMainDesc(mainDesc);
        this.setFunctionField(functionField);
        this.subUnit = subUnit;
        this.tariff = tariff;
        if (descExtension != null) {
            this.descExtension.addAll(descExtension);
        }
    }

    /**
     * Constructor
     * @param mainDesc desc
     * @param descExtension extension list
     */
    public SemanticValueMBus(final EnumDescription mainDesc, final List<EnumDescriptionExt> descExtension) {
        // Picks the List constructor because the last argument is a List.
        this(mainDesc, null, 0, 0, descExtension);

    }

    /**
     * Getter
     * @return Liste mit den Description-Extensions des Werts
     */
    public final List<EnumDescriptionExt> getDescExtension() {
        // Collections.unmodifiableList returns a read-only view over the field rather than a copy,
        // so callers cannot add or remove extensions.
        return Collections.unmodifiableList(this.descExtension);
    }

    /**
     * Applies the normalization rules to the description and its extensions.
     * @return extensions included in the uid (left) and the normalized description (right)
     */
    private Pair<List<EnumDescriptionExt>, EnumDescription> getDescNormalized() {
        // Remove excluded items from descriptions/extensions

        final List<EnumDescriptionExt> descExtLocal = new ArrayList<>(this.descExtension.size());
        {
            // Copies only extensions whose includeInUid is set, keeping their order; the field
            // itself is not modified, so normalization runs afresh on every call.
            for (EnumDescriptionExt ext : this.descExtension) {
                if (ext.includeInUid) {
                    descExtLocal.add(ext);
                }
            }
        }

        EnumDescription descLocal = this.mainDesc;

        ////// Apply rules
        // normalize description according to given extension, for example
        // * Volume with extension per_time -> description: volume-flow

        switch (descLocal) {
            // ArrayList.remove(Object) drops only the first PER_TIME and reports whether it found
            // one. Example: VOLUME with [PER_TIME, ACCUMULATION_POSITIV] becomes VOLUME_FLOW with
            // [ACCUMULATION_POSITIV]; a second PER_TIME would remain in the list.
            case VOLUME:
                if (descExtLocal.remove(EnumDescriptionExt.PER_TIME)) {
                    descLocal = EnumDescription.VOLUME_FLOW;
                }
                break;
            // FLOW_TEMPERATURE with PER_VOLUME becomes FLOW_TEMPERATURE_MEAN and PER_VOLUME leaves
            // the list; without PER_VOLUME, both stay unchanged.
            case FLOW_TEMPERATURE:
                if (descExtLocal.remove(EnumDescriptionExt.PER_VOLUME)) {
                    descLocal = EnumDescription.FLOW_TEMPERATURE_MEAN;
                }
                break;
            case RETURN_TEMPERATURE:
                if (descExtLocal.remove(EnumDescriptionExt.PER_VOLUME)) {
                    descLocal = EnumDescription.RETURN_TEMPERATURE_MEAN;
                }
                break;
            // Every other description keeps its filtered extensions as they are.
            default:
                break;
        }

        // Left holds the filtered extensions, right the description, renamed or not.
        return Pair.of(descExtLocal, descLocal);
    }

    /**
     * Getter
     * @return functionField
     */
    public final EnumFunctionField getFunctionField() {
        return this.functionField;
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
        final Pair<List<EnumDescriptionExt>, EnumDescription> descData = this.getDescNormalized();
        // Uses the normalized description, so VOLUME stored with PER_TIME yields volume.flow
        // rather than volume; extensions, function field and tariff are not part of this string.
        return descData.getRight().toHumanString();
    }

    /**
     * Returns subunit of meter reading
     * @return subUnit
     */
    public final int getSubUnit() {
        // subUnit is stored and returned but enters neither getUid nor getMainIdStr, so values
        // that differ only in sub-unit share a uid.
        return this.subUnit;
    }

    /**
     * @return tariff
     */
    public final int getTariff() {
        return this.tariff;
    }

    /**
     * Getter
     * @return Id des Werts
     */
    @Override
    public final String getUid() {
        final Pair<List<EnumDescriptionExt>, EnumDescription> descData = this.getDescNormalized();
        final EnumDescription mainDesc = descData.getRight();
        final List<EnumDescriptionExt> descExtension = descData.getLeft();
        // The parts are joined with '.': normalized description, extension names joined by '/',
        // function field name, then tariff. Example: VOLUME, [PER_TIME], MAX, tariff 2 gives
        // volume.flow.MAX.tariff[2]; ENERGY, [ACCUMULATION_POSITIV, DER_ERROR], INSTANT, tariff 0
        // gives energy.ACCUMULATION_POSITIV, since DER_ERROR and INSTANT are excluded.
        final StringBuilder retVal = new StringBuilder(mainDesc.toHumanString());
        if (!descExtension.isEmpty()) {
            // StringUtils.join writes each enum's name, so extensions appear in upper case, unlike
            // the lowercased description before them.
            retVal.append('.').append(StringUtils.join(descExtension, '/'));
        }
        // functionField is never null here, because setFunctionField replaces null with INSTANT.
        if (this.functionField.showInUid) {
            retVal.append('.').append(this.functionField.name());
        }
        // Zero and negative tariffs add nothing, in line with tariff 0 meaning no tariff.
        if (this.tariff > 0) {
            retVal.append(".tariff[").append(this.tariff).append(']');
        }

        return retVal.toString();
    }

    /**
     * @param functionField the functionField to set
     */
    public final void setFunctionField(final EnumFunctionField functionField) {
        // Null becomes INSTANT, which is excluded from the uid, so leaving out the function field
        // and passing INSTANT give the same id.
        this.functionField = functionField == null ? EnumFunctionField.INSTANT : functionField;
    }

    /**
     * Setter
     * @param mainDesc Description des Wertes
     */
    public final void setMainDesc(final EnumDescription mainDesc) {
        // Null becomes NOT_SUPPORTED, so getDescNormalized can switch on the description without a
        // null check.
        this.mainDesc = mainDesc == null ? EnumDescription.NOT_SUPPORTED : mainDesc;
    }

    /**
     * sets subunit of meter reading
     * @param subUnit
     */
    public final void setSubUnit(final int subUnit) {
        this.subUnit = subUnit;
    }

    /**
     * @param tariff to set
     */
    public final void setTariff(final int tariff) {
        // Any int is accepted; only values above 0 appear in getUid.
        this.tariff = tariff;
    }


}
