package com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.device;

import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.KamstrupInterpretException;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.states.ManufacturerStates;
import com.bridetra.metering.izar.module.device.plugins.mbus.kamstrup.internal.com.KamstrupDibVibCombination;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;
import com.bridetra.metering.izar.modules.sensor.status.interpreter.entity.StatusMappings;

import java.util.List;

/**
 * This class represents an generic kamstrup devices type.
 */
public abstract class AbstractKamstrupDevice {

    /** The manufacturer code of kamstrup manufacturer. */
    protected static final byte[] MANUFACTURER_CODE = new byte[] { (byte) 0x2D, (byte) 0x2C };

    /**
     * Status interpreter
     */
    protected static final StatusMappings statusInterpreter =
            ManufacturerStates.create();

    /**
     * Extract the errors for specific kamstrup devices.
     *
     * @param readingData The reading data.
     * @param <F>         Frame description type.
     * @return The list of errors.
     */
    public abstract <F extends AbstractFrameDescMBus> List<DeviceErrorDesc> getErrors(final AbstractReadingData<F,
            ISemanticValue> readingData);

    /**
     * Get the list of combinations.
     *
     * @param typeNo   The type number of the device.
     * @param configNo The config number.
     * @return The list of combinations.
     * @throws KamstrupInterpretException If the configuration cannot be processed.
     */
    public abstract List<KamstrupDibVibCombination> getCombinations(final String typeNo, final String configNo)
            throws KamstrupInterpretException;

    /**
     * re-arrange the content of this reading.
     *
     * @param readingData The reading data.
     * @param <F>         The frame description type.
     * @param typeNo      The type number of the device.
     * @param configNo    The config number.
     */
    public abstract <F extends AbstractFrameDescMBus> void rearrange(final AbstractReadingData<F, ISemanticValue>
            readingData, final String typeNo, final String configNo);

}
