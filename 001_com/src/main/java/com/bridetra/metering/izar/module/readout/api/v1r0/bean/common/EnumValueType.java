/*
 * Value type categories, with a name lookup map built once when the class initializes.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

import java.util.HashMap;
import java.util.Map;

@ApiBeanMarker
public enum EnumValueType
{
    DOUBLE, DATE_TIME, DEVICEID,
    TELEGRAM, COMPACT_BLOCK, COMPACT_BLOCK_LIST,
    /**
     * Don't know which type of value
     */
    DEFAULT,
    /**
     * String value  
     */
    STRING;

    private static final Map<String, EnumValueType> LOOKUP_CODE = new HashMap<>();

    static
    {
        for (final EnumValueType item : values())
        {
            LOOKUP_CODE.put(item.name(), item);
        }
    }

    public static EnumValueType getFromCode(String code)
    {
        // This is an exact, case-sensitive name match: "DOUBLE" gives DOUBLE, while "double" or an
        // unknown name gives null instead of the exception valueOf would throw.
        return LOOKUP_CODE.get(code);
    }
}
