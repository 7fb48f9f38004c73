/*
 * Common description of a received frame, extending the device description with telegram type,
 * meter identification, alarm and error flags, signature and encryption status, bidirectional mode
 * and a meter device number. Most accessors are final, so subclasses cannot change how these
 * fields are stored. Each frame type supplies its own error flags and error descriptions. toString
 * builds the shared middle part of the text, which the transport-specific subclasses wrap in
 * braces with their own type label.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.EnumTelegramType;
import com.bridetra.metering.izar.module.common.api.v1r0.common.Identifiable;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.DeviceErrorDesc;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumBidiMode;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumEncryptionStatus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumErrorFlag;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.common.EnumSignatureStatus;

import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

@ApiBeanMarker
public abstract class AbstractFrameDesc extends DeviceDesc {

    private EnumTelegramType frameType;

    private Identifiable meterId;

    public final EnumTelegramType getFrameType() {
        return this.frameType;
    }

    private EnumSignatureStatus signatureStatus;

    final public void setFrameType(EnumTelegramType frameType) {
        this.frameType = frameType;
    }

    final public boolean isWithAlarm() {
        return this.withAlarm;
    }

    final public boolean isWithError() {
        return this.withError;
    }

    private EnumEncryptionStatus encryptionStatus;

    /**
     * Starts as NONE rather than null, so callers get a mode even when none was set.
     */
    private EnumBidiMode bidiMode = EnumBidiMode.NONE;

    final public void setWithAlarm(boolean withAlarm) {
        this.withAlarm = withAlarm;
    }

    final public void setWithError(boolean withError) {
        this.withError = withError;
    }

    private boolean withAlarm;

    private boolean withError;

    private String meterDeviceNumber;

    /**
     * Gets the device identification
     * @return the device identification
     */
    final public Identifiable getMeterId() {
        return meterId;
    }

    /**
     * Sets the device identification
     * @param meterId the device identification
     */
    final public void setMeterId(Identifiable meterId) {
        this.meterId = meterId;
    }

    /**
     * Supplied per frame type; this class keeps no error collection of its own.
     */
    abstract public Set<EnumErrorFlag> getErrorFlags();

    abstract public List<DeviceErrorDesc> getErrorDesc();

    abstract public void setErrorDescs(List<DeviceErrorDesc> error);

    @Override
    public String toString() {
        // Each optional part carries its own trailing ", " and becomes "" when absent, so the text
        // always starts cleanly with the next present part.
        final String id = getMeterId() == null ? "" :
                "meterId=" + getMeterId() + ", ";
        // getMeterName comes from the inherited device description.
        final String name = getMeterName();
        final String paramName = StringUtils.isEmpty(name) ? "" :
                "meterName=" + name + ", ";
        // Example: with no meter id, an empty name, no device number and both flags false, the
        // result is "telegramType=<type>, withAlarm=false, withError=false"; the device number is
        // appended only when it is non-empty.
        return id +
                paramName +
                "telegramType=" + frameType +
                ", withAlarm=" + withAlarm +
                ", withError=" + withError +
                (StringUtils.isNotEmpty(meterDeviceNumber) ?
                        ", meterDeviceNumber=" + meterDeviceNumber : "");
    }

    final public EnumSignatureStatus getSignatureStatus() {
        return signatureStatus;
    }

    final public void setSignatureStatus(EnumSignatureStatus signatureStatus) {
        this.signatureStatus = signatureStatus;
    }

    final public EnumEncryptionStatus getEncryptionStatus() {
        return encryptionStatus;
    }

    final public void setEncryptionStatus(EnumEncryptionStatus encryptionStatus) {
        this.encryptionStatus = encryptionStatus;
    }

    public EnumBidiMode getBidiMode() {
        return bidiMode;
    }

    public void setBidiMode(EnumBidiMode bidiMode) {
        this.bidiMode = bidiMode;
    }

    public final String getMeterDeviceNumber() {
        return this.meterDeviceNumber;
    }

    public final void setMeterDeviceNumber(String meterDeviceNumber) {
        this.meterDeviceNumber = meterDeviceNumber;
    }

}
