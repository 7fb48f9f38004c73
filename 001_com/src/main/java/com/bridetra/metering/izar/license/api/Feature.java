/*
 * Lists the licensable features, each pairing a bit mask with a display label, and callers test
 * these masks against the feature bits of a license. A mask may hold several bits, and masks
 * overlap, so one granted bit pattern can satisfy more than one feature. TERTIARY_CFG_RDC and
 * MOBILE_SET_RDC carry the same mask, so a bit test cannot tell them apart.
 */
package com.bridetra.metering.izar.license.api;

public enum Feature implements ILicenseFeature {
    INTERPRET_HEAD(0x100, "IZAR@LIBRARY Interpretation HEAD"),
    INTERPRET_OMS(0x101, "IZAR@LIBRARY Interpretation OMS"),
    INTERPRET_REALDATA(0x102, "IZAR@LIBRARY Interpretation RealData"),
    INTERPRET_PRIOS(0x104, "IZAR@LIBRARY Interpretation Prios"),
    INTERPRET_PRIOS_SCR(0x108, "IZAR@LIBRARY Interpretation Prios SCR"),
    INTERPRET_MBUS_WIRED(0x300, "IZAR@LIBRARY Interpretation Wired M-Bus"),
    MBUS_WIRED(0x380, "IZAR@LIBRARY Wired M-Bus management"),
    /**
     * CONFIG_BASIC (0x110) is a subset of CONFIG_ADVANCED (0x130) and CONFIG_EXPERT (0x40110), so
     * under an all-bits test a license granting either of those also grants the basic one.
     */
    CONFIG_BASIC(0x110, "IZAR@LIBRARY Configuration Basic"),
    CONFIG_ADVANCED(0x130, "IZAR@LIBRARY Configuration Advanced"),
    CONFIG_EXPERT(0x40110, "IZAR@LIBRARY Configuration Expert"),
    CONFIG_MBUS_WIRED(0x700, "IZAR@LIBRARY Configuration Wired M-Bus"),
    TWO_WAY(0x140, "IZAR@LIBRARY Primary 2-way"),
    TERTIARY_COM_BINFILE(0x4100, "IZAR@LIBRARY Tertiary Communication - BIN File"),
    TERTIARY_COM_XMLFILE(0x2100, "IZAR@LIBRARY Tertiary Communication - XML File"),
    TERTIARY_CFG_RDC(0x400000, "IZAR@LIBRARY Tertiary RDC Configuration"),
    TEST(0x08000, "Test license"),
    MOBILE_READING(0x1030F, "IZAR@MOBILE 2 Reading"),
    MOBILE_XLSX_2000(0x020000, "IZAR@MOBILE XLSX 2000"),
    MOBILE_EXPERT(0x40730, "IZAR@MOBILE SET Expert"),
    MOBILE_TESTLAB_SHARKY(0x080000, "IZAR@MOBILE SET Test Lab Sharky"),
    MOBILE_TESTLAB_HYDRUS(0x100000, "IZAR@MOBILE SET Test Lab Hydrus"),
    MOBILE_TESTLAB_RAY6(0x200000, "IZAR@MOBILE SET Test Lab Ray 6"),
    MOBILE_SET_RDC(0x400000, "IZAR@MOBILE SET RDC"),
    MOBILE_DM_INTERNAL(0x800000, "IZAR@MOBILE SET DM internal"),
    MOBILE_ADHOC(0x1000000, "IZAR@MOBILE Adhoc"),
    // IZAR@NET
    NET_BASIC(0x1_0000_630FL, "IZAR@NET 2 Basic Package"),
    NET_ON_DEMAND_READING(0x2_0000_0380L, "IZAR@NET 2 On Demand Reading"),
    NET_FIXED_NETWORK(0x4_0000_0380L, "IZAR@NET 2 Fixed Network"),
    NET_MOBILE(0x8_0000_0000L, "IZAR@NET 2 Mobile"),
    NET_ANALYSIS(0x10_0000_0000L, "IZAR@NET 2 Analysis"),
    NET_REST(0x20_0000_0000L, "IZAR@NET 2 REST-API"),
    NET_SMS(0x40_0000_0000L, "IZAR@NET 2 Alarming"),
    NET_PLUS_PORTAL(0x80_0000_0000L, "IZAR PLUS Portal"),
    NET_WATER_GRID_LOSS(0x100_0000_0000L, "Water Grid Loss"),
    NET_NETWORK_MONITORING(0x200_0000_0000L, "Network Monitoring"),
    /**
     * This mask is the long sign bit, so its value is negative; the next two masks add the next
     * lower bits, so HOME_EBILL (0xE000...) contains the bits of both HOME_CONSUMPTION and
     * HOME_MY_METER.
     */
    HOME_MY_METER(0x8000_0000_0000_0000L, "IZAR@HOME My Meter"),
    HOME_CONSUMPTION(0xC000_0000_0000_0000L, "IZAR@HOME Consumption"),
    HOME_EBILL(0xE000_0000_0000_0000L, "IZAR@HOME e-Bill");

    /**
     * Bit pattern that is compared with a license's feature bits; it may hold more than one bit.
     */
    private final long mask;

    private final String label;


    private Feature(final long mask, final String label) {
        this.mask = mask;
        this.label = label;
    }

    @Override
    public final long getMask() {
        return this.mask;
    }

    @Override
    public final String getLabel() {
        return this.label;
    }

}
