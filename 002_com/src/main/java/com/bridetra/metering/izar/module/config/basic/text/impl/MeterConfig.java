package com.bridetra.metering.izar.module.config.basic.text.impl;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;
import com.bridetra.metering.izar.module.common.api.v1r0.communication.LoginFailedException;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.IzarDeviceConfigService;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.ConfigurationSettings;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.EnumCfgTimings;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.EnumDeviceDataKey;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.devicedata.IDeviceIdentification;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.DeviceException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.ParameterException;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamIn;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.ConfigParamOut;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterMultiplicity;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.EnumParameterType;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameter;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter.IParameterList;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.service.IDeviceConfigSPI;
import com.bridetra.metering.izar.module.unit.api.AdvUnits;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.measure.Unit;

import tec.units.ri.AbstractUnit;
import tec.units.ri.unit.Units;

/**
 * Class to handle compact text inputs and outputs to communicate with the
 * izar config API
 *
 */
public final class MeterConfig {

    /**
     * Special parameter used to parse the initialization settings
     */
    private enum EnumSettings {
        /** Used to set the timings */
        TIMINGS,
        /** Used to activate the synchronization on write */
        SYNC_TIME,
        /** Used to activate the automatic alarm reset on write */
        RESET_ALARMS,
        /** Activate the mass config */
        MASS_CONFIG,
        /** Set device password */
        PASSWORD,
        /** Set if a serial or bluetooth OptoHead used */
        SERIAL_OPTOH_EAD,
        /** Activate automatically all releases */
        AUTO_RELEASE
    }

    private static final Logger LOG = Logger.getLogger(MeterConfig.class.getName());

    /**
     * Holds the trimmed, upper-cased address that passed the constructor check. It is passed to
     * every ConfigurationSettings built in initialize.
     */
    private final String btohAddress;

    /** Service used to access the configuration API */
    private final IDeviceConfigSPI configService;

    /**
     * Creates a MeterConfig instance
     *
     * @param btohAddress serial device or the bluetooth address of the OptoHead
     *                    to use
     * @return a MeterConfig instance
     * @throws IOException I/O exception during the creation
     */
    public static MeterConfig create(final String btohAddress) throws IOException {
        return new MeterConfig(btohAddress);
    }

    /**
     * generate a generic UID (Unique Identifier) for a device
     *
     * @param result IDeviceIdentification to analyse
     * @return the UID
     */
    public static String generateDeviceUid(IDeviceIdentification result) {
        // The UID is a tab-separated "ID" line with no trailing newline. For manufacturer "ABC",
        // generation "01", medium "02" and serial "12345678" it reads "ID\tABC-01-02-12345678".
        // "SAP" devices use the fixed prefix plus their SPDE address instead.
        String manuLetterCode = result.get(EnumDeviceDataKey.MANUFACTURER_LETTERCODE);
        String sID;
        if ("SAP".equals(manuLetterCode)) {
            String spdeAddress = result.get(EnumDeviceDataKey.SPDE_ADDRESS);
            sID = "SAP-80-07-" + spdeAddress;
        } else {
            String version = result.get(EnumDeviceDataKey.GENERATION_HEX);
            String medium = result.get(EnumDeviceDataKey.MEDIUM_HEX);
            String serialNumber = result.get(EnumDeviceDataKey.SERIAL_NUMBER);
            sID = manuLetterCode + "-" + version + "-" + medium + "-" + serialNumber;
        }

        StringBuilder output = new StringBuilder();
        output.append("ID");
        output.append('\t');
        output.append(sID);
        return output.toString();
    }

    /**
     * Generate a generic parameter UID
     *
     * @param param IParameter reference
     * @return a generated unique identifier
     */
    private static String genParamUid(IParameter param) {
        // Builds the key used in parameterTypes, which setConfiguration and getSelectableValues
        // expect back. The English locale keeps upper-casing independent of the default locale.
        // Group " radio " and name "mode" give "RADIO.MODE"; a null group gives ".MODE".
        StringBuilder output = new StringBuilder();
        output.append(trimToEmpty(param.getGroupName()).toUpperCase(Locale.ENGLISH));
        output.append('.');
        output.append(trimToEmpty(param.getName()).toUpperCase(Locale.ENGLISH));
        return output.toString();
    }

