/*
 * Converts between device parameter values and the encoded fields held in the injected IRamData,
 * with one getter, one setter and usually one validator per parameter, tied together by the same
 * EnumParameters key in their annotations. Numeric fields go through HexString's type C codec, the
 * date through type G, the frame type as a raw byte and the meter unit through the compact profile
 * VIF table. Validators return an error message, or null when the value is accepted. The setters
 * do no range checks of their own.
 */
package com.evnevan.device.module.izar.rc.pulse.g4;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;
import com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.exception.EnumParameterErrorMessage;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterUnknownValueException;
import com.bridetra.metering.izar.module.internal.iface.device.exception.parameter.ParameterValidationException;
import com.bridetra.metering.izar.module.internal.readout.mbus.CompactProfileHelper;
import com.bridetra.metering.izar.module.internal.readout.mbus.MBusParseException;
import com.evnevan.device.module.common.types.SelectableDimensionUnit;

public final class SimpleRawValues {
	/**
	 * Every accessor except getMeterUnitForVif reads or writes through this field, so it must be
	 * injected before they are called.
	 */
	@Annotations.DeviceInject
	private IRamData ramData;
	
	
    /**
     * Return the parsed meter unit for the given vif.
     */
    public final SelectableDimensionUnit getMeterUnitForVif(byte[] vif) {
        // A parse failure is rethrown as ParameterUnknownValueException; the signature declares
        // nothing, so that exception is unchecked and also reaches callers of getMeterUnit.
        try {
            return new SelectableDimensionUnit(CompactProfileHelper.ProfileSpacing.parseRecord(vif));
        } catch (MBusParseException e) {
            throw new ParameterUnknownValueException(e); 
        }
    }
    
    @Annotations.RawGetter(EnumParameters.ALARM_HOLD_TIME)
    public final Long getAlarmHoldTime() {
        return ramData.getAlarmDurationDays().getTypeC(false).longValue();
    }
    
    @Annotations.RawSetter(EnumParameters.ALARM_HOLD_TIME)
    public final void setAlarmHoldTime(Long value) {
        // Starts from a new two-byte buffer rather than the stored field, so whatever ramData held
        // is replaced entirely.
        HexString time = new HexString(new byte[2]);
        time.setTypeC(value,false);
        ramData.setAlarmDurationDays(time);
    }
    
    @Annotations.RawValidator(EnumParameters.ALARM_HOLD_TIME)
    public final EnumParameterErrorMessage validateAlarmHoldTime(Long value){
        // Accepts 0 to 5475 inclusive; 5476 or -1 give VALUE_OUT_OF_RANGE. The Long is unboxed
        // here, so the value is expected to be non-null.
        if(value > 5475 || value < 0){
        	return EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }
        return null;
    }
    
    @Annotations.RawGetter(EnumParameters.BLOCKED_DURATION)
    public final Long getBlockedDuration() {
        return ramData.getStoppedMeterThresholdDays().getTypeC(false).longValue();
    }
    
    @Annotations.RawSetter(EnumParameters.BLOCKED_DURATION)
    public final void setBlockedDuration(Long value) {
        HexString time = new HexString(new byte[2]);
        time.setTypeC(value,false);
        ramData.setStoppedMeterThresholdDays(time);
    }
    
    @Annotations.RawValidator(EnumParameters.BLOCKED_DURATION)
    public final EnumParameterErrorMessage validateBlockedDuration(Long value){
        // 0 to 65535 is exactly the unsigned range of the two-byte buffer the setter builds.
        if(value < 0 || value > 65535){
        	return EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }
        return null;
    }
    
    @Annotations.RawGetter(EnumParameters.CURRENT_DATE)
    public final DatePoint getCurrentDate() {
        HexString date = ramData.getDate();
        // Reverses the byte order of the stored date before type G decoding.
        date = HexString.getReverted(date);
        return date.getTypeG();
    }
    
    @Annotations.RawSetter(EnumParameters.CURRENT_DATE)
    public final void setCurrentDate(DatePoint value) {
        // Encodes the date as type G with the false flag into a new HexString and replaces the
        // stored date with it.
        HexString date = new HexString("", 2);
        date.setTypeG(value,false);
        ramData.setDate(date);
    }
    
