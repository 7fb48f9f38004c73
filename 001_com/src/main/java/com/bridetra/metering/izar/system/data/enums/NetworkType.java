/*
 * Classifies the nodes of the meter and concentrator network and identifies the kind of
 * concentrator, either from a full device ID or from separate manufacturer, version and type code
 * strings. The ID checks use anchored regular expressions built from the static prefix, code and
 * revision strings. The code checks instead match each part against its own case-insensitive
 * pattern. Both detection paths try the M-Bus codes first. The concentratorTypes set decides which
 * constants count as concentrators.
 */
package com.bridetra.metering.izar.system.data.enums;

import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Types of nodes in the meter/data concentrator network.
 * Includes utilities for detection of the data concentrator type based on its device ID
 * or on its manufacturer, version and type codes.
 *
 */
public enum NetworkType {

    METER,
    ACTUATOR,
    DATA_CONCENTRATOR_FIXED,
    DATA_CONCENTRATOR_MOBILE,
    DATA_CONCENTRATOR_MBUS,
    MBUS_RADIO_RECEIVER,
    /** Data concentrator extender, whose device ID starts with UHYD9B32.*/
    DATA_CONCENTRATOR_EXTENDER,
    FTP_SERVER,
    /** Data concentrator whose device ID matches none of the known data concentrator patterns.*/
    DATA_CONCENTRATOR_UNKNOWN,
    BROKER;

    /**
     * Membership here drives isConcentrator: METER, ACTUATOR, FTP_SERVER and BROKER are left out,
     * and DATA_CONCENTRATOR_UNKNOWN is included.
     */
    private static Set<NetworkType> concentratorTypes = EnumSet.of(
            DATA_CONCENTRATOR_EXTENDER,
            DATA_CONCENTRATOR_FIXED,
            DATA_CONCENTRATOR_MBUS,
            DATA_CONCENTRATOR_MOBILE,
            DATA_CONCENTRATOR_UNKNOWN,
            MBUS_RADIO_RECEIVER);

    private static String vendorPrefix = "HYD";
    private static String mbusCodes = "(90|91|92|93)";
    private static String revision = "0E";
    private static final String radioCodes = "(94|9A)";
    private static String extenderModel = "32";
    private static String extenderType = "9B";
    private static String vendorTag = "HYD";

    private static final Pattern vendorPattern = Pattern.compile(vendorPrefix, Pattern.CASE_INSENSITIVE);
    private static final Pattern mbusCodePattern = Pattern.compile(mbusCodes, Pattern.CASE_INSENSITIVE);
    private static final Pattern revisionPattern = Pattern.compile(revision, Pattern.CASE_INSENSITIVE);
    private static final Pattern radioCodePattern = Pattern.compile(radioCodes, Pattern.CASE_INSENSITIVE);
    /**
     * Anchored and case-sensitive: "U", the vendor prefix, one of the four codes, the revision and
     * exactly eleven further characters, 19 in all. For example, "UHYD910E" followed by eleven
     * characters matches, while the same ID in lowercase does not.
     */
    private static final Pattern mbusIdPattern = Pattern.compile("^U" + vendorPrefix + mbusCodes + revision + ".{11}$");
    private static final Pattern radioIdPattern = Pattern.compile("^U" + vendorPrefix + radioCodes + revision + ".{11}$");
    private static final Pattern extenderIdPattern = Pattern.compile("^U" + vendorPrefix + "9B32" + ".{11}$");
    /**
     * Used with matches(), so the whole ID must be "M" plus exactly twelve uppercase hexadecimal
     * digits, 13 characters in all; no case-insensitive flag is set.
     */
    private static Pattern meterIdPattern = Pattern.compile("M[0-9A-F]{12}");

    private static String[] mbusCodes_ = new String[] { "90", "91", "92", "93" };
    private static String[] radioCodes_ = new String[] { "94", "9A" };

    private boolean isConcentrator() {
        return concentratorTypes.contains(this);
    }

