/*
 * Reads the upper three bits of a single byte as one communication error code and reports it as a
 * status definition taken from the given source. The constructor indexes the source's exclusive
 * definitions by name, then sets exactly one of six booleans from the masked bits. decodeFlags
 * turns that boolean back into the definition stored under the matching key, so its list always
 * holds exactly one entry.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.control.prios;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.control.StatusByte;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusDefinition;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Status information related to the communication with the sensor, taken from the upper three bits of a byte.
 */
public final class ErrorStatus extends StatusByte {

    /**
     * These keys must equal the names of the source's exclusive definitions, since addIfSet looks
     * them up in statusMap.
     */
    private static final String NO_ERROR_KEY = "no_error";
    private static final String NO_ANSWER_KEY = "no_answer";
    private static final String COMMUNICATION_TIMEOUT_KEY = "communication_timeout";
    private static final String MBUS_PROTOCOL_KEY = "mbus_protocol";
    private static final String PROTOCOL_ERR2_KEY = "protocol_err2";
    private static final String PROTOCOL_ERR3_KEY = "protocol_err3";

    private final Map<String, StatusDefinition> statusMap = new HashMap<String, StatusDefinition>();

    private boolean noAnswer = false;
    private boolean communicationTimeout = false;
    private boolean mbusProtocol = false;
    private boolean protocolErr2 = false;
    private boolean protocolErr3 = false;
    private boolean noError = false;


    /**
     * Constructs a new ErrorStatus and determines its data members based on the given status source.
     *
     * @param source
     *      Mapping and meaning of the state flags.
     *
     * @param statusByte
     *      The byte from which the state flags are retrieved.
     */
    public ErrorStatus(final StatusSource source, final byte statusByte) {
        super(new byte[]{statusByte});
        for (StatusDefinition definition : source.getExclusiveDefinitions()) {
            this.statusMap.put(definition.getName(), definition);
        }
        // The low five bits are masked off and the result is cast to byte so it compares against
        // the byte case labels; for example 0x4F masks to 0x40 and sets communicationTimeout.
        switch ((byte) (statusByte & 0b11100000)) {
            case 0b00100000:
                this.noAnswer = true;
                break;
            case 0b01000000:
                this.communicationTimeout = true;
                break;
            case 0b01100000:
                this.mbusProtocol = true;
                break;
            // Labels with bit 7 set need the byte cast, because 0b10000000 as an int lies outside
            // the byte range of the switch value.
            case (byte) 0b10000000:
                this.protocolErr2 = true;
                break;
            case (byte) 0b10100000:
                this.protocolErr3 = true;
                break;
            // Codes 0b11000000 and 0b11100000 have no label and land here together with 0, so for
            // example 0xC5 is reported as no_error.
            case 0b00000000:
            default:
                this.noError = true;
                break;
        }
    }


    @Override
    public final List<StatusDefinition> decodeFlags() {
        List<StatusDefinition> retList = new ArrayList<StatusDefinition>();
        addIfSet(this.noAnswer, NO_ANSWER_KEY, retList);
        addIfSet(this.communicationTimeout, COMMUNICATION_TIMEOUT_KEY, retList);
        addIfSet(this.mbusProtocol, MBUS_PROTOCOL_KEY, retList);
        addIfSet(this.protocolErr2, PROTOCOL_ERR2_KEY, retList);
        addIfSet(this.protocolErr3, PROTOCOL_ERR3_KEY, retList);
        addIfSet(this.noError, NO_ERROR_KEY, retList);
        return retList;
    }


    /**
     * Adds null to the list when the flag is set but the source had no definition under that key.
     */
    private void addIfSet(final boolean flag, final String key, final List<StatusDefinition> target) {
        if (flag) {
            target.add(this.statusMap.get(key));
        }
    }

}
