package com.bridetra.metering.izar.module.internal.iface.device.devicemodel.util;

import java.util.Locale;

/**
 * Builds the names of module classes and translation keys from the names used in a device model.
 */
public final class DeviceModelNameParser {

    private static final String OPERATION_SUFFIX = "Operation"; //$NON-NLS-1$

    private static final String GROUP_LABEL_PREFIX = "PARAMETER_GROUP_"; //$NON-NLS-1$

    private DeviceModelNameParser() {
    }

    /**
     * Builds a class name from a model name: its words, split at anything but letters and digits, are
     * joined with their first letters upper case. For example prefix "Context" with name
     * "Backflow rate" gives "ContextBackflowRate".
     *
     * @param prefix the start of the class name
     * @param name the model name
     * @param suffix the end of the class name
     * @return the class name
     */
    public static String getClassname(final String prefix, final String name, final String suffix) {
        final StringBuilder builder = new StringBuilder(prefix);
        for (final String word : name.split("[^A-Za-z0-9]+")) { //$NON-NLS-1$
            if (!word.isEmpty()) {
                builder.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return builder.append(suffix).toString();
    }

    /**
     * Builds a class name from a default group and a default parameter name, whose words are
     * written upper case with underscores. For example prefix "Context", group "ALARM" and parameter
     * "HOLD_TIME" give "ContextAlarmHoldTime".
     *
     * @param prefix the start of the class name
     * @param groupName the default group name
     * @param parameterName the default parameter name
     * @param suffix the end of the class name
     * @return the class name
     */
    public static String getClassnameDefault(final String prefix, final String groupName, final String parameterName,
            final String suffix) {
        final String words = (groupName + '_' + parameterName).toLowerCase(Locale.ENGLISH);
        return getClassname(prefix, words, suffix);
    }

    /**
     * @param operationName the name of an operation, e.g. "ReadLog1"
     * @return the simple name of its class, e.g. "ReadLog1Operation"
     */
    public static String getOperationClassName(final String operationName) {
        return getClassname("", operationName, OPERATION_SUFFIX); //$NON-NLS-1$
    }

    /**
     * @param groupName the name of a UI group, e.g. "Radio settings"
     * @return the translation key of its label, e.g. "PARAMETER_GROUP_RADIO_SETTINGS"
     */
    public static String getParameterGroupLabelKey(final String groupName) {
        return GROUP_LABEL_PREFIX + groupName.trim().replaceAll("[^A-Za-z0-9]+", "_").toUpperCase(Locale.ENGLISH); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
