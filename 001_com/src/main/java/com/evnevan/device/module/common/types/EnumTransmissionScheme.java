/*
 * Eleven selection-key constants without arguments. Each exposes the enum's simple class name as
 * context and its constant name as name, and both getKey and toString combine them as context,
 * double underscore, name, e.g. EnumTransmissionScheme__MOBILE_R3.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum EnumTransmissionScheme implements ISelectionKey {
    MOBILE_R3,
    MOBILE_R4,
    FIXED_NETWORK_R3,
    FIXED_NETWORK_R4,
    FIXED_NETWORK_READY,
    FIXED_NETWORK_LIGHT,
    FIXED_NETWORK_READY_C,
    FIXED_NETWORK,
    R4_OPTIMIZED,
    MOBILE,
    CUSTOM;

    private static final List<String> ARGS = Collections.unmodifiableList( new ArrayList<String>(0));

    @Override
    public final String getContext() {
        return this.getClass().getSimpleName();
    }

    @Override
    public final String getName() {
        return this.name();
    }


    @Override
    public final List<String> getArgs(){
        return ARGS;
    }

    @Override
    public final String getKey() {
        // Built from getContext and getName, so renaming a constant or the enum changes every key
        // it produces.
        return getContext() + "__" + getName();
    }


    @Override
    public final String toString() {
        return getKey();
    }
}
