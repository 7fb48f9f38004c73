package com.evnevan.device.module.izar.re.st.rd;

import com.bridetra.metering.izar.module.internal.iface.runtimemodel.parameter.IPrimitiveParameterValue;
import com.evnevan.device.module.izar.re.st.rd.Annotations.DeviceInject;
import com.evnevan.device.module.izar.re.st.rd.Annotations.ParameterGetter;

import tec.uom.se.unit.Units;

/**
 * Stores all the parameters used in this device module.
 */
public class SimpleParameterValues  {



    /********************************************
     *	MEASUREMENTS
     ********************************************/
    @DeviceInject
    private SimpleRawValues simplevalues;

    /**
     * Method to get average temperature.
     *
     * @param parameterValue {@link IPrimitiveParameterValue}. primitive parameter value.
     *
     * @return {@link IPrimitiveParameterValue}. Parameter value.
     */
    @ParameterGetter(EnumParameters.AVERAGE_TEMPERATURE)
    public final IPrimitiveParameterValue getAverageTemperature(final IPrimitiveParameterValue parameterValue) {
        // Each getter fills in the object passed to it and returns that same object.
        parameterValue.setValue(simplevalues.getAverageTemperature());
        // The unit is a thousandth of a degree Celsius, so a raw value of 21500 means 21.5 °C; the
        // other temperature getters use the same unit.
        parameterValue.setUnit(Units.CELSIUS.divide(1_000));
        return parameterValue;
    }

    /**
     * Method to get current temperature.
     *
     * @param parameterValue {@link IPrimitiveParameterValue}. primitive parameter value.
     *
     * @return {@link IPrimitiveParameterValue}. Parameter value.
     */
    @ParameterGetter(EnumParameters.CURRENT_TEMPERATURE)
    public final IPrimitiveParameterValue getCurrentTemperature(final IPrimitiveParameterValue parameterValue) {
        parameterValue.setValue(simplevalues.getCurrentTemperature());
        parameterValue.setUnit(Units.CELSIUS.divide(1_000));
        return parameterValue;
    }

    /**
     * Method to get maximum temperature.
     *
     * @param parameterValue {@link IPrimitiveParameterValue}. primitive parameter value.
     *
     * @return {@link IPrimitiveParameterValue}. Parameter value.
     */
    @ParameterGetter(EnumParameters.MAX_TEMPERATURE)
    public final IPrimitiveParameterValue getMaxTemperature(final IPrimitiveParameterValue parameterValue) {
        parameterValue.setValue(simplevalues.getMaxTemperature());
        parameterValue.setUnit(Units.CELSIUS.divide(1_000));
        return parameterValue;
    }

    /**
     * Method to get minimum temperature.
     *
     * @param parameterValue {@link IPrimitiveParameterValue}. primitive parameter value.
     *
     * @return {@link IPrimitiveParameterValue}. Parameter value.
     */
    @ParameterGetter(EnumParameters.MIN_TEMPERATURE)
    public final IPrimitiveParameterValue getMinTemperature(final IPrimitiveParameterValue parameterValue) {
        parameterValue.setValue(simplevalues.getMinTemperature());
        parameterValue.setUnit(Units.CELSIUS.divide(1_000));
        return parameterValue;
    }


}
