package com.bridetra.metering.izar.module.config.basic.api.v1r0.bean.parameter;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.DmNumber;
import com.bridetra.metering.izar.module.common.api.v1r0.bean.ISelectionKey;
import com.bridetra.metering.izar.module.common.api.v1r0.hexstring.HexString;
import com.bridetra.metering.izar.module.common.api.v1r0.time.DatePoint;
import com.bridetra.metering.izar.module.common.api.v1r0.time.TimePoint;

@ApiBeanMarker
public enum EnumParameterType {
    /**
     * Each constant fixes the Java class of its values, which getClazz returns and match checks
     * against.
     */
    BOOL(Boolean.class),
    STRING(String.class),
    HEX_STRING(HexString.class),
    INTEGER_NUMBER(Long.class),
    FLOAT_NUMBER(Double.class),
    FIXED_COMMA_NUMBER(DmNumber.class),
    DATE(DatePoint.class),
    TIME(TimePoint.class),
    SELECTION(ISelectionKey.class);

    private final Class<?> clazz;

    private EnumParameterType(final Class<?> clazz) {
        this.clazz = clazz;
    }

    /**
     * Getter of the corresponding java class for a type.
     */
    @ApiBeanMarker
    public final Class<?> getClazz() {
        return this.clazz;
    }

    /**
     * Check if the enum type parameter and the given type match in the meaning if the value with the given type can
     * set to the parameter with the given type.
     *
     * @param type type of the parameter
     * @param clazz type of the value
     * @return is match
     */
    public static <T> boolean match(final EnumParameterType type, final Class<T> clazz) {
        // Both numeric kinds accept any Number subclass, so an Integer or BigDecimal passes for
        // INTEGER_NUMBER although its class is Long; FLOAT_NUMBER is not widened this way.
        if (type == FIXED_COMMA_NUMBER || type == INTEGER_NUMBER) {
            return Number.class.isAssignableFrom(clazz);
        } else {
            // The value class must be the mapped class or a subtype of it; a null type or class
            // throws NullPointerException.
            return type.getClazz().isAssignableFrom(clazz);
        }
    }
}
