/*
 * Mutable bean holding the settings for a configuration session: a password, a timing profile, the
 * opto head address and several boolean switches. A new object starts with timings NORMAL,
 * autoRelease and optoHeadBluetooth true, the other flags false and password and address null. The
 * protected copy constructor lets subclasses start from an existing settings object.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;

@ApiBeanMarker
public class ConfigurationSettings {
    private HexString password;
    /**
     * Default timing profile; setTimings accepts null, and the copy constructor passes a null on
     * unchanged.
     */
    private EnumCfgTimings timings = EnumCfgTimings.NORMAL;

    private String optoHeadAddress;
    private boolean massConfig;
    private boolean resetAlarmsOnWrite;
    private boolean syncTimeOnWrite;
    private boolean autoRelease = true;
    private boolean optoHeadBluetooth = true;

    public ConfigurationSettings() {
        super();
    }

    protected ConfigurationSettings(ConfigurationSettings source) {
         super();

         this.setOptoHeadAddress(source.getOptoHeadAddress());
         this.setMassConfig(source.isMassConfig());
         // The password is copied only when isPasswordSet is true, so a source holding a non-null
         // HexString with zero bytes gives a copy whose password is null. Otherwise the copy
         // refers to the same HexString object as the source.
         if( source.isPasswordSet()) {
             this.setPassword(source.getPassword());
         }
         this.setResetAlarmsOnWrite(source.isResetAlarmsOnWrite());
         this.setSyncTimeOnWrite(source.isSyncTimeOnWrite());
         this.setTimings(source.getTimings());
         // isAutoRelease is the only getter here that is not final, so a subclass override of it
         // decides the value the copy receives.
         this.setAutoRelease(source.isAutoRelease());
         this.setOptoHeadBluetooth(source.isOptoHeadBluetooth());
    }

    public final HexString getPassword() {
        return this.password;
    }

    public final void setPassword(HexString password) {
        this.password = password;
    }

    public final boolean isPasswordSet() {
		// True only for a non-null password with at least one byte: null gives false, and an empty
		// HexString (byte count 0) also gives false.
		if (password != null && password.getByteCount() > 0) {
			return true;
		} else {
			return false;
		}
	}

    public final EnumCfgTimings getTimings() {
        return this.timings;
    }

    public final void setTimings( EnumCfgTimings timings) {
        this.timings = timings;
    }

    public final String getOptoHeadAddress() {
        return this.optoHeadAddress;
    }

    public final void setOptoHeadAddress(String optoHeadAddress) {
        this.optoHeadAddress = optoHeadAddress;
    }

    public final boolean isMassConfig() {
        return this.massConfig;
    }

    public final void setMassConfig(boolean massConfig) {
        this.massConfig = massConfig;
    }

    public final boolean isResetAlarmsOnWrite() {
        return this.resetAlarmsOnWrite;
    }

    public final void setResetAlarmsOnWrite(boolean resetAlarmsOnWrite) {
        this.resetAlarmsOnWrite = resetAlarmsOnWrite;
    }

    public final boolean isSyncTimeOnWrite() {
        return this.syncTimeOnWrite;
    }

    public final void setSyncTimeOnWrite(boolean syncTimeOnWrite) {
        this.syncTimeOnWrite = syncTimeOnWrite;
    }

    public boolean isAutoRelease() {
        return this.autoRelease;
    }

    public final void setAutoRelease(boolean autoRelease) {
        this.autoRelease = autoRelease;
    }

    public final boolean isOptoHeadBluetooth() {
        return this.optoHeadBluetooth;
    }

    public final void setOptoHeadBluetooth(boolean optoHeadBluetooth) {
        this.optoHeadBluetooth = optoHeadBluetooth;
    }
}
