/*
 * Describes this device module to the platform's device model SPI. It supports IR_T_EXT_ST, lists
 * a single matcher properties file in a matcher folder derived from that module's package name,
 * returns null for COM parameters, and requires the CONFIG_BASIC feature.
 */
package com.evnevan.device.module.izar.re.st.rd;

import com.bridetra.metering.izar.license.api.Feature;
import com.bridetra.metering.izar.module.internal.iface.device.EnumDeviceModule;
import com.bridetra.metering.izar.module.internal.iface.device.common.IDeviceModelSPI;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class DeviceModelSPIImpl implements IDeviceModelSPI {

    private final String packageFolder;

    public DeviceModelSPIImpl() {
        // The package name's dots become slashes, so a package a.b.c gives the folder
        // "/a/b/c/matcher/".
        packageFolder = "/" + getSupportedDevice().getPackageName().replace('.', '/') + "/matcher/";
    }

    @Override
    public final EnumDeviceModule getSupportedDevice() {
        return EnumDeviceModule.IR_T_EXT_ST;
    }

    @Override
    public final Set<String> getSupportedMatchers() {

        final Set<String> matcherList = new HashSet<>();
        matcherList.add(packageFolder + "Izarstrealdatav8820.properties");
        // Callers receive an unmodifiable view and cannot add matchers.
        return Collections.unmodifiableSet(matcherList);
    }

    @Override
    public final String getSupportedComParams() {
        return null;
    }

    @Override
    public final Feature getRequiredFeature() {
        return Feature.CONFIG_BASIC;
    }

}
