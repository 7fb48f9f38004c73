/*
 * Three selection-key constants with no arguments; getKey and toString give the enum's simple
 * class name, a double underscore and the constant name, e.g. EnumMidLoop__MAX.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum EnumMidLoop  implements ISelectionKey {
    MIN,
    MEDIUM,
    MAX;


    /**
     * A single empty read-only list backs getArgs for all constants, so callers cannot add
     * arguments.
     */
    private static final List<String> ARGS = Collections.unmodifiableList( new ArrayList<String>(0));

    @Override
    public final List<String> getArgs(){
        return ARGS;
    }

    @Override
    public final String getContext() {
        return this.getClass().getSimpleName();
    }

    @Override
    public final String getKey() {
        return getContext() + "__" + getName();
    }

    @Override
    public final String getName() {
        return this.name();
    }


    @Override
    public final String toString() {
        return getKey();
    }

}