    /**
     * Joins the elements of the provided {@code Iterable} into a single
     * String containing the provided elements.
     *
     * <p>No delimiter is added before or after the list. Null objects
     * or empty strings within the iteration are represented by empty
     * strings.</p>
     *
     * @param iterable  the {@code Iterable} providing the values to join together, may be null
     * @param separator the separator character to use
     * @return the joined String, an empty String if null iterable input
     */
    public static String join(final Iterable<?> iterable, final char separator) {
        if (iterable == null) {
            return "";
        }
        return join(iterable.iterator(), separator);
    }

    /**
     * Joins the elements of the provided {@code Iterator} into a single String containing the provided elements.
     *
     * <p>No delimiter is added before or after the list. Null objects or empty
     * strings within the iteration are represented by empty strings.</p>
     *
     * @param iterator  the {@code Iterator} of values to join together, may be null
     * @param separator the separator character to use
     * @return the joined String, an empty String if null iterator input
     */
    public static String join(final Iterator<?> iterator, final char separator) {
        // A single element is returned without a builder, and a null one becomes "".
        if (iterator == null || !iterator.hasNext()) {
            return "";
        }
        Object first = iterator.next();
        if (!iterator.hasNext()) {
            return first == null ? "" : first.toString();
        }

        final StringBuilder buf = new StringBuilder(256);
        if (first != null) {
            buf.append(first);
        }

        while (iterator.hasNext()) {
            // The separator goes before every element after the first, so null elements keep their
            // slot: a, null, b joins to "a,,b".
            buf.append(separator);
            final Object obj = iterator.next();
            if (obj != null) {
                buf.append(obj);
            }
        }

        return buf.toString();
    }

    /**
     * Lines are split on newline and fields on tab, after trimming the whole input so a trailing
     * newline adds no empty line. Null or empty input yields one line with one empty field.
     * String.split drops trailing empty fields, so "KEY\t" has one field and both callers skip it.
     */
    private static List<String[]> split(String input) {
        List<String[]> result = new LinkedList<>();
        for (String str : trimToEmpty(input).split("\n")) {
            result.add(str.split("\t"));
        }
        return result;
    }

    /**
     * Removes control characters (char &lt;= 32) from both ends of this String,
     * handling {@code null} by returning an empty String.
     *
     * @param str the String to be trimmed, may be null
     * @return the trimmed string, or an empty String if null input
     */
    private static String trimToEmpty(final String str) {
        return str == null ? "" : str.trim();
    }

    /**
     * Maps parameter UIDs to the last parameter state seen. generateStringCfg and setConfiguration
     * fill it; initialize and readConfiguration empty it. setConfiguration and getSelectableValues
     * accept only UIDs present here, so a read must come first.
     */
    private final Map<String, ConfigParamOut<?>> parameterTypes = new HashMap<>();

    /**
     * Private class constructor
     *
     * @param btohAddress bluetooth address of the OptoHead
     * @throws IOException if no config service implementation is found
     */
    private MeterConfig(String btohAddress) throws IOException {
        // Accepts either six pairs of letters or digits, with or without colons between them, or a
        // serial port "COM1" to "COM999". Both are compared after trimming and upper-casing. Null
        // or blank input throws IllegalArgumentException rather than IOException.
        String btAddr = trimToEmpty(btohAddress).toUpperCase(Locale.ENGLISH);
        if (!btAddr.matches("[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}(:)?[0-9A-Z]{2}")
                && !btAddr.matches("COM[0-9]{1,3}")) {
            throw new IllegalArgumentException("The bluetooth address is not valid!");
        }
        this.btohAddress = trimToEmpty(btohAddress).toUpperCase(Locale.ENGLISH);
        configService = IzarDeviceConfigService.INSTANCE.getDefaultDeviceConfigService();

        // Without a registered service no instance is created. The failure surfaces as an
        // IOException wrapping UnsupportedOperationException.
        if (configService == null) {
            throw new IOException(new UnsupportedOperationException("No implementation found !"));
        }
    }

    /**
     * Method to disconnect the current device
     *
     * @throws DeviceException communication error during the disconnection
     */
    public void disconnect() throws DeviceException {
        configService.disconnect();
    }

