package com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic;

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
 * Repräsentiert verschiedene MBus semantische Werte.
 *
 */
public class SemanticValueMBus implements ISemanticValue {
    private EnumDescription mainDesc;
    private final List<EnumDescriptionExt> descExtension = new LinkedList<>();
    private EnumFunctionField functionField;

    private int subUnit;
    private int tariff;

    /**
     * Default-Konstruktor
     */
    public SemanticValueMBus() {
        // With four arguments, only the varargs constructor matches. The value starts with an
        // empty extension list, NOT_SUPPORTED and INSTANT.
        this(null, (EnumFunctionField) null, 0, 0);
    }

    /**
     * Konstruktor
     * 
     * @param mainDesc
     *            MBus Hauptbeschreibung
     */
    public SemanticValueMBus(EnumDescription mainDesc) {
        this(mainDesc, null, 0, 0);
    }

    /**
     * Konstruktor
     * 
     * @param mainDesc
     *            Haupbeschreibung
     * @param descExt
     *            Beschreibungserweiterungen
     */
    public SemanticValueMBus(EnumDescription mainDesc, EnumDescriptionExt... descExt) {
        // Passing an array picks the varargs constructor, not the List one.
        this(mainDesc, null, 0, 0, descExt);
    }

    /**
     * Konstruktor
     * 
     * @param mainDescId
     *            Haupbeschreibung
     * @param descExt
     *            Beschreibungserweiterungen-Liste
     */
    public SemanticValueMBus(EnumDescription mainDescId, List<EnumDescriptionExt> descExt) {
        // The cast picks the List constructor and keeps this call from being ambiguous.
        this(mainDescId, (EnumFunctionField) null, 0, 0, descExt);
    }

    /**
     * Konstruktor
     * 
     * @param mainDescId
     *            Haupbeschreibung
     * @param functionField
     *            MBus Funktionsbeschreibungsfeld
     */
    public SemanticValueMBus(EnumDescription mainDescId, EnumFunctionField functionField) {
        this(mainDescId, functionField, 0, 0);
    }

    /**
     * Konstruktor
     * 
     * @param mainDescId
     *            Haupbeschreibung
     * @param functionField
     *            MBus Funktionsbeschreibungsfeld
     * @param subUnit
     *            Subunit Nummer
     * @param tarif
     *            Tarif Nummer
     * @param descExt
     *            Beschreibungserweiterungen-Liste
     */
    public SemanticValueMBus(EnumDescription mainDescId, EnumFunctionField functionField, int subUnit, int tarif,
            List<EnumDescriptionExt> descExt) {
        setMainDesc(mainDescId);
        setFunctionField(functionField);
        this.subUnit = subUnit;
        this.tariff = tarif;
        // A null list is treated as no extensions. The elements are copied, so later changes to
        // the caller's list do not reach this value.
        if (descExt != null) {
            this.descExtension.addAll(descExt);
        }
    }

    /**
     * Konstruktor
     * 
     * @param mainDesc
     *            Haupbeschreibung
     * @param functionField
     *            MBus Funktionsbeschreibungsfeld
     * @param subUnit
     *            Subunit Nummer
     * @param tarif
     *            Tarif Nummer
     * @param descExt
     *            Beschreibungserweiterungen
     */
    public SemanticValueMBus(EnumDescription mainDesc, EnumFunctionField functionField, int subUnit, int tarif,
            EnumDescriptionExt... descExt) {
        setMainDesc(mainDesc);
        setFunctionField(functionField);
        this.subUnit = subUnit;
        this.tariff = tarif;
        // A caller can pass an explicit null array. That is treated like passing no extensions.
        if (descExt != null) {
            this.descExtension.addAll(Arrays.asList(descExt));
        }
    }

