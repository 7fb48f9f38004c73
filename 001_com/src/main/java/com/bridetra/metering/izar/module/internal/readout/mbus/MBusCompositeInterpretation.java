/*
 * Answers each interpretation setting by asking the meter-specific interpretation first, then the
 * shared defaults, then a fixed fallback. A layer is consulted only when the one before it returns
 * null. Both layers are set once in the constructor and are only read afterwards.
 */
package com.bridetra.metering.izar.module.internal.readout.mbus;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

/**
 * Meter specific interpretation falling back to default settings.
 */
public final class MBusCompositeInterpretation extends MBusMeterSpecificInterpretation {

	/**
	 * Second layer, consulted only when the meter-specific interpretation returns null for a
	 * setting.
	 */
	private SmartVifInterpretation					defaults			= null;
	private MBusMeterSpecificInterpretation			meterInterpretation	= null;

	private int										nextIndex			= -1;
	private int										lastKey				= -1;

	public <T extends AbstractFrameDescMBus> MBusCompositeInterpretation(
			SmartVifInterpretation smartVifInterpretation, AbstractReadingData<T, ISemanticValue> meterSpecification) {

		defaults = smartVifInterpretation;
		// The meter-specific layer is derived from the reading through forReading and takes
		// precedence over the defaults in every getter.
		meterInterpretation = MBusMeterSpecificInterpretation.forReading(meterSpecification);

	}

	private int resolveIndex(Integer explicit, Integer key) {
		int newValue;
		if (explicit != null) {
			newValue = explicit;
		} else {
			if (lastKey == key) {
				newValue = nextIndex + 1;
			} else {
				newValue = nextIndex;
				nextIndex--;
			}
			lastKey = key;
		}
		return newValue;
	}

	@Override
	public final StringVIFInterpretationMode getStringVifMode() {
		if (meterInterpretation.getStringVifMode() != null) {
			return meterInterpretation.getStringVifMode();
		} else if (defaults.getStringVifMode() != null) {
			return defaults.getStringVifMode();
		}
		// SMART is used only when neither layer sets a mode.
		return StringVIFInterpretationMode.SMART;
	}

	@Override
	public final Boolean isAlwaysTrue() {
		if (meterInterpretation.isAlwaysTrue() != null) {
			return meterInterpretation.isAlwaysTrue();
		} else if (defaults.isAlwaysTrue() != null) {
			return defaults.isAlwaysTrue();
		}
		return Boolean.FALSE;
	}

	@Override
	public final Boolean isInverted() {
		if (meterInterpretation.isInverted() != null) {
			return meterInterpretation.isInverted();
		} else if (defaults.isInverted() != null) {
			return defaults.isInverted();
		}
		return Boolean.FALSE;
	}

	@Override
	public final Boolean isValueEncoded() {
		if (meterInterpretation.isValueEncoded() != null) {
			return meterInterpretation.isValueEncoded();
		} else if (defaults.isValueEncoded() != null) {
			return defaults.isValueEncoded();
		}
		// Unlike the other flags, this one falls back to TRUE when neither layer decides.
		return Boolean.TRUE;
	}

	@Override
	public final Boolean isErrorFlagSet() {
		if (meterInterpretation.isErrorFlagSet() != null) {
			return meterInterpretation.isErrorFlagSet();
		} else if (defaults.isErrorFlagSet() != null) {
			return defaults.isErrorFlagSet();
		}
		// A null from both layers means FALSE here, so callers never receive null from this class.
		return Boolean.FALSE;
	}

}