    @Annotations.RawGetter(EnumParameters.CURRENT_TIME)
    public final TimePoint getCurrentTime() {
        // Hours, minutes and seconds live in three separate RAM fields, each decoded on its own;
        // stored values 13, 5 and 42 give TimePoint(13, 5, 42).
        int seconds = ramData.getSeconds().getTypeC(false).intValue();
        int minutes = ramData.getMinutes().getTypeC(false).intValue();
        int hours = ramData.getHours().getTypeC(false).intValue();
        return new TimePoint(hours, minutes, seconds);
    }
    
    @Annotations.RawSetter(EnumParameters.CURRENT_TIME)
    public final void setCurrentTime(TimePoint time) {
        // Reuses the HexString held for each field and overwrites it with the one-argument
        // setTypeC before storing it back, so each field keeps the byte width ramData already gave
        // it.
        HexString sec = ramData.getSeconds();
        HexString min = ramData.getMinutes();
        HexString hour = ramData.getHours();
        sec.setTypeC(Long.valueOf(time.getSecond()));
        min.setTypeC(Long.valueOf(time.getMinute()));
        hour.setTypeC(Long.valueOf(time.getHour()));
        ramData.setSeconds(sec);
        ramData.setMinutes(min);
        ramData.setHours(hour);
    }
    
    @Annotations.RawGetter(EnumParameters.LEAK_DURATION)
    public final Long getLeakDuration() {
        return ramData.getLeakageAnalysisDurationDays().getTypeC(false).longValue();
    }
    
    @Annotations.RawSetter(EnumParameters.LEAK_DURATION)
    public final void setLeakDuration(Long value) {
        // The one-byte array seeded with value.byteValue() only sizes the buffer, since setTypeC
        // then writes the encoded value into it; the validator's 0 to 255 range fits this single
        // byte.
        HexString leak = new HexString(new byte[]{value.byteValue()});
        leak.setTypeC(value,false);
        ramData.setLeakageAnalysisDurationDays(leak);
    }
    
    @Annotations.RawValidator(EnumParameters.LEAK_DURATION)
    public final EnumParameterErrorMessage validateLeakDuration(Long value) {
        if(value < 0 || value > 255){
        	return EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }
        return null;
    }
    
    @Annotations.RawGetter(EnumParameters.LEAK_RATE)
    public final Long getLeakRate() {
        return ramData.getLeakageThresholdMinutes().getTypeC(false).longValue();
    }
    
    @Annotations.RawSetter(EnumParameters.LEAK_RATE)
    public final void setLeakRate(Long value) {
        HexString leak = new HexString(new byte[]{value.byteValue()});
        leak.setTypeC(value,false);
        ramData.setLeakageThresholdMinutes(leak);
    }
    
    @Annotations.RawValidator(EnumParameters.LEAK_RATE)
    public final EnumParameterErrorMessage validateLeakRate(Long value) {
        if(value < 0 || value > 255){
        	return EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }
        return null;
    }
    
    @Annotations.RawGetter(EnumParameters.METER_COUNT)
    public final Long getMeterCount() {
        return ramData.getCounterIndex().getTypeC(false).longValue();
    }
    
    @Annotations.RawSetter(EnumParameters.METER_COUNT)
    public final void setMeterCount(Long value) {
    	// Unlike the other numeric setters, this one encodes into the existing counter field, so
    	// the width is whatever the stored counter already has.
    	HexString hex =ramData.getCounterIndex();
        hex.setTypeC(value,false);
        ramData.setCounterIndex(hex);
    }
    
    @Annotations.RawValidator(EnumParameters.METER_COUNT)
    public final EnumParameterErrorMessage validateMeterCount(Long value) {
        // The only validator here that tests for null, returning VALUE_EMPTY before the range test
        // would unbox the value.
        if(value == null){
        	return EnumParameterErrorMessage.VALUE_EMPTY;
        }
        if(value < 0 || value > 999999999){
        	return EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }
        return null;
    }
    
    @Annotations.RawGetter(EnumParameters.METER_UNIT)
    public final SelectableDimensionUnit getMeterUnit() {
        return getMeterUnitForVif(ramData.getPulseWeightVIF().getByteArray());
    }
    
    @Annotations.RawSetter(EnumParameters.METER_UNIT)
    public final void setMeterUnit(SelectableDimensionUnit meterUnit) {
        try {
            // Looks up the VIF code for the unit's data block; if the lookup throws, the exception
            // becomes ParameterUnknownValueException and the stored VIF is left unchanged.
            HexString vif = CompactProfileHelper.ProfileSpacing.findCode(meterUnit.getMbusDataBlock());
            ramData.setPulseWeightVIF(vif);
        } catch (MBusParseException e) {
            throw new ParameterUnknownValueException(e); 
        }
    }
    
