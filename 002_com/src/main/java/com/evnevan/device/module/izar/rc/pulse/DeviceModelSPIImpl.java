/*
 * Tells the platform which device module this code serves, the IZAR radio RC pulse module, and
 * where its resources are. These are a set of matcher property files, one per supported device
 * variant, and one default communication parameters file, all given as classpath paths under this
 * package. It also names the license feature needed to use the module.
 */
package com.evnevan.device.module.izar.rc.pulse;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelSPI;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class DeviceModelSPIImpl implements IDeviceModelSPI {

	@Override
	public final EnumDeviceModule getSupportedDevice() {
		return EnumDeviceModule.IZAR_RADIO_RC_PULSE;
	}

	private static void add(final Set<String> list, final String name) {
		// Builds a classpath resource path. For example, "80_HYD_RCH" becomes
		// "/com/evnevan/device/module/izar/rc/pulse/matcher/80_HYD_RCH.properties".
		list.add("/com/evnevan/device/module/izar/rc/pulse/matcher/" + name
				+ ".properties");
	}

	/**
	 * Builds a fresh HashSet on each call and returns it read-only. Iteration order therefore does
	 * not follow the order of the add calls, and a name added twice would collapse to one entry.
	 */
	@Override
	public final Set<String> getSupportedMatchers() {
		final Set<String> list = new HashSet<>();
		// if you want to support a special device add it here as "xx_YYY_ZZZ"
		add(list, "78_DME_RCI_R4");
		add(list, "78_SAP_RCI_R4_PL");
		add(list, "79_SAP_RCI_R4_Light");
		add(list, "79_DME_RCI_R4_Light");
		add(list, "80_EWT_RCH");
		add(list, "80_HYD_RCH");
		add(list, "80_SAP_RCH");
		add(list, "81_EWT_RE");
		add(list, "81_HYD_RE");
		add(list, "81_SAP_RE");
		add(list, "85_EWT_RCH");
		add(list, "85_HYD_RCH");
		add(list, "85_SAP_RCH");
		add(list, "86_EWT_RE");
		add(list, "86_HYD_RE");
		add(list, "86_SAP_RE");
		add(list, "87_EWT_RCI");
		add(list, "87_HYD_RCI");
		add(list, "87_SAP_RCI");
		add(list, "89_SAP_RCI_Light");
		add(list, "8C_HYD_RCI_W");
		add(list, "8C_SAP_RCI_W");
		add(list, "8E_SAP_RCI_R4_W");
		return Collections.unmodifiableSet(list);
	}

	/**
	 * A single fixed classpath path. Unlike the matchers it is not built by add, so a change of
	 * the package path must be made here as well.
	 */
	@Override
	public final String getSupportedComParams() {
		return "/com/evnevan/device/module/izar/rc/pulse/communication/default.properties";
	}

	@Override
	public final Feature getRequiredFeature() {
		return Feature.CONFIG_BASIC;
	}

}
