package com.evnevan.device.module.izar.rc.pulse.g4.context;

import com.evnevan.device.module.izar.rc.pulse.g4.Annotations;
import com.evnevan.device.module.izar.rc.pulse.g4.EnumParameters;
import com.evnevan.device.module.izar.rc.pulse.g4.IRamData;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Context of the ownership number: ASCII text at the end of its 14 RAM bytes, as long as the
 * length byte says.
 */
public final class ContextOwnershipNumber {

	@Annotations.DeviceInject
	private IRamData ramData;

	@Annotations.RawGetter(EnumParameters.OWNERSHIP_NUMBER)
	public String getRawValue() {
		final byte[] number = ramData.getOwnershipNumber().getByteArray();
		final int length = Math.min(number.length, ramData.getOwnershipNumberLength().getTypeC(false).intValue());
		return new String(Arrays.copyOfRange(number, number.length - length, number.length), StandardCharsets.US_ASCII);
	}
}
