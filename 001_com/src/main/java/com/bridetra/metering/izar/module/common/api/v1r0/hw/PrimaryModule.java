package com.bridetra.metering.izar.module.common.api.v1r0.hw;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Mutable bean without equals or hashCode, so two instances with equal fields are still different
 * objects.
 */
@ApiBeanMarker
public class PrimaryModule {
    private String name;
    private String address;
    private EnumPrimaryPhysicalLayer physicalLayer;
    private EnumPrimaryModuleType type;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(final String address) {
        this.address = address;
    }

    public EnumPrimaryPhysicalLayer getPhysicalLayer() {
        return physicalLayer;
    }

    public void setPhysicalLayer(final EnumPrimaryPhysicalLayer physicalLayer) {
        this.physicalLayer = physicalLayer;
    }

    public EnumPrimaryModuleType getType() {
        return type;
    }

    public void setType(final EnumPrimaryModuleType type) {
        this.type = type;
    }

    /**
     * This method returns the address value of this prtimary module in pretty (readable) form:
     * <p>
     * Example: 00:11:22:33:44:55.
     * </p>
     * 
     * @return the address in pretty (readable) form
     */
    public String getPrettyAddress() {
        return getPrettyAddress(address);
    }

    /**
     * This method returns the given address value in pretty (readable) form:
     * <p>
     * Example: 00:11:22:33:44:55.
     * </p>
     * 
     * @param address the raw address, may be <code>null</code>
     * @return the address in pretty (readable) form
     */
    public static String getPrettyAddress(final String address) {
        // Null becomes an empty string. Uppercasing with a fixed locale keeps the result
        // independent of the default locale. Colons are stripped, then one is inserted after every
        // pair except the last: "001122aabbcc" gives "00:11:22:AA:BB:CC", and an odd length "ABC"
        // gives "AB:C".
        return StringUtils.remove(StringUtils.defaultString(address).toUpperCase(Locale.ENGLISH), ':').replaceAll("(..)(?!$)", "$1:");
    }

    @Override
    public String toString() {
        // Only the address is shown, so modules with the same address print identically.
        return getPrettyAddress();
    }
}