    /**
     * Builds the id from four parts. The normalized main description comes first. Then come the
     * extensions that count for the id, joined by '/'. Then the function field, but only MAX or
     * MIN. Then the tariff, but only when it is above zero. subUnit never enters the id.
     */
    @Override
    public final String getUid() {
        // Two values that differ only in a fold-in extension give the same id. VOLUME with
        // PER_TIME and VOLUME_FLOW with no extension both start with "volume.flow".
        Pair<List<EnumDescriptionExt>, EnumDescription> norm = this.getDescNormalized();

        EnumDescription normalizedMainDesc = norm.getRight();
        List<EnumDescriptionExt> desc = norm.getLeft();

        StringBuilder sb = new StringBuilder(normalizedMainDesc.toHumanString());
        if (!desc.isEmpty()) {
            // StringUtils.join uses each constant's plain enum name, so extensions keep their
            // capitals and underscores. Only the main description is turned into lower case with
            // dots. Example: VOLUME with PER_TIME and ACCUMULATION_POSITIV, function MAX and
            // tariff 2 gives "volume.flow.ACCUMULATION_POSITIV.MAX.tariff[2]".
            sb.append('.').append(StringUtils.join(desc, '/'));
        }
        // functionField is never null, because setFunctionField turns null into INSTANT.
        if (this.functionField.appendToUid) {
            sb.append('.').append(this.functionField.name());
        }
        // A tariff of zero or below is left out of the id, so tariff 0 and tariff -1 give the same
        // id.
        if (this.tariff > 0) {
            sb.append(".tariff[").append(this.tariff).append(']');
        }
        return sb.toString();

    }

    /**
     * Normalisert die Description für die eindeutige Id
     * 
     * @return Normalisierte liste von Description mit der MainDesc
     */
    private Pair<List<EnumDescriptionExt>, EnumDescription> getDescNormalized() {
        final List<EnumDescriptionExt> ret = new ArrayList<>(this.descExtension.size());
        for (EnumDescriptionExt desc : this.descExtension) {
            if (desc.appendToUid) {
                ret.add(desc);
            }
        }

        EnumDescription normalizedMainDesc = this.mainDesc;
        // The switch relies on mainDesc never being null. setMainDesc replaces null with
        // NOT_SUPPORTED, and a switch on null would throw.
        switch (normalizedMainDesc) {
        case VOLUME:
            // List.remove takes out only the first PER_TIME. If the same extension is given twice,
            // the second copy stays in the id after the fold.
            if (ret.remove(EnumDescriptionExt.PER_TIME)) {
                normalizedMainDesc = EnumDescription.VOLUME_FLOW;
            }
            break;
        case FLOW_TEMPERATURE:
            // A volume-weighted flow temperature becomes FLOW_TEMPERATURE_MEAN, and PER_VOLUME
            // leaves the id. RETURN_TEMPERATURE below is handled the same way.
            if (ret.remove(EnumDescriptionExt.PER_VOLUME)) {
                normalizedMainDesc = EnumDescription.FLOW_TEMPERATURE_MEAN;
            }
            break;
        case RETURN_TEMPERATURE:
            if (ret.remove(EnumDescriptionExt.PER_VOLUME)) {
                normalizedMainDesc = EnumDescription.RETURN_TEMPERATURE_MEAN;
            }
            break;
        default:
            // do nothing
            break;
        }

        // *** Ausgang ***
        return Pair.of(ret, normalizedMainDesc);
    }

    /**
     * Uses the normalized description, so VOLUME with PER_TIME reports "volume.flow" here, not
     * "volume".
     */
    @Override
    public final String getMainIdStr() {
        return this.getDescNormalized().getRight().toHumanString();
    }

    /**
     * Holt dir die SubUnit Nummer ab, welche zur Id dazu gehört
     * 
     * @return Die SubUnit Nummer
     */
    public final int getSubUnit() {
        return subUnit;
    }

    /**
     * Setter fuer Sub Unit Nummer
     * 
     * @param sunUnit
     *            Die gewuenschte Sub Unit Nummer
     */
    public final void setSubUnit(int sunUnit) {
        // subUnit is stored for callers only and does not change getUid.
        this.subUnit = sunUnit;
    }

    /**
     * Holt dir das FunctionsFeld ab welches zur Id dazu gehört (nie null, Standard ist INSTANT)
     * 
     * @return Der FunctionField wert
     */
    public final EnumFunctionField getFunctionField() {
        return functionField;
    }

    /**
     * Setzt das FunctionField fuer die Id
     * 
     * @param functionField
     *            Die gewuenschte FunctionField
     */
    public final void setFunctionField(EnumFunctionField functionField) {
        this.functionField = functionField == null ? EnumFunctionField.INSTANT : functionField;
    }

    /**
     * Holt dir die Main Description ab welche zur Id dazu gehört
     * 
     * @return Die Main Description
     */
    public final EnumDescription getMainDesc() {
        return mainDesc;
    }

    /**
     * Setzt die Main Description Nummer
     * 
     * @param mainDescId
     *            Die gewuenschte Description Nummer
     */
    public final void setMainDesc(EnumDescription mainDescId) {
        // NOT_SUPPORTED stands in for null, so getUid and getMainIdStr never meet a null main
        // description.
        this.mainDesc = mainDescId == null ? EnumDescription.NOT_SUPPORTED : mainDescId;
    }

