package com.evnevan.device.module.common.types;

import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base of the selectable values of the device modules. The key is the context, the separator, the
 * name and each argument after an argument separator, e.g. "SelectableDeviceType__WATER_07"; it is
 * also the text of the value, and two keys are equal when their texts are.
 */
public abstract class AbstractSelectionKey implements ISelectionKey {

    private final String context;

    private final String name;

    private final List<String> args;

    protected AbstractSelectionKey(final String context, final String name, final String... args) {
        this.context = context;
        this.name = name;
        this.args = Collections.unmodifiableList(Arrays.asList(args));
    }

    @Override
    public final String getContext() {
        return context;
    }

    @Override
    public final String getName() {
        return name;
    }

    @Override
    public final List<String> getArgs() {
        return args;
    }

    @Override
    public final String getKey() {
        final StringBuilder key = new StringBuilder(context).append(SEPARATOR).append(name);
        for (final String arg : args) {
            key.append(ARG_SEPARATOR).append(arg);
        }
        return key.toString();
    }

    /**
     * @return whether the key equals one of the given keys
     */
    public final boolean equalsAny(final AbstractSelectionKey... keys) {
        return Arrays.asList(keys).contains(this);
    }

    @Override
    public int hashCode() {
        return getKey().hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        return obj instanceof AbstractSelectionKey && getKey().equals(((AbstractSelectionKey) obj).getKey());
    }

    @Override
    public String toString() {
        return getKey();
    }
}
