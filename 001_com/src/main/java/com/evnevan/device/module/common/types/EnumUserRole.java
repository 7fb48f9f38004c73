/*
 * Seven selection-key constants carrying no arguments; the key returned by getKey and toString is
 * the enum's simple class name, a double underscore and the constant name, e.g.
 * EnumUserRole__LABORATORY.
 */
package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum EnumUserRole implements ISelectionKey {
    CONSUMER,
    UTILITY,
    TECHNICAL_SERVICE,
    LABORATORY,
    REPAIR,
    MANUFACTURER,
    ERROR;

    /**
     * Shared read-only empty list, so getArgs allocates nothing and callers cannot add arguments.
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