    /**
     * Getter fuer den Tariff wert fuer die Id
     * 
     * @return Der Tarif Wert
     */
    public final int getTariff() {
        return tariff;
    }

    /**
     * Setzt den Ganzen Tarif Wert auf einmal
     * 
     * @param tariff
     */
    public final void setTariff(int tariff) {
        this.tariff = tariff;
    }

    /**
     * Getter fuer die Beschreibungserweiterungen
     * 
     * @return Die Beschreibungserweiterungen in einer unveraenderbarer Liste
     */
    public final List<EnumDescriptionExt> getDescExtension() {
        // The list is only filled in the constructors, so this read-only view stays fixed for the
        // life of the object.
        return Collections.unmodifiableList(descExtension);
    }

    // *** classes und interfaces ***

    /**
     * Uebersetzungs Tabelle fuer die allgemeinen DifBereich werten. <br>
     * Die Namen in der Enum werden mit Punkte anstatt den Unterstriche dargestellt.
     * 
     */
    public enum EnumDescription {
        // 1. DIFNR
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
        H_C_A(EnumDataType.NUMBER), // jetzt kommt der VIF Bereich
        VOLTAGE(EnumDataType.QUANTITY), // 2. VIFNR
        CURRENT(EnumDataType.QUANTITY),
        AVERAGING_DURATION(EnumDataType.QUANTITY),
        ACTUALITY_DURATION(EnumDataType.QUANTITY),
        FABRICATION_NO(EnumDataType.STRING),
        MODEL_VERSION(EnumDataType.STRING),
        PARAMETER_SET_ID, HARDWARE_VERSION(EnumDataType.STRING), // 3. Extended VIFNR
        FIRMWARE_VERSION(EnumDataType.STRING),
        ERRORFLAGS(EnumDataType.NUMBER),
        OSNUMBER(EnumDataType.STRING),
        RESERVED, BATTERY_CHANGE(EnumDataType.DATE),
        OPERATING_TIME_BATTERY(EnumDataType.QUANTITY),
        REACTIVE_ENERGY(EnumDataType.QUANTITY),
        TEMPERATURE_LIMIT(EnumDataType.QUANTITY),
        MAX_POWER(EnumDataType.QUANTITY),
        REACTIVE_POWER(EnumDataType.QUANTITY),
        APPARENT_POWER(EnumDataType.QUANTITY),
        REL_HUMIDITY(EnumDataType.QUANTITY),
        FREQUENCY(EnumDataType.QUANTITY),
        PHASE(EnumDataType.QUANTITY), // 4. geräteabhängige Daten
        EXTENDED_IDENTIFICATION(EnumDataType.STRING),
        ADDRESS(EnumDataType.STRING),
        NOT_SUPPORTED, MANUFACTURER_SPECIFIC, FUTURE_VALUE, USER_DEFINED, APPARENT_ENERGY(EnumDataType.QUANTITY),
        CUSTOMER_LOCATION,
        ACCSESS_CODE_OPERATOR(EnumDataType.NUMBER),
        ACCSESS_CODE_USER(EnumDataType.NUMBER),
        PASSWORD(EnumDataType.STRING),
        ACCSESS_CODE_SYSTEM_DEVELOPER(EnumDataType.NUMBER),
        ACCESS_NUMBER(EnumDataType.NUMBER),
        OTHER_SOFTWARE_VERSION(EnumDataType.STRING),
        ACCSESS_CODE_SYSTEM_OPERATOR(EnumDataType.STRING),
        ERROR_MASK(EnumDataType.NUMBER), // 5. Sicherheit
        SECURITY_KEY, // 6. Fehlerverzeichnis
        DIGITAL_INPUT(EnumDataType.NUMBER),
        BAUDRATE(EnumDataType.NUMBER),
        DIGITAL_OUTPUT(EnumDataType.NUMBER),
        RESPONSE_DELAY_TIME, RETRY(EnumDataType.NUMBER), // 7. Buskommando
        FIRST_STORAGE_NUMBER_CYCLIC,
        REMOTE_CONTROL,
        LAST_STORAGE_NUMBER_CYCLIC, SIZE_STORAGE_BLOCK(EnumDataType.NUMBER),
        STORAGE_INTERVALL(EnumDataType.QUANTITY),
        TARIF_START(EnumDataType.DATE),
        DURATION_LAST_READOUT(EnumDataType.QUANTITY), // 8. Auslesedaten
        TIME_POINT(EnumDataType.DATE),
        LEAKAGE_TIMEPOINT_START(EnumDataType.DATE),
        TARIF_DURATION(EnumDataType.QUANTITY),
        OPERATOR_SPECIFIC_DATA,
        TARIF_PERIOD,
        NUMBER_STOPS,
        LAST_CUMULATION_DURATION(EnumDataType.QUANTITY),
        SPECIAL_SUPPLIER_INFORMATION,
        PARAMETER_ACTIVATION_STATE, CONTROL_SIGNAL, // 9. Smoke Detector
        WEEK_NUMBER(EnumDataType.NUMBER),
        DAY_OF_WEEK(EnumDataType.NUMBER),
        REMAINING_BATTERY_LIFE_TIME(EnumDataType.QUANTITY),
        TIME_POINT_DAY_CHANGE,
        CUMULATION_COUNTER(EnumDataType.NUMBER),
        LEAKAGE_CUMULATION_COUNTER_TIME(EnumDataType.QUANTITY),
        RESET_COUNTER(EnumDataType.NONE),
        TRANSMIT_PERIOD(EnumDataType.QUANTITY), // 10. Telegram Header
        ANY_VIF(EnumDataType.NUMBER),
        LEAKAGE_EVENTCOUNTER(EnumDataType.NUMBER),
        LEAKAGE_LAST_COUNTER_TIME(EnumDataType.QUANTITY),
        LEAKAGE_VOLUME(EnumDataType.QUANTITY),
        LEAKAGE_CUMULATION_VOLUME(EnumDataType.QUANTITY),
        CREDIT_CURRENCY_LOCAL(EnumDataType.QUANTITY),
        DEBIT_CURRENCY_LOCAL(EnumDataType.QUANTITY),
        DEVICE_TYPE, // 11. Quotas & Header
        MANUFYCTURER,
        RF_LEVEL(EnumDataType.QUANTITY), // 12. RawData
        DAY_LIGHT_SAVING, // 13 Rsum & sonstiges
        LISTENING_WINDOW_MANAGMENT,
        ;