    @Annotations.RawGetter(EnumParameters.OVERFLOW_DURATION)
    public final Long getOverflowDuration() {
        return ramData.getOverflowrateDurationMinutes().getTypeC(false).longValue();
    }
    
    @Annotations.RawSetter(EnumParameters.OVERFLOW_DURATION)
    public final void setOverflowDuration(Long value) {
        // One-byte buffer matching the 0 to 255 validator range; this setter uses the one-argument
        // setTypeC overload instead of passing false.
        HexString durationHex = new HexString(new byte[1]);
        durationHex.setTypeC(value);
        ramData.setOverflowrateDurationMinutes(durationHex);
    }
    
    @Annotations.RawValidator(EnumParameters.OVERFLOW_DURATION)
    public final EnumParameterErrorMessage validateOverflowDuration(Long value) {
        if(value > 255 || value < 0){
        	return EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }
        return null;
    }
    
    
	@Annotations.RawGetter(EnumParameters.RADIO_ENHANCED_FRAME_TYPE)
	public final EnumDisplayedNames getRadioEnhancedFrameType() {
		// The first byte is sign-extended to int, so only 0, 1 and 2 match a case. Any other
		// value, including bytes above 127 that become negative, leaves frameType null, and null
		// is returned.
		int frameTypeRaw = ramData.getRFMobileFrameConfigurationFrameType().getByteArray()[0];
		EnumDisplayedNames frameType = null;
		switch (frameTypeRaw) {
		case 0:
			frameType = EnumDisplayedNames.POSVAL_RADIO_ENHANCED_FRAME_TYPE_SHORT;
			break;
		case 1:
			frameType = EnumDisplayedNames.POSVAL_RADIO_ENHANCED_FRAME_TYPE_LONG;
			break;
		case 2:
			frameType = EnumDisplayedNames.POSVAL_RADIO_ENHANCED_FRAME_TYPE_VERY_LONG;
			break;
		}
		return frameType;
	}
    
	@Annotations.RawSetter(EnumParameters.RADIO_ENHANCED_FRAME_TYPE)
	public final void setRadioEnhancedFrameType(EnumDisplayedNames frameType) throws ParameterValidationException {
		int frameTypeRaw;
		// Inverse of the getter's mapping; null or any other constant throws
		// ParameterValidationException with VALUE_UNKNOWN before ramData is touched.
		if(EnumDisplayedNames.POSVAL_RADIO_ENHANCED_FRAME_TYPE_VERY_LONG == frameType){
			frameTypeRaw = 2;
		}else if(EnumDisplayedNames.POSVAL_RADIO_ENHANCED_FRAME_TYPE_LONG == frameType){
			frameTypeRaw = 1;
		}else if(EnumDisplayedNames.POSVAL_RADIO_ENHANCED_FRAME_TYPE_SHORT == frameType){
			frameTypeRaw = 0;
		}else{
			throw new ParameterValidationException(EnumParameterErrorMessage.VALUE_UNKNOWN, frameType);
		}
		HexString hString = ramData.getRFMobileFrameConfigurationFrameType();
		// Replaces the stored field's content with the single raw byte and writes the same object
		// back.
		hString.setByteArray((byte)frameTypeRaw);
		ramData.setRFMobileFrameConfigurationFrameType(hString);
	}
	
    @Annotations.RawGetter(EnumParameters.UNDERFLOW_DURATION)
    public final Long getUnderflowDuration() {
        return ramData.getUnderflowrateDuration().getTypeC(false).longValue();
    }
    
    @Annotations.RawSetter(EnumParameters.UNDERFLOW_DURATION)
    public final void setUnderflowDuration(Long value) {
        HexString hex = new HexString(new byte[2]);
        hex.setTypeC(value,false);
        ramData.setUnderflowrateDuration(hex);
    }
    
    @Annotations.RawValidator(EnumParameters.UNDERFLOW_DURATION)
    public final EnumParameterErrorMessage validateUnderflowDuration(Long value) {
        if(value > 65535 || value < 0){
        	return EnumParameterErrorMessage.VALUE_OUT_OF_RANGE;
        }
        return null;
    } 
}
