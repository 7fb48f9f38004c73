/*
 * Three selection-key constants without arguments. The key of each is the enum's simple class name
 * and the constant name joined by a double underscore, as in EnumEncoderFrame__CUSTOM, and
 * toString returns the same key.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum EnumEncoderFrame implements ISelectionKey {
    STANDARD,
    BRIDETRA_METERING,
    CUSTOM;

    /**
     * Shared read-only empty list that getArgs returns for every constant.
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