    /**
     * Detects the data concentrator type from its device ID; falls back to {@link #DATA_CONCENTRATOR_UNKNOWN}.
     */
    private static NetworkType detectConcentratorType(String deviceId) {
        // The ID patterns differ in their prefix or code, so at most one can match and the order
        // only fixes which test runs first. A null ID throws NullPointerException from the first
        // matcher call.
        NetworkType type;
        if (mbusIdPattern.matcher(deviceId).matches()) {
            type = DATA_CONCENTRATOR_MBUS;
        } else if (meterIdPattern.matcher(deviceId).matches()) {
            type = DATA_CONCENTRATOR_FIXED;
        } else if (extenderIdPattern.matcher(deviceId).matches()) {
            type = DATA_CONCENTRATOR_EXTENDER;
        } else if (radioIdPattern.matcher(deviceId).matches()) {
            type = MBUS_RADIO_RECEIVER;
        } else {
            type = DATA_CONCENTRATOR_UNKNOWN;
        }
        return type;
    }

    private static boolean isFixedConcentratorId(String deviceId) {
        return meterIdPattern.matcher(deviceId).matches();
    }

    private static boolean isMbusConcentratorId(String deviceId) {
        return mbusIdPattern.matcher(deviceId).matches();
    }

    private static boolean isRadioReceiverId(String deviceId) {
        return radioIdPattern.matcher(deviceId).matches();
    }

    /**
     * Each part must match its pattern as a whole, ignoring case: version "0E" or "0e", a type
     * code from 90 to 93, and a manufacturer of exactly "HYD" in any case, so "HYDX" fails.
     * Version is tested first, so a null version throws before the other parts are read.
     */
    private static boolean isMbusConcentrator(String manufacturer, String version, String typeCode) {
        return revisionPattern.matcher(version).matches()
                && mbusCodePattern.matcher(typeCode).matches()
                && vendorPattern.matcher(manufacturer).matches();
    }

    private static boolean isRadioReceiver(String manufacturer, String version, String typeCode) {
        return revisionPattern.matcher(version).matches()
                && radioCodePattern.matcher(typeCode).matches()
                && vendorPattern.matcher(manufacturer).matches();
    }

    /**
     * Unlike the pattern checks, this compares against literals and tolerates null. The version
     * must equal "32" exactly, while manufacturer and type code ignore case.
     */
    private static boolean isExtender(String manufacturer, String version, String typeCode) {
        return "HYD".equalsIgnoreCase(manufacturer) && "32".equals(version) && "9B".equalsIgnoreCase(typeCode);
    }

    private static boolean isExtenderId(String deviceId) {
        return extenderIdPattern.matcher(deviceId).matches();
    }

    private boolean isMobileConcentrator() {
        return this == DATA_CONCENTRATOR_MOBILE;
    }

    private boolean isMeter() {
        return this == METER;
    }

    private boolean isFtpServer() {
        return this == FTP_SERVER;
    }

    private boolean isActuator() {
        return this == ACTUATOR;
    }

    /**
     * Detects the data concentrator type from its manufacturer, version and type codes; null if none matches.
     */
    private static NetworkType concentratorTypeOf(String manufacturer, String version, String typeCode) {
        // Tried in this order, and the first match wins. Unlike detectConcentratorType, this
        // returns null rather than DATA_CONCENTRATOR_UNKNOWN, and it never yields
        // DATA_CONCENTRATOR_FIXED.
        if (isMbusConcentrator(manufacturer, version, typeCode)) {
            return DATA_CONCENTRATOR_MBUS;
        }
        if (isRadioReceiver(manufacturer, version, typeCode)) {
            return MBUS_RADIO_RECEIVER;
        }
        if (isExtender(manufacturer, version, typeCode)) {
            return DATA_CONCENTRATOR_EXTENDER;
        }
        return null;
    }

    private static Set<NetworkType> getConcentratorTypes() {
        return concentratorTypes;
    }

    private static String[] getMbusCodes() {
        return mbusCodes_;
    }

    private static String[] getRadioCodes() {
        return radioCodes_;
    }

}