    /**
     * Emits one line per active parameter: UID, type name, one or two value fields, an optional
     * unit, then the error-code field, which stays empty when the parameter is valid. Every
     * emitted parameter is also stored in parameterTypes.
     */
    private String generateStringCfg(Collection<ConfigParamOut<?>> cfg) {
        StringBuilder result = new StringBuilder();
        // Iterate over parameter list
        for (ConfigParamOut<?> elt : cfg) {
            if (elt.isActive()) {
                String paramUid = genParamUid(elt.getParameter());
                parameterTypes.put(paramUid, elt);
                // Write the ID of the parameter and the type of the parameter
                EnumParameterType parameterType = elt.getType();
                result.append(paramUid).append('\t').append(parameterType.name()).append('\t');
                // Then write the parameter information, depend of the
                // multiplicity
                switch (elt.getMultiplicity()) {
                case PRIMITIVE:
                    // Dates are written as the year followed by a two-digit month and day, so
                    // month 3 and day 7 become "03" and "07". An invalid date, or one at or before
                    // the epoch, leaves the value field empty.
                    if (parameterType == EnumParameterType.DATE) {
                        DatePoint datePoint = (DatePoint) elt.getValue();
                        if (!datePoint.isInvalid() && (datePoint.getTimeInMillis() > 0)) {
                            result.append(datePoint.getYear())
                                    .append(String.format("%02d", datePoint.getMonth()))
                                    .append(String.format("%02d", datePoint.getDay()));
                        }
                    } else {
                        result.append(elt.getValue());
                    }
                    break;
                case SINGLE_SELECTION:
                    // Writes the value, a tab, then the possible values in brackets.
                    result.append(generateSingleSelectionOutput(elt));
                    break;
                case MULTI_SELECTION:
                    // Produces two fields: the selected values joined with commas, then all
                    // possible values joined with commas.
                    result.append(join((List) elt.getValue(), ',')).append('\t').append(join(elt.getPossibleValue(), ','));
                    break;
                default:
                    break;
                }
                Unit< ?> unit = elt.getUnit();
                // Null and dimensionless units get no unit field, so the field count differs
                // between lines. Cubic metre and cubic feet are written in the ASCII forms "m3"
                // and "ft3".
                if (unit != null && !AbstractUnit.ONE.equals(unit)) {
                    if (Units.CUBIC_METRE.equals(unit)) {
                        result.append('\t').append("m3");
                    } else if (AdvUnits.CUBIC_FEET.equals(unit)) {
                        result.append('\t').append("ft3");
                    } else {
                        result.append('\t').append(unit.toString());
                    }
                }
                // This tab is always written, so a valid parameter's line ends with a tab before
                // the newline.
                result.append('\t');
                if (!elt.isValid()) {
                    result.append(elt.getErrorCode().name());
                }
                result.append('\n');
            }
        }

        // sorting alphabetically the result Strings
        List<String> myList = new ArrayList<>(Arrays.asList(result.toString().split("\n")));
        // Sorting whole lines orders the output by UID, since each line starts with it. With no
        // active parameter the result is a single "\n".
        Collections.sort(myList);
        StringBuilder sb = new StringBuilder();
        for (String s : myList) {
            sb.append(s).append('\n');
        }

        return sb.toString();
    }

    /**
     * Generating an output for a single selection output
     *
     * @param parameter used to generate the output
     * @return output in string format
     */
    private String generateSingleSelectionOutput(ConfigParamOut<?> parameter) {
        // Needs at least one possible value; an empty list throws IndexOutOfBoundsException at
        // get(0).
        StringBuilder sb = new StringBuilder();
        sb.append(getValueWithoutPrefix(parameter)).append('\t').append('[');
        sb.append(getValueWithoutPrefix(parameter.getPossibleValue().get(0).toString()));
        if (parameter.getPossibleValue().size() > 1) {
            sb.append(',');
        }
        for (int i = 1; i < parameter.getPossibleValue().size(); i++) {
            sb.append(getValueWithoutPrefix(parameter.getPossibleValue().get(i).toString()));
            if (i != parameter.getPossibleValue().size() - 1) {
                sb.append(',');
            }
        }
        sb.append(']');
        return sb.toString();
    }

