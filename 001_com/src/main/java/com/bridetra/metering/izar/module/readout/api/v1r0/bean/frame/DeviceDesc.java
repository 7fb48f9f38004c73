/*
 * Holds descriptive data for a meter: its name, manufacturer name, medium category and a list of
 * semantic values. Each is set and read through plain accessors with no checks, so any of them may
 * be null.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.common.EnumDeviceCategory;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.List;

@ApiBeanMarker
public class DeviceDesc {

    private String meterName;

    private String manufacturerName;

    private EnumDeviceCategory deviceMedium;

    private List<ISemanticValue> mainSemantic;

    /**
     * Final, so a subclass cannot override the meter name accessors, unlike the others.
     */
    public final String getMeterName() {
        return meterName;
    }

    public final void setMeterName(final String meterName) {
        this.meterName = meterName;
    }

    public String getManufacturerName() {
        return this.manufacturerName;
    }

    public void setManufacturerName(final String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public EnumDeviceCategory getDeviceMedium() {
        return this.deviceMedium;
    }

    public void setDeviceMedium(final EnumDeviceCategory deviceMedium) {
        this.deviceMedium = deviceMedium;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes a caller makes to it reach
     * this object.
     */
    public List<ISemanticValue> getMainSemantic() {
        return this.mainSemantic;
    }

    public void setMainSemantic(final List<ISemanticValue> mainSemantic) {
        this.mainSemantic = mainSemantic;
    }

}
