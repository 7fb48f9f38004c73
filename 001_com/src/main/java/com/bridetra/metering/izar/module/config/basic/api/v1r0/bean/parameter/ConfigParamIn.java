/*
 * Mutable bean pairing a configuration parameter with a value of type T.
 */
package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public class ConfigParamIn<T> {

    private IParameter parameter;
    private T          value;

    public ConfigParamIn() {
        super();
    }

    /**
     * Sets only the value, so the parameter stays null until setParameter is called; callers must
     * set both.
     */
    public ConfigParamIn(final T value) {
        super();
        this.value = value;
    }

    public final IParameter getParameter() {
        return this.parameter;
    }

    public final void setParameter(final IParameter parameter) {
        this.parameter = parameter;
    }

    public final T getValue() {
        return this.value;
    }

    public final void setValue(final T value) {
        this.value = value;
    }
}