        private final EnumDataType dataType;

        /**
         * Constants declared without a data type, such as PARAMETER_SET_ID or NOT_SUPPORTED, get
         * NONE.
         */
        private EnumDescription() {
            this.dataType = EnumDataType.NONE;
        }

        private EnumDescription(EnumDataType dataType) {
            this.dataType = dataType;
        }

        /**
         * Getter fuer den Datentyp einer Description
         * 
         * @return der DatenTyp der Description
         */
        public final EnumDataType getDataType() {
            return dataType;
        }

        /**
         * Wandelt die Struktur der Enumerate . Name "RETURN_TEMPERATURE" in <br>
         * "return.temperature"
         * 
         * @return Der Name in Kleinbuchstaben mit Punkten statt Unterstrichen
         */
        public final String toHumanString() {
            // Locale.US keeps the lowercase form the same on every default locale.
            // RETURN_TEMPERATURE gives "return.temperature" and H_C_A gives "h.c.a". The constant
            // names therefore form part of every id, and renaming one changes the ids built from
            // it.
            return StringUtils.replaceChars(this.name(), '_', '.').toLowerCase(Locale.US);
        }
    }

    /**
     * Uebersetzungs Tabelle fuer die Beschreibungserweiterung werten.
     * 
     */
    public enum EnumDescriptionExt {
        STANDARD_CONFORM_DATA_CONTENT, PER_TIME, PER_REVOLUTION, INCREMENT_PER_INPUT_PULSE, INCREMENT_PER_OUTPUT_PULSE, PER_KELVIN_LITER, MUL_TIME, MUL_SECOND_PER_VOLT, MUL_SECOND_PER_AMPERE, ANY_VIF_EXT, // Mbus-vif
        RESERVED, DMFB_EXTENSION_LEAKAGE, DMFB_EXTENSION_CUMULATED, DMFB_MECHANICAL_TAMPERING_EVENT, PER_VOLUME, PER_MASS, PER_TEMPERATURE, PER_ENERGY, PER_POWER, PER_ELECTRIC_POTENTIAL, PER_ELECTRIC_CURRENT, // MBus-VIF Extension
        FUTURE_VALUE, COMPACT_PROFILE_WITH_REGISTERS, COMPACT_PROFILE_WITHOUT_REGISTERS, INVERSE_COMPACT_PROFILE_WITHOUT_REGISTERS, PER_PULSE_IN_0, PER_PULSE_IN_1, PER_PULSE_OUT_0, PER_PULSE_OUT_1, // DIF erweiterung
        START_DATE_OF, METER_CONDITIONS, ACCUMULATION_POSITIV, ACCUMULATION_NEGATIV, OBIS_CODE, BASE_CONDITIONS, BEGIN, END, FIRST, LAST, UPPER, LOWER, // VIF Erweiterung weitere infos
        OVERFLOW_VALUES, LEAKAGE_VALUES, VALUE_DURING_LOWER_LIMIT_EXCEED(false), VALUE_DURING_UPPER_LIMIT_EXCEED(false), LIMIT_VALUE, LIMIT_EXCEEDS(false), NUMBER_OF_EXCEEDS(false), // VIF Erweiterung weitere SubInfos
        DATE_TIME, DURATION, // VIF Erweiterung Date Format
        AT_PHASE_L1, AT_PHASE_L2, AT_PHASE_L3, AT_NEUTRAL, BTW_L1_AND_L2, BTW_L2_AND_L3, BTW_L3_AND_L1, ACCUMULATION_ABSOLUT_VALUE, DATA_ERROR_CODE(false), // Error Bereich Error (DatenError)
        DATA_ERROR_GROUP_DIF_ERROR(false), DATA_ERROR_GROUP_VIF_ERROR(false), DATA_ERROR_GROUP_DATA_ERROR(false), // Error Bereich DifComb Error
        DER_NONE(false), // Error Bereich Error (Kein Fehler)
        DER_TOO_MANY_DIFES(false), // Error Bereich Error (Daten zu gross)
        DER_STORAGE_NUMBER_NOT_IMPLEMENTED(false), // Error Bereich Error ( DifError Storage Number Not Implemented)
        DER_UNIT_NUMBER_NOT_IMPLEMENTED(false), // Error Bereich Error ( DifError Unit Number Not Implemented)
        DER_TARIFF_NUMBER_NOT_IMPLEMENTED(false), // Error Bereich Error ( DifError Tariff Number Not Implemented)
        DER_FUNCTION_NOT_IMPLEMENTED(false), // Error Bereich Error ( DifError Function Not Implemented)
        DER_DATA_CLASS_NOT_IMPLEMENTED(false), // Error Bereich Error ( DifError Data Class Not Implemented)
        DER_DATA_SIZE_NOT_IMPLEMENTED(false), // Error Bereich Error ( DifError Data Size Not Implemented)
        DER_TOO_MANY_VIFES(false), // Error Bereich Error (VIF zu gross)
        DER_ILLEGAL_VIF_GROUP(false), // Error Bereich Error ( VIF Illegal Group)
        DER_ILLEGAL_VIF_EXPONENT(false), // Error Bereich Error ( VIF Illegal Exponent)
        DER_VIF_DIF_MISSMATCH(false), // Error Bereich Error ( VIF  Dif MissMatch)
        DER_UNIMPLEMENTED_ACTION(false), // Error Bereich Error ( Unimplemented Action)
        DER_NO_DATA(false), // Error Bereich Error ( No Data)
        DER_OVERFLOW(false), // Error Bereich Error ( Overflow)
        DER_UNDERFLOW(false), // Error Bereich Error ( Underflow)
        DER_ERROR(false), // Error Bereich Error ( Undocumented MBus Error)
        DER_PREMATURE_END_OF_RECORD(false), // Error Bereich Error ( Premature End Of Record)
        AVR, // Dif erweiterung ( Verfahren der Wert ermittlung )
        DER_DATA_ERROR(false), // value Error
        ;
        /**
         * True means the extension is written into the id. Error and limit markers are built with
         * false, so they travel with the value but do not change its id.
         */
        private final boolean appendToUid;

        private EnumDescriptionExt() {
            this.appendToUid = true;
        }

        private EnumDescriptionExt(boolean addon) {
            this.appendToUid = addon;
        }
    }

    /**
     * Enumeration für die verschiedenen Funktionsfelder
     * 
     */
    public enum EnumFunctionField {
        UNKNOWN(false), // blind
        INSTANT(false), // beteutet aktuell
        MAX, // Maximum Wert
        MIN, // Minimum Wert
        ERROR(false), // Error Register Objekt
        ;

        /**
         * Only MAX and MIN are built with true, so UNKNOWN, INSTANT and ERROR all leave the id
         * unchanged.
         */
        private final boolean appendToUid;

        private EnumFunctionField() {
            this.appendToUid = true;
        }

        private EnumFunctionField(boolean addon) {
            this.appendToUid = addon;
        }
    }

}