    /**
     * Representing the selection values of the parameters without prefix
     *
     * @param parameter {@link ConfigParamOut} reference to object
     * @return return the cut suffix of the parameter
     */
    private static String getValueWithoutPrefix(ConfigParamOut<?> parameter) {
        // Keeps the text from the first "__" onward and removes every "__", so "MODE__FAST" gives
        // "FAST". A value without "__" makes substring(-1) throw StringIndexOutOfBoundsException.
        return parameter.getValue().toString().substring(parameter.getValue().toString().indexOf("__")).replace("__", "");
    }

    /**
     * Representing the selection values of the parameters without prefix
     *
     * @param value {@link String} reference to object
     * @return return the cut suffix of the parameter
     */
    private static String getValueWithoutPrefix(String value) {
        return value.substring(value.indexOf("__")).replace("__", "");
    }

    /**
     * Method to get list of selection elements for a parameter
     *
     * @param parameterId UID of the parameter to generate selections
     * @return a list of string possible key
     */
    public String getSelectableValues(String parameterId) {
        // An unknown UID or a non-selection parameter produces error text instead of an exception.
        // Values come one per line with no trailing newline. SELECTION parameters list each key's
        // getKey(); others list toString().
        ConfigParamOut<?> param = parameterTypes.get(parameterId);
        StringBuilder result = new StringBuilder();
        if (param == null) {
            LOG.log(Level.FINE, "Parameter is null");
            result.append("STATUS\tERR\nMSG\tError: parameter is null");
        } else if ((param.getMultiplicity() != EnumParameterMultiplicity.SINGLE_SELECTION)
                && (param.getMultiplicity() != EnumParameterMultiplicity.MULTI_SELECTION)) {
            LOG.log(Level.FINE, "Parameter has unsupported selection type");
            result.append("STATUS\tERR\nMSG\tError: parameter selection type unsupported");
        } else {

            if (param.getType() == EnumParameterType.SELECTION) {
                List<ISelectionKey> selection = (List<ISelectionKey>) param.getPossibleValue();
                for (Iterator<ISelectionKey> selectionIterator = selection.iterator();
                        selectionIterator.hasNext();) {
                    result.append(selectionIterator.next().getKey());
                    if (selectionIterator.hasNext()) {
                        result.append('\n');
                    }
                }
            } else {
                for (Iterator<?> selectionIterator = param.getPossibleValue().iterator();
                        selectionIterator.hasNext();) {
                    result.append(selectionIterator.next());
                    if (selectionIterator.hasNext()) {
                        result.append('\n');
                    }
                }
            }
        }
        return result.toString();
    }

