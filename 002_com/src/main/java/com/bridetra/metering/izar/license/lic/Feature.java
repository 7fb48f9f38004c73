/*
 * Enumerates licensable features, each carrying a long bit mask and a display label, both fixed at
 * construction and exposed through getters.
 */
package com.bridetra.metering.izar.license.lic;

public enum Feature {
	/**
	 * The interpretation masks all include bit 0x100, so where every bit must match, INTERPRET_OMS
	 * (0x101) requires both 0x100 and 0x001.
	 */
	INTERPRET_HEAD(0x100L, "IZAR@LIBRARY Interpretation HEAD"),
	INTERPRET_OMS(0x101L, "IZAR@LIBRARY Interpretation OMS"),
	INTERPRET_REALDATA(0x102L, "IZAR@LIBRARY Interpretation RealData"),
	INTERPRET_PRIOS(0x104L, "IZAR@LIBRARY Interpretation Prios"),
	INTERPRET_PRIOS_SCR(0x108L, "IZAR@LIBRARY Interpretation Prios SCR"),
	INTERPRET_MBUS_WIRED(0x300L, "IZAR@LIBRARY Interpretation Wired M-Bus"),
	MBUS_WIRED(0x80L, "IZAR@LIBRARY Wired M-Bus management"),
	CONFIG_BASIC(0x110L, "IZAR@LIBRARY Configuration Basic"),
	CONFIG_ADVANCED(0x130L, "IZAR@LIBRARY Configuration Advanced"),
	/**
	 * CONFIG_EXPERT 0x40110 is CONFIG_BASIC's 0x110 plus 0x40000, and CONFIG_ADVANCED 0x130 adds
	 * 0x20, so a holder of either also carries every basic bit.
	 */
	CONFIG_EXPERT(0x40110L, "IZAR@LIBRARY Configuration Expert"),
	CONFIG_MBUS_WIRED(0x500L, "IZAR@LIBRARY Configuration Wired M-Bus"),
	TWO_WAY(0x140L, "IZAR@LIBRARY Primary 2-way"),
	TEST(0x8000L, "Test license"),
	MOBILE_READING(0x1030FL, "IZAR@MOBILE 2 Reading"),
	MOBILE_XLSX_2000(0x20000L, "IZAR@MOBILE XLSX 2000"),
	MOBILE_EXPERT(0x40030L, "IZAR@MOBILE SET Expert"),
	MOBILE_TESTLAB_SHARKY(0x80000L, "IZAR@MOBILE SET Test Lab Sharky"),
	MOBILE_TESTLAB_HYDRUS(0x100000L, "IZAR@MOBILE SET Test Lab Hydrus"),
	MOBILE_TESTLAB_RAY6(0x200000L, "IZAR@MOBILE SET Test Lab Ray 6"),
	MOBILE_SET_RDC(0x400000L, "IZAR@MOBILE SET RDC"),
	MOBILE_DM_INTERNAL(0x800000L, "IZAR@MOBILE SET DM internal"),
	MOBILE_ADHOC(0x1000000L, "IZAR@MOBILE Adhoc"),
	/**
	 * NET masks start at bit 32, beyond the 32 feature bits a type-1 license yields in
	 * LicenseVerifier.hasFeature, so only a type-2 license can hold them.
	 */
	NET_BASIC(0x100000000L, "IZAR@NET 2 Basic Package"),
	NET_ON_DEMAND_READING(0x200000000L, "IZAR@NET 2 On Demand Reading"),
	NET_FIXED_NETWORK(0x400000000L, "IZAR@NET 2 Fixed Network"),
	NET_MOBILE(0x800000000L, "IZAR@NET 2 Mobile"),
	NET_ANALYSIS(0x1000000000L, "IZAR@NET 2 Analysis"),
	NET_REST(0x2000000000L, "IZAR@NET 2 REST-API"),
	NET_SMS(0x4000000000L, "IZAR@NET 2 Alarming"),
	NET_PLUS_PORTAL(0x8000000000L, "IZAR PLUS Portal"),
	NET_WATER_GRID_LOSS(0x10000000000L, "Water Grid Loss"),
	NET_NETWORK_MONITORING(0x20000000000L, "Network Monitoring");

	/**
	 * A long, since masks reach bit 41.
	 */
	private final long mask;
	private final String label;

	private Feature(final long mask, final String label) {
		this.mask = mask;
		this.label = label;
	}

	public final long getMask() {
		return mask;
	}

	public final String getLabel() {
		return label;
	}
}
