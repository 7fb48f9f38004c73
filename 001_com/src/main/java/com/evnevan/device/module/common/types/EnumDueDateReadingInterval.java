package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;

import java.util.Collections;
import java.util.List;

/**
 * How often a due date value is stored. Selectable by the key
 * "EnumDueDateReadingInterval__" followed by the constant's name.
 */
public enum EnumDueDateReadingInterval implements ISelectionKey {
    DAY,
    WEEK,
    MONTH,
    YEAR;

    @Override
    public String getContext() {
        return EnumDueDateReadingInterval.class.getSimpleName();
    }

    @Override
    public String getName() {
        return name();
    }

    @Override
    public List<String> getArgs() {
        return Collections.emptyList();
    }

    @Override
    public String getKey() {
        return getContext() + SEPARATOR + name();
    }

    @Override
    public String toString() {
        return getKey();
    }
}
