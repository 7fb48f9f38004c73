/*
 * Wraps one M-Bus status byte as a StatusInterpreter and chooses the interpreter's status source
 * for the M-Bus status byte. That source comes from the given sensor type, or from the registry's
 * "undef" type when none is given. The nested enum names the four values, 0 to 3, of the byte's
 * two low bits.
 */
package com.bridetra.metering.izar.modules.sensor.status.interpreter.mbus;

import com.bridetra.metering.izar.modules.sensor.status.interpreter.registry.SensorTypeRegistry;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.core.StatusInterpreter;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.SensorType;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusSource;

/**
 * Interprets the M-Bus application status byte. Provides an enumeration
 * {@link ApplicationStatusCode} for the meaning of its two least significant bits.
 */
public class MbusApplicationStatus extends StatusInterpreter
{
    /**
     * Fallback used when the public constructor gets a null sensor type, fetched once when the
     * class loads.
     */
    private static final SensorType DEFAULT_SENSOR_TYPE
            = SensorTypeRegistry.getSensorTypes()
            .get("undef");

    private MbusApplicationStatus(final byte data)
    {
        super(new byte[] {data});
        // Looks up the status code of the two low bits; the result is not kept.
        final byte byteValue = (byte) (data & (1 << 1 | 1 << 0));
        for (ApplicationStatusCode code : ApplicationStatusCode.values())
        {
            if (code.value == byteValue)
            {
                break;
            }
        }
    }

    public MbusApplicationStatus(final byte data, final SensorType sensorType)
    {
        // The byte is handed to the superclass first, and only then is statusSource assigned.
        this(data);
        if (sensorType != null)
        {
            this.statusSource = sensorType.getStatusSource(StatusSource.Name.MBUS_STATUS_BYTE);
        }
        else
        {
            this.statusSource = DEFAULT_SENSOR_TYPE.getStatusSource(StatusSource.Name.MBUS_STATUS_BYTE);
        }
    }

    public enum ApplicationStatusCode
    {
        NO_ERROR((byte) 0),

        APPLICATION_BUSY((byte) 1),

        ANY_APPLICATION_ERROR((byte) 2),

        ALARM((byte) 3);

        /**
         * Each of the four codes matches one possible two-bit result, so every masked value has a
         * code.
         */
        private final byte value;

        ApplicationStatusCode(final byte value)
        {
            this.value = value;
        }
    }
}
