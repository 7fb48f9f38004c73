/*
 * Wraps an optional integer as translatable text keyed by this class's full name. The simple name
 * is passed along with the value's decimal string, or without it when the value is null. Lombok
 * generates the constructor, getter, equals, hashCode and toString.
 */
package com.evnevan.device.module.common;

import com.bridetra.metering.izar.module.common.api.v1r0.ITranslatable;
import com.bridetra.metering.izar.module.common.api.v1r0.service.ITranslationSPI;

import lombok.Data;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
@Data
public final class TranslatableQp implements ITranslatable {

    private final Integer value;

    @Override
    public String translate(final ITranslationSPI service) {
        if (value == null) {
            return service.translate(this.getClass().getName(), this.getClass().getSimpleName());
        }
        else {
            return service.translate(this.getClass().getName(), this.getClass().getSimpleName(),
                value.toString());
        }
    }
}
