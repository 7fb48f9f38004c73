/*
 * Content type of a frame as a numeric code from 0 to 3, where each constant's value equals its
 * ordinal.
 */
package com.bridetra.metering.izar.module.readout.api.v1r0.bean.common;

import com.bridetra.metering.izar.annotation.ApiBeanMarker;

@ApiBeanMarker
public enum EnumFrameContentType
{
    STANDARD (0x00),
    SIGNED (0x01),
    STATIC (0x02),
    RESERVED (0x03);
    
    private final int value;
    
    private EnumFrameContentType(int newValue)
    {
        value=newValue;
    }
    
    public final int getValue()
    {
        return value;
    }
    
    public static EnumFrameContentType ofValue(int value)
    {
        EnumFrameContentType enumContentType;
        // The mapping is explicit rather than by ordinal. Any value outside 0 to 3, for example 4
        // or -1, throws IllegalArgumentException, so callers must validate or mask raw input
        // first.
        switch (value) {
        case 0x00:
            enumContentType=STANDARD;
            break;
            
        case 0x01:
            enumContentType=SIGNED;
            break;
            
        case 0x02:
            enumContentType=STATIC;
            break;
                        
        case 0x03:
            enumContentType=RESERVED;
            break;

        default:
            throw new IllegalArgumentException("Invalid TelegramContentType "+value+"! Supported values are 0-3");
        }
        
        return enumContentType;
    }
}
