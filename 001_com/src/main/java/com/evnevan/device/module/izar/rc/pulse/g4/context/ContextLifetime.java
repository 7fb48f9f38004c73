/*
 * Keeps the lifetime value stored in RAM in line with the radio frame settings and the radio
 * on/off state. On its first call, getRawValue records the current frame type, frame gap, lifetime
 * and radio state as former values, then reports the stored day count rounded to a semester and
 * clamped. When the frame type or gap changes, onChangeParameter scales the stored lifetime by the
 * ratio of the new factor to the old one from getFactor. When the RF control changes,
 * onChangeOnOff multiplies or divides the lifetime by the current factor. Both handlers read the
 * former fields and then update them.
 */
package com.evnevan.device.module.izar.rc.pulse.g4.context;

import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.internal.iface.device.IDeviceModel;
import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumRamVariables;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;
import com.evnevan.device.module.util.internal.LifetimeCalculator;

public final class ContextLifetime
{
	@Annotations.DeviceInject
	private IRamData ramData;

	@Annotations.DeviceInject
	private IDeviceModel deviceModel;

	/**
	 * The former fields are captured lazily by getRawValue and describe the settings the stored
	 * lifetime was last scaled for.
	 */
	private Long formerEnhancedFrameType;

	private Long formerAmountOfShort;

	private Long formerLifetime;

	private Boolean formerRadioEnabled;

	private Long getLifeDaysFromRam()
	{
		long rawValue = ramData.getLifetime().getTypeC(false);
		return rawValue;
	}

	private boolean matchSettings_long(long eft)
	{
		// Bit 0 of the frame type alone selects the long-frame case.
		if ((eft & 0b01) == 0b01)
		{
			return true;
		}
		return false;
	}

	private boolean matchSettings_5Short_1VeryLong(long eft, long gap)
	{
		// extendet with long
		if ((eft & 0b10) != 0b10)
		{
			return false;
		}

		if (gap != 5)
		{
			return false;
		}
		return true;
	}

	private boolean matchSettings_noShort(long eft, long gap)
	{
		// with enhanced mode
		if ((eft & 0b10) != 0b10)
		{
			return false;
		}

		// without fast frames
		if (gap != 0)
		{
			return false;
		}
		return true;
	}

	/**
	 * The radio counts as enabled when bit 0 of the RF control value is set.
	 */
	private Boolean getRadioEnabled()
	{
		return ((ramData.getRFControl().getTypeC() & 0x1) == 0x1) ? true : false;
	}

	@Annotations.RawGetter(EnumParameters.LIFETIME)
	public Double getRawValue()
	{
		// set rf configurations as formerValues if not set
		if (formerEnhancedFrameType == null)
		{
			long hsPowerMode = ramData.getRFMobileFrameConfigurationFrameType().getByteArray()[0] & 0xFF;
			formerEnhancedFrameType = hsPowerMode;
		}

		if (formerAmountOfShort == null)
		{
			long amountOfShort = ramData.getRFMobileFrameConfigurationFrameGap().getTypeC(false);
			formerAmountOfShort = amountOfShort;
		}

		if (formerLifetime == null)
		{
			formerLifetime = getLifeDaysFromRam();
		}

		if (formerRadioEnabled == null)
		{
			formerRadioEnabled = getRadioEnabled();
		}

		// get lifetime in days
		long newLifetimeAsDays = getLifeDaysFromRam();

		// round first to semester
		int generation = deviceModel.getDeviceRuntimeData().getDeviceGeneration();
		// The upper bound is 16 for generation 126 and 15 otherwise; the day count is rounded to a
		// semester and then clamped to the range from 0 to that bound.
		double maxValue;

		// get max values
		if (generation == 126)
		{
			maxValue = 16D;
		} else
		{
			maxValue = 15.0D;
		}

		double days = newLifetimeAsDays;
		days = LifetimeCalculator.roundDaysToSemester(days, 0D, maxValue);

		// check if range is valid!
		days = LifetimeCalculator.checkRange(days, 0D, maxValue);

		return days;
	}

