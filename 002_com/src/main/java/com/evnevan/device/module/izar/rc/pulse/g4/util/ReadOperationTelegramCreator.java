/*
 * Builds request telegrams as HexString values by appending codes to one of two fixed headers from
 * HeaderConstants. Reset and reply telegrams use the application reset header plus one command
 * code. Each read request uses the manufacturer command header, then a command code, then the read
 * command version, then the caller's config bytes. The class holds no state, so one instance can
 * build any number of telegrams.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.util;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.evnevan.device.module.common.g4.EnumCommandConstant;
import com.evnevan.device.module.common.g4.EnumCommandVersionConstant;

public final class ReadOperationTelegramCreator {

    /**
     * Yields the application reset header followed by the standard reply code, with no config
     * bytes.
     */
    public final HexString prepareApplicationReset() {
        final HexString toolTip = new HexString(HeaderConstants.APPRESET_HEADER);
        toolTip.append(EnumCommandConstant.STANDARD_REPLY.getHexValue());
        return toolTip;
    }

    public final HexString prepareCommandReply() {
        // Uses the same header as the application reset and differs only in the command code.
        final HexString toolTip = new HexString(HeaderConstants.APPRESET_HEADER);
        toolTip.append(EnumCommandConstant.COMMAND_REPLY.getHexValue());
        return toolTip;
    }

    public final HexString prepareRfTransmissionSchemes(final HexString configBytes) {
        // Append order fixes the layout: C field, 0x02, CI field, manufacturer command, command
        // code, version, then config bytes.
        final HexString toolTip = new HexString(HeaderConstants.COMMAND_HEADER);
        toolTip.append(EnumCommandConstant.TRANSMISSION_SCHEME.getHexValue());
        toolTip.append(EnumCommandVersionConstant.COMMAND_VERSION_READ.getHexValue());
        // The config bytes are appended as given, with no length or content check.
        toolTip.append(configBytes);
        return toolTip;
    }

    /**
     * Same layout as the transmission scheme request, only with the date and time command code.
     */
    public final HexString prepareDateTime(final HexString configBytes) {
        final HexString toolTip = new HexString(HeaderConstants.COMMAND_HEADER);
        toolTip.append(EnumCommandConstant.DATE_TIME.getHexValue());
        toolTip.append(EnumCommandVersionConstant.COMMAND_VERSION_READ.getHexValue());
        toolTip.append(configBytes);
        return toolTip;
    }

    /**
     * Lifetime read request; only the command code differs from the other read requests.
     */
    public final HexString prepareLifetime(final HexString configBytes) {
        final HexString toolTip = new HexString(HeaderConstants.COMMAND_HEADER);
        toolTip.append(EnumCommandConstant.LIFETIME.getHexValue());
        toolTip.append(EnumCommandVersionConstant.COMMAND_VERSION_READ.getHexValue());
        toolTip.append(configBytes);
        return toolTip;
    }

    /**
     * Due date read request, same layout as the others.
     */
    public final HexString prepareDueDate(final HexString configBytes) {
        final HexString toolTip = new HexString(HeaderConstants.COMMAND_HEADER);
        toolTip.append(EnumCommandConstant.DUE_DATE.getHexValue());
        toolTip.append(EnumCommandVersionConstant.COMMAND_VERSION_READ.getHexValue());
        toolTip.append(configBytes);
        return toolTip;
    }

    /**
     * Ownership number read request, same layout as the others.
     */
    public final HexString prepareOwnershipNumber(final HexString configBytes) {
        final HexString toolTip = new HexString(HeaderConstants.COMMAND_HEADER);
        toolTip.append(EnumCommandConstant.OWNERSHIP_NUMBER.getHexValue());
        toolTip.append(EnumCommandVersionConstant.COMMAND_VERSION_READ.getHexValue());
        toolTip.append(configBytes);
        return toolTip;
    }

    /**
     * Pulse weight read request, same layout as the others.
     */
    public final HexString preparePulseWeight(final HexString configBytes) {
        final HexString toolTip = new HexString(HeaderConstants.COMMAND_HEADER);
        toolTip.append(EnumCommandConstant.PULSE_WEIGHT.getHexValue());
        toolTip.append(EnumCommandVersionConstant.COMMAND_VERSION_READ.getHexValue());
        toolTip.append(configBytes);
        return toolTip;
    }

    public final HexString prepareAlarms(final HexString configBytes) {
        final HexString toolTip = new HexString(HeaderConstants.COMMAND_HEADER);
        // The alarms request uses the full error state command code.
        toolTip.append(EnumCommandConstant.FULL_ERROR_STATE.getHexValue());
        toolTip.append(EnumCommandVersionConstant.COMMAND_VERSION_READ.getHexValue());
        toolTip.append(configBytes);
        return toolTip;
    }

    public final HexString prepareFunctionsProfile(final HexString configBytes) {
        final HexString toolTip = new HexString(HeaderConstants.COMMAND_HEADER);
        // Functions profile read request, same layout as the others.
        toolTip.append(EnumCommandConstant.FUNCTION_PROFILE.getHexValue());
        toolTip.append(EnumCommandVersionConstant.COMMAND_VERSION_READ.getHexValue());
        toolTip.append(configBytes);
        return toolTip;
    }

}