    /**
     * Setup the initial connection to the config API
     *
     * @param settings {"key\tvalue\n"}
     * @return result of the initialization
     */
    public String initialize(String settings) {
        // parameterTypes is emptied first, so UIDs from a previously connected device can no
        // longer be set.
        StringBuilder output = new StringBuilder();

        // Clearing the parameter types
        parameterTypes.clear();

        // Settings lines are "KEY\tVALUE". Keys match EnumSettings names ignoring case, a repeated
        // key keeps its last value, and lines without a value are ignored. An unknown key adds a
        // line to the output but does not stop the connection attempt.
        EnumMap<EnumSettings, String> params = new EnumMap<>(EnumSettings.class);

        for (String[] line : split(settings)) {
            if (line.length > 1) {
                String strKey = trimToEmpty(line[0]).toUpperCase();
                EnumSettings settingsKey;
                try {
                    settingsKey = EnumSettings.valueOf(strKey);
                } catch (IllegalArgumentException e) {
                    settingsKey = null;
                }
                if (settingsKey == null) {
                    output.append("SETTINGS: unknown settings key");
                    output.append(strKey);
                    output.append('\n');
                } else {
                    params.put(settingsKey, line[1]);
                }

            }
        }

        ConfigurationSettings cfg = new ConfigurationSettings();

        cfg.setOptoHeadAddress(btohAddress);
        // An absent key leaves the ConfigurationSettings default untouched. Boolean.parseBoolean
        // gives true only for "true" in any case; anything else means false.
        if (params.containsKey(EnumSettings.MASS_CONFIG)) {
            cfg.setMassConfig(Boolean.parseBoolean(trimToEmpty(params.get(EnumSettings.MASS_CONFIG))));
        }

        if (params.containsKey(EnumSettings.PASSWORD)) {
            cfg.setPassword(new HexString(trimToEmpty(params.get(EnumSettings.PASSWORD))));
        }

        if (params.containsKey(EnumSettings.TIMINGS)) {
            cfg.setTimings(readTimings(params.get(EnumSettings.TIMINGS)));
        }

        if (params.containsKey(EnumSettings.RESET_ALARMS)) {
            cfg.setResetAlarmsOnWrite(Boolean.parseBoolean(trimToEmpty(params.get(EnumSettings.RESET_ALARMS))));
        }
        if (params.containsKey(EnumSettings.SYNC_TIME)) {
            cfg.setSyncTimeOnWrite(Boolean.parseBoolean(trimToEmpty(params.get(EnumSettings.SYNC_TIME))));
        }
        if (params.containsKey(EnumSettings.AUTO_RELEASE)) {
            cfg.setAutoRelease(Boolean.parseBoolean(trimToEmpty(params.get(EnumSettings.AUTO_RELEASE))));
        }

        // The value is inverted: true selects a serial OptoHead, so the bluetooth flag is set to
        // false.
        if (params.containsKey(EnumSettings.SERIAL_OPTOH_EAD)) {
            cfg.setOptoHeadBluetooth(!Boolean.parseBoolean(trimToEmpty(params.get(EnumSettings.SERIAL_OPTOH_EAD))));
        }

        // On success the output gains "STATUS\tOK", the device name line and the UID line, each
        // ending in a newline, after any unknown-key lines. Both exception types produce the same
        // login-failed text.
        try {
            IDeviceIdentification result = configService.searchAndConnect(cfg);
            output.append("STATUS\tOK").append('\n').append("DEVICETYPE\t").append(result.get(EnumDeviceDataKey.DEVICE_NAME)).append('\n');
            output.append(generateDeviceUid(result)).append('\n');
        } catch (LoginFailedException e) {
            output.append("STATUS\tERR\nMSG\tError: login failed...");
            LOG.log(Level.FINE, e.getMessage(), e);
        } catch (DeviceException e) {
            output.append("STATUS\tERR\nMSG\tError: login failed...");
            LOG.log(Level.FINE, e.getMessage(), e);
        }

        return output.toString();
    }

    /**
     * Read the config parameters from the meter
     *
     * @return read configuration parameters
     */
    public String readConfiguration() {
        // Because the map is cleared before the read, a failed read leaves no UIDs that
        // setConfiguration can use.
        parameterTypes.clear(); // clearing conf
        try {
            IParameterList cfg = configService.readConfiguration();
            return generateStringCfg(cfg.getAll());
        } catch (DeviceException e) {
            LOG.log(Level.FINE, e.getMessage(), e);
            return "STATUS\tERR\nMSG\tError: device exception " + e.getErrorCode().name();
        }
    }

    /**
     * Matching ignores case; null, blank or unknown values fall back to NORMAL.
     */
    private EnumCfgTimings readTimings(String param) {
        EnumCfgTimings result;
        switch (trimToEmpty(param).toUpperCase(Locale.ENGLISH)) {
        case "SLOW":
            result = EnumCfgTimings.SLOW;
            break;
        case "FAST":
            result = EnumCfgTimings.FAST;
            break;
        default:
            result = EnumCfgTimings.NORMAL;
            break;
        }
        return result;
    }