	private Double getFactor(long eft, long gap)
	{
		// pick the lifetime factor matching the frame settings
		Double factor;

		int generation = deviceModel.getDeviceRuntimeData().getDeviceGeneration();
		// Generation 126 uses one factor whatever the frame settings. Otherwise the checks run in
		// order: eft 3 with gap 5 gets 0.5523 from the first match, eft 3 with gap 0 gets 0.4787
		// from the long check, and the no-short case is reached only when bit 0 is clear. With no
		// match the factor is 1.
		if (generation == 126)
		{
			factor = 0.7079646017699115;
		}

		else if (matchSettings_5Short_1VeryLong(eft, gap))
		{
			factor = 0.552305053969535;
		}

		else if (matchSettings_long(eft))
		{
			factor = 0.4786643801069303;
		}

		else if (matchSettings_noShort(eft, gap))
		{
			factor = 0.552305053969535;
		}

		else
		{
			factor = 1D;
		}

		return factor;
	}

	private void setRawValue(Long rawValue)
	{
		// The HexString returned by getLifetime is overwritten with the new value and then handed
		// back to the RAM data.
		HexString hsLifetime = this.ramData.getLifetime();
		hsLifetime.setTypeB(rawValue, false);

		this.ramData.setLifetime(hsLifetime);
	}

	@Annotations.RamChange(value = EnumParameters.LIFETIME, ramVariables = {
			EnumRamVariables.RF_MOBILE_FRAME_CONFIGURATION_FRAME_TYPE,
			EnumRamVariables.RF_MOBILE_FRAME_CONFIGURATION_FRAME_GAP })
	public void onChangeParameter()
	{
		// get new ram. values and calculate new lifetime
		long newEft = ramData.getRFMobileFrameConfigurationFrameType().getByteArray()[0] & 0xFF;
		long newAmount = ramData.getRFMobileFrameConfigurationFrameGap().getTypeC(false).intValue();

		Double newFactor = getFactor(newEft, newAmount);
		Double oldFactor = getFactor(formerEnhancedFrameType.intValue(), formerAmountOfShort.intValue());

		Long newLifetime = getLifeDaysFromRam();

		if (newFactor != null && oldFactor != null)
		{
			// Example: a lifetime of 3000 with former eft 0 and gap 0 (factor 1) changed to eft 1
			// gives round(3000 × 0.4787 / 1) = 1436.
			newLifetime = Math.round(newLifetime * (newFactor / oldFactor));
			setRawValue(newLifetime);
		}

		// set old Values
		formerAmountOfShort = newAmount;
		formerEnhancedFrameType = newEft;
		formerLifetime = newLifetime;
	}

	@Annotations.RamChange(value = EnumParameters.LIFETIME, ramVariables = EnumRamVariables.RF_CONTROL)
	public void onChangeOnOff()
	{
		// get new ram. values and calculate new lifetime
		int newEft = ramData.getRFMobileFrameConfigurationFrameType().getByteArray()[0] & 0xFF;
		int newAmount = ramData.getRFMobileFrameConfigurationFrameGap().getTypeC(false).intValue();
		boolean newRadioEnabled = getRadioEnabled();

		Double newFactor = getFactor(newEft, newAmount);

		Long newLifetime = getLifeDaysFromRam();

		// radio turned on
		if (newRadioEnabled && !formerRadioEnabled)
		{
			// Switching the radio on multiplies by the factor and switching it off divides by it,
			// so 1436 with factor 0.4787 goes back to 3000. If the on/off state is unchanged, the
			// value read is written back as it is.
			newLifetime = Math.round(newLifetime * newFactor);
		}

		// radio turned off
		else if (!newRadioEnabled && formerRadioEnabled)
		{
			newLifetime = Math.round(newLifetime / newFactor);
		}

		setRawValue(newLifetime);

		formerRadioEnabled = newRadioEnabled;
		formerLifetime = newLifetime;
	}

	protected IRamData getRamData()
	{
		return ramData;
	}

	protected void setRamData(IRamData ramData)
	{
		this.ramData = ramData;
	}

	protected IDeviceModel getDeviceModel()
	{
		return deviceModel;
	}

	protected void setDeviceModel(IDeviceModel deviceModel)
	{
		this.deviceModel = deviceModel;
	}

}
