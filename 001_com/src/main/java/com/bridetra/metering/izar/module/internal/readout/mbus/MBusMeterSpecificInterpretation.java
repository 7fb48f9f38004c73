package com.bridetra.metering.izar.module.internal.readout.mbus;

import com.bridetra.metering.izar.module.readout.api.v1r0.bean.AbstractReadingData;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.frame.AbstractFrameDescMBus;
import com.bridetra.metering.izar.module.readout.api.v1r0.bean.semantic.ISemanticValue;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Every hook returns null, meaning "not applicable". Subclasses override single hooks.
 */
public class MBusMeterSpecificInterpretation {

	private static final Set<String> specialManufacturers;
	static {
		// Manufacturer codes that select SpecialManufacturerInterpretation.
		specialManufacturers = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("HYD", "DME", "SAP", "EWT", "SPL")));
	}

	/**
	 * The DME check comes first. A DME meter with version 0x80 and medium "08" gets
	 * ErrorFlagInterpretation even though DME is also in the special set.
	 */
	public static final <T extends AbstractFrameDescMBus> MBusMeterSpecificInterpretation forReading(AbstractReadingData<T, ISemanticValue> reading) {
		AbstractFrameDescMBus descMBus = reading.getFrameDescription();
		if (StringUtils.equals(descMBus.getManufacturer(), "DME")
				&& descMBus.getVersion() == 0x80
				&& StringUtils.equals(descMBus.getMediumByte(), "08")) {
			return new ErrorFlagInterpretation(descMBus.getErrorFlagBytes());
		}
		else if (specialManufacturers.contains(descMBus.getManufacturer())) {
			return new SpecialManufacturerInterpretation();
		}
		return new MBusMeterSpecificInterpretation();
	}

	/**
	 * string and vif/vife handling
	 *
	 */
	public static enum StringVIFInterpretationMode {
		/** interpret strings after the vif string as: <i>vif-byte</i> followed by <i>vife-block</i> */
		VIF_VIFE_STRING,

		/** interpret string after the vif string as: <i>vif-byte</i>, followd by <i>string</i> and the <i>vife-block</i> */
		VIF_STRING_VIFE,

		/** use default behaviour of interpretation and change it, if necessary */
		SMART,
	}

	/**
	 * Hook for meter-specific interpretation details.
	 * Returns null if the hook is not applicable to the meter in question.
	 *
	 * @return string-vif mode, see {@link StringVIFInterpretationMode}
	 */
	public StringVIFInterpretationMode getStringVifMode() {
		return null;
	}

	/**
	 * Hook for meter-specific interpretation details.
	 * Returns null if the hook is not applicable to the meter in question.
	 */
	public Boolean isAlwaysTrue() {
		return null;
	}

	public Boolean isInverted() {
		return null;
	}

	public Boolean isValueEncoded() {
		return null;
	}

	public Boolean isErrorFlagSet() {
		return null;
	}

}