    /**
     * Set a new list of configuration parameters depending on the id of the
     * parameter
     *
     * @param configuration configuration parameters
     * @return list of set config parameters reports
     */
    public String setConfiguration(String configuration) {
        // Each line is "UID\tVALUE" with the UID in its upper-cased form; lines with other field
        // counts are skipped. The first unknown UID, unparsable value or parameter error returns
        // error text at once, but values from earlier lines have already been passed to the
        // service. The output holds the parameters the service returned, and later lines overwrite
        // earlier ones with the same UID.
        Map<String, ConfigParamOut<?>> output = new HashMap<>();

        for (String[] input : split(configuration)) {
            if (input.length == 2) {
                String uid = input[0];
                String value = input[1];
                ConfigParamOut<?> param = parameterTypes.get(uid);
                if (param == null) {
                    return "STATUS\tERR\nMSG\tError: parameter " + uid + " is unknown.";
                }

                ConfigParamIn<?> in;
                switch (param.getType()) {
                case STRING:
                    in = new ConfigParamIn<>(value);
                    break;
                case HEX_STRING:
                    in = new ConfigParamIn<>(new HexString(value));
                    break;
                case BOOL:
                    in = new ConfigParamIn<>(Boolean.valueOf(value));
                    break;

                // Long.valueOf and Double.valueOf throw NumberFormatException for bad text, and it
                // is not caught here.
                case INTEGER_NUMBER:
                    in = new ConfigParamIn<>(Long.valueOf(value));
                    break;
                case FLOAT_NUMBER:
                case FIXED_COMMA_NUMBER:
                    in = new ConfigParamIn<>(Double.valueOf(value));
                    break;
                case SELECTION:
                    List<ISelectionKey> posVals = (List<ISelectionKey>) param.getPossibleValue();
                    ISelectionKey selectionKey = null;
                    switch (param.getMultiplicity()) {
                    case SINGLE_SELECTION:
                        // Picks the first key whose getKey() equals the value exactly. With no
                        // match, a null key is passed to the service.
                        for (ISelectionKey nextKey : posVals) {
                            if (selectionKey != null) {
                                break;
                            }
                            if (nextKey.getKey().equals(value)) {
                                selectionKey = nextKey;
                            }
                        }
                        in = new ConfigParamIn<>(selectionKey);
                        break;
                    case MULTI_SELECTION:

                        List<String> elements = new ArrayList<>(Arrays.asList(value.split(",")));
                        List<ISelectionKey> selectedKeys = new ArrayList<>();

                        for (ISelectionKey nextKey : posVals) {
                            if (elements.isEmpty()) {
                                break;
                            }

                            for (String nextElement : elements) {
                                if (nextKey.getKey().equals(nextElement)) {
                                    selectionKey = nextKey;
                                    selectedKeys.add(nextKey);
                                    elements.remove(nextElement);
                                    break;
                                }
                            }

                        }
                        in = new ConfigParamIn<>(selectedKeys);

                        break;

                    default:
                        return "STATUS\tERR\nMSG\tError: parameter " + uid + " is not a selection parameter";
                    }

                    break;
                case DATE:
                    // Unparsable dates and times return error text before anything is sent to the
                    // service.
                    DatePoint date = DatePoint.valueOf(value);
                    if (date.isInvalid()) {
                        return "STATUS\tERR\nMSG\tError: unsparsable date: " + value;
                    }
                    in = new ConfigParamIn<>(date);
                    break;

                case TIME:
                    TimePoint time = TimePoint.valueOf(value);
                    if (time.isInvalid()) {
                        return "STATUS\tERR\nMSG\tError: unsparsable time: " + value;
                    }
                    in = new ConfigParamIn<>(time);
                    break;

                default:
                    return "STATUS\tERR\nMSG\tError: parameter " + uid + " is has unsupported type " + param.getType();
                }
                // Binds the input to the parameter being changed.
                in.setParameter(param.getParameter());
                try {
                    IParameterList cfg = configService.setConfiguration(in);
                    // The returned active parameters replace their entries in parameterTypes, so
                    // later lines in the same call work on the updated state.
                    for (ConfigParamOut<?> elt : cfg.getAll()) {

                        if (elt.isActive()) {
                            String paramUid = genParamUid(elt.getParameter());
                            parameterTypes.put(paramUid, elt);
                            output.put(paramUid, elt);
                        }
                    }

                } catch (ParameterException e) {
                    return "STATUS\tERR\nMSG\tError: parameter " + uid + " has error " + e.getErrorCode().name();
                }

            }
        }
        return generateStringCfg(output.values());
    }

    /**
     * Method to write new configuration on meter
     *
     * @return the operation result
     */
    public String writeConfiguration() {
        // Returns an empty string on success and error text otherwise.
        try {
            configService.writeConfiguration();
            return ""; // configuration successfully written
        } catch (DeviceException e) {
            return "STATUS\tERR\nMSG\tError: write failed, " + e.getErrorCode().name();
        }
    }
}
